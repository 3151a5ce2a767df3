/*
 * Holds process-wide state for the app in plain fields behind getters and setters. onCreate fills
 * the screen size from the display metrics and sets the login flag from whether a user object is
 * stored under User.SAVE_KEY in the default shared preferences. logOut removes that entry and
 * clears the flag again. The urls, the register flag and the scores start at null, false and 0,
 * and change only through their setters.
 */
package com.zenlanor.chengyu;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.zenlanor.chengyu.library.sns.SNSLoginManager;
import com.zenlanor.sdk.preference.PreferenceUtils;
import com.zenlanor.statistics.CYAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * App-wide state: screen size, the configured urls, login and register flags and the scores the
 * server last reported.
 */
public class ChengyuApp extends Application {
	/**
	 * These are pixels, taken from the default display metrics until a setter overwrites them.
	 */
	private int screen_width;
	private int screen_height;
	private String promotion_url;
	private String ranking_url;
	private String history_url;
	private String live_url;
	private boolean login;
	private boolean register;
	private int integral;
	private int offlineIntegral;
	private int onlineIntegral;
	private int liveIntegral;

	@Override
	public void onCreate() {
		super.onCreate();
		CYAgent.launchApp(this);
		// WelcomeActivity sets the size again from its window.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		// The flag is read once per process start, so a user stored or removed later shows up only
		// through setLogin or logOut.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		login = PreferenceUtils.getObject(sp, User.SAVE_KEY, null) != null;
	}

	/**
	 * Forgets the signed-in user and its platform authorisation. False when nobody was signed in.
	 */
	public boolean logOut(SharedPreferences sp, SNSLoginManager snsManager) {
		// This is the same key onCreate tests; with no stored user there is nothing to forget, and
		// the preferences are left untouched.
		User user = (User) PreferenceUtils.getObject(sp, User.SAVE_KEY, null);
		if (user == null) {
			return false;
		}
		// Types 1 and 2 each have their sharing platform's authorisation deleted first; any other
		// type skips this, and only the stored user is dropped.
		if (user.getType() == 1) {
			snsManager.deleteAuth(SHARE_MEDIA.SINA);
		} else if (user.getType() == 2) {
			snsManager.deleteAuth(SHARE_MEDIA.QZONE);
		}
		// commit writes synchronously and reports whether it succeeded; the flag is cleared only
		// then, so a failed write leaves isLogin true and the method returns false.
		boolean removed = sp.edit().remove(User.SAVE_KEY).commit();
		if (removed) {
			login = false;
		}
		return removed;
	}

	public int getScreen_width() {
		return screen_width;
	}

	public void setScreen_width(int screen_width) {
		this.screen_width = screen_width;
	}

	public int getScreen_height() {
		return screen_height;
	}

	public void setScreen_height(int screen_height) {
		this.screen_height = screen_height;
	}

	public String getPromotion_url() {
		return promotion_url;
	}

	public void setPromotion_url(String promotion_url) {
		this.promotion_url = promotion_url;
	}

	public String getRanking_url() {
		return ranking_url;
	}

	public void setRanking_url(String ranking_url) {
		this.ranking_url = ranking_url;
	}

	public String getHistory_url() {
		return history_url;
	}

	public void setHistory_url(String history_url) {
		this.history_url = history_url;
	}

	public String getLive_url() {
		return live_url;
	}

	public void setLive_url(String live_url) {
		this.live_url = live_url;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isRegister() {
		return register;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public void setOfflineIntegral(int offlineIntegral) {
		this.offlineIntegral = offlineIntegral;
	}

	public int getOnlineIntegral() {
		return onlineIntegral;
	}

	public void setOnlineIntegral(int onlineIntegral) {
		this.onlineIntegral = onlineIntegral;
	}

	public int getLiveIntegral() {
		return liveIntegral;
	}

	public void setLiveIntegral(int liveIntegral) {
		this.liveIntegral = liveIntegral;
	}
}
