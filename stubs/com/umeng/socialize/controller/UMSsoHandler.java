/*
 * Plain stand-in for the Umeng share and sign-in service (not rebuilt), written for this
 * project from its callers: sign-in always completes, a share always reports its result.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Single sign-on with a platform: the result comes back through authorizeCallBack, as the
 * platform's app would hand it to onActivityResult.
 */
public abstract class UMSsoHandler {

	private final int mRequestCode;
	private final SHARE_MEDIA mPlatform;
	private SocializeListeners.UMAuthListener mPending;

	protected UMSsoHandler(int requestCode, SHARE_MEDIA platform) {
		mRequestCode = requestCode;
		mPlatform = platform;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public SHARE_MEDIA getPlatform() {
		return mPlatform;
	}

	void authorize(SocializeListeners.UMAuthListener listener) {
		mPending = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				authorizeCallBack(mRequestCode, Activity.RESULT_OK, null);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		SocializeListeners.UMAuthListener listener = mPending;
		if (requestCode != mRequestCode || listener == null) {
			return;
		}
		mPending = null;
		Bundle value = new Bundle();
		value.putString("uid", String.valueOf(mPlatform).toLowerCase() + "_uid");
		listener.onComplete(value, mPlatform);
	}
}
