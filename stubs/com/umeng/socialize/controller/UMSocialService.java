/*
 * Plain stand-in for the Umeng share and sign-in service (not rebuilt), written for this
 * project from its callers: sign-in always completes, a share always reports its result.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private final EnumSet<SHARE_MEDIA> mAuthorized = EnumSet.noneOf(SHARE_MEDIA.class);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mShareContent;
	private UMImage mShareMedia;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void registerListener(SocializeListeners.UMAuthListener listener) {
		mConfig.getListeners().add(listener);
	}

	public void unregisterListener(SocializeListeners.UMAuthListener listener) {
		mConfig.getListeners().remove(listener);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		mAuthorized.remove(platform);
	}

	/**
	 * Signs in through the platform's SSO handler.
	 */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		SocializeListeners.UMAuthListener done = new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA media) {
			}

			// onError and onCancel are dropped, so the caller's listener hears only of completion,
			// whereas Umeng passes errors and cancels on.
			@Override
			public void onError(SocializeException e, SHARE_MEDIA media) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA media) {
				mAuthorized.add(media);
				listener.onComplete(value, media);
			}

			@Override
			public void onCancel(SHARE_MEDIA media) {
			}
		};
		mConfig.getSsoHandler(platform).authorize(done);
	}

	/**
	 * 200 with the user's screen_name and profile_image_url once signed in, 401 before.
	 */
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mAuthorized.contains(platform)) {
					listener.onComplete(401, null);
					return;
				}
				// The answer is made up: a screen_name built from the platform name and a fixed
				// image URL, where Umeng returns the signed-in user's own profile.
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("screen_name", platform.name().toLowerCase() + "_user");
				info.put("profile_image_url", "http://chengyu.example/images/head.png");
				listener.onComplete(200, info);
			}
		});
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareMedia(UMImage media) {
		mShareMedia = media;
	}

	/**
	 * Reports onStart, then onComplete with 200, or 400 when there is neither text nor image.
	 */
	public void directShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		final boolean empty = (mShareContent == null || mShareContent.length() == 0) && mShareMedia == null;
		final SocializeEntity entity = new SocializeEntity();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, empty ? 400 : 200, entity);
			}
		});
	}
}
