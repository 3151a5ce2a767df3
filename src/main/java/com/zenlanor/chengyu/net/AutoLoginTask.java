package com.zenlanor.chengyu.net;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.manager.RegisterManager;

import org.json.JSONObject;

/**
 * Opens a screen that needs this install registered with the server, registering first when it
 * is not yet. A failed register leaves the screen closed (RegisterManager shows why).
 */
public class AutoLoginTask {

	public void autoLogin(final Activity activity, final Intent intent, SharedPreferences sp) {
		final ChengyuApp app = (ChengyuApp) activity.getApplication();
		if (app.isRegister()) {
			activity.startActivity(intent);
			return;
		}
		new RegisterManager(activity, sp, app).register(new RegisterManager.RegisterListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONObject response) {
			}

			@Override
			public void onFail() {
			}

			@Override
			public void onEnd() {
				if (app.isRegister()) {
					activity.startActivity(intent);
				}
			}
		});
	}
}
