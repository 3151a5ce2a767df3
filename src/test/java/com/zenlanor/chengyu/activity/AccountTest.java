/*
 * Drives the score screen and the hero list on a simulated phone against the test server, after
 * putting a fresh consumer key and a local score of 7 in the default preferences. The first test
 * checks the shown scores, the promotion page, signing in, the stored user and logging out. The
 * second checks that the ranking page shows only after signing in, that its address carries the
 * consumer key, and that it still loads when the ranking address is first unknown.
 */
package com.zenlanor.chengyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.Helpers;
import com.zenlanor.chengyu.User;
import com.zenlanor.sdk.preference.PreferenceUtils;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My score and the hero list. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Phone phone = new Phone(false);
	private String key;

	@Before
	public void setUp() {
		Helpers.standIn();
		// nanoTime gives each test its own consumer key.
		key = "account-" + System.nanoTime();
		// The screens read these two keys; the 7 stored here is the score that both screens are
		// expected to show.
		Helpers.prefs().edit().putString("cusumer_key", key).putInt("local_show_integral", 7).commit();
	}

	private String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	@Test
	public void myScoreShowsTheScoresSignsInAndLogsOut() {
		phone.start(MyScoreActivity.class);
		assertEquals("7", text("score_text"));
		assertEquals("单机7分+在线0分+直播0分", text("myscore_score_detail"));
		// The web view loads asynchronously, so the check polls until the expected address appears
		// or the wait runs out.
		assertTrue(phone.waitUntil(() -> "http://chengyu.example/web/promotion"
				.equals(shadowOf((WebView) phone.find("score_web")).getLastLoadedUrl()), 10));
		assertTrue(phone.find("unauth_liner").isShown());
		phone.tap("auth_sina_btn");
		assertTrue(phone.waitUntil(() -> phone.find("auth_liner").isShown(), 10));
		assertEquals("sina_user", text("name_text"));
		User user = (User) PreferenceUtils.getObject(Helpers.prefs(), "user", null);
		// The stored user's type records which button signed in: 1 after auth_sina_btn here, 2
		// after auth_qzone_btn in the next test.
		assertEquals(1, user.getType());
		phone.tap("logout_btn");
		phone.tap("dialog_logout_btn");
		assertTrue(phone.find("unauth_liner").isShown());
		// Logging out must clear both the app's login state and the stored user.
		assertFalse(((ChengyuApp) Phone.app()).isLogin());
		assertNull(PreferenceUtils.getObject(Helpers.prefs(), "user", null));
	}

	@Test
	public void heroListShowsTheRankingOnceSignedIn() {
		((ChengyuApp) Phone.app()).setRanking_url("http://chengyu.example/web/ranking");
		phone.start(HeroTopListActivity.class);
		assertEquals("7", text("hero_score_text"));
		WebView web = (WebView) phone.find("hero_webview");
		// Before signing in, the ranking web view is hidden.
		assertFalse(web.isShown());
		phone.tap("auth_qzone_btn");
		assertTrue(phone.waitUntil(web::isShown, 10));
		assertEquals("http://chengyu.example/web/ranking?id=" + key, shadowOf(web).getLastLoadedUrl());
		assertEquals(2, ((User) PreferenceUtils.getObject(Helpers.prefs(), "user", null)).getType());
		phone.tap("hero_title_back");
		// signed in, with the ranking url not yet known: it comes from the configuration
		((ChengyuApp) Phone.app()).setRanking_url(null);
		phone.start(HeroTopListActivity.class);
		WebView again = (WebView) phone.find("hero_webview");
		assertTrue(again.isShown());
		// The address is not known yet, so the check polls until the page loads with the key
		// appended.
		assertTrue(phone.waitUntil(() -> ("http://chengyu.example/web/ranking?id=" + key).equals(shadowOf(again).getLastLoadedUrl()), 10));
	}
}
