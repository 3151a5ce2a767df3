/*
 * Plain stand-in for the Umeng share and sign-in service (not rebuilt), written for this
 * project from its callers: sign-in always completes, a share always reports its result.
 */
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

	private final List<UMSsoHandler> mSsoHandlers = new ArrayList<UMSsoHandler>();
	private final List<SocializeListeners.UMAuthListener> mListeners = new ArrayList<SocializeListeners.UMAuthListener>();

	public void setQZoneSsoHandler(QZoneSsoHandler handler) {
		setSsoHandler(handler);
	}

	public void setSinaSsoHandler(SinaSsoHandler handler) {
		setSsoHandler(handler);
	}

	public void setTencentWBSsoHandler(TencentWBSsoHandler handler) {
		setSsoHandler(handler);
	}

	private void setSsoHandler(UMSsoHandler handler) {
		UMSsoHandler old = getSsoHandler(handler.getRequestCode());
		if (old != null) {
			mSsoHandlers.remove(old);
		}
		mSsoHandlers.add(handler);
	}

	/**
	 * These three support methods have empty bodies here, so no WeChat, WeChat Moments or QQ
	 * platform is set up; in the Umeng SDK they add that platform for sharing.
	 */
	public void supportWXPlatform(Context context, String appId, String url) {
	}

	public void supportWXCirclePlatform(Context context, String appId, String url) {
	}

	public void supportQQPlatform(Activity activity, String url) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : mSsoHandlers) {
			if (handler.getRequestCode() == requestCode) {
				return handler;
			}
		}
		return null;
	}

	public UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
		for (UMSsoHandler handler : mSsoHandlers) {
			if (handler.getPlatform() == platform) {
				return handler;
			}
		}
		return null;
	}

	/**
	 * How many times the listener is registered.
	 */
	public int contains(SocializeListeners.UMAuthListener listener) {
		int count = 0;
		for (SocializeListeners.UMAuthListener registered : mListeners) {
			if (registered == listener) {
				count++;
			}
		}
		return count;
	}

	public List<SocializeListeners.UMAuthListener> getListeners() {
		return mListeners;
	}
}
