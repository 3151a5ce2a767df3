/*
 * Sends a registration request with headers built from the preferences, then copies the four
 * integral values from the reply into ChengyuApp and into the preferences under "score_key". The
 * app's register flag is set to true on success and to false on a failed request or a rejected
 * reply. The listener's onStart fires before the request; onEnd and then onFail follow a transport
 * failure, and onSuccess or onFail followed by onEnd close the success path.
 */
package com.zenlanor.chengyu.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.Register;
import com.zenlanor.chengyu.net.NetWorkApi;
import com.zenlanor.chengyu.net.ParamUtils;
import com.zenlanor.sdk.log.CyouLog;
import com.zenlanor.sdk.network.synchttp.JsonHttpResponseHandler;
import com.zenlanor.sdk.preference.PreferenceUtils;

import org.json.JSONObject;

public class RegisterManager {
	/**
	 * onEnd comes after the outcome callback on the success path but before onFail in onFailure.
	 */
	public interface RegisterListener {
		public void onEnd();

		public void onStart();

		public void onSuccess(JSONObject response);

		public void onFail();
	}

	private Context mContext;
	private ChengyuApp chengyuApp;
	private SharedPreferences mSp;

	public RegisterManager(Context c, SharedPreferences sp, ChengyuApp chengyuApp) {
		this.mContext = c;
		this.mSp = sp;
		this.chengyuApp = chengyuApp;
	}

	/**
	 * The listener is called without null checks, so it must not be null.
	 */
	public void register(final RegisterListener listener) {
		NetWorkApi api = new NetWorkApi();
		listener.onStart();
		api.requestRegisterData(ParamUtils.getRequestHeaders(mSp), null,
				new JsonHttpResponseHandler() {

					@Override
					protected void handleFailureMessage(Throwable e,
							String responseBody) {
						// Only logs the failure; no listener callback is made from this hook.
						CyouLog.e(RegisterManager.class,"exception=" + e.getMessage());
						super.handleFailureMessage(e, responseBody);
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						listener.onEnd();
						listener.onFail();
						CyouLog.e(RegisterManager.class, errorResponse == null ? "null" : errorResponse.toString());
						Toast.makeText(mContext, mContext.getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						// Clears the register flag so the app does not treat a failed request as
						// registered.
						chengyuApp.setRegister(false);
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						CyouLog.e(RegisterManager.class, response.toString());
						try {
							// A missing or false "success" fails as a missing "data" does.
							if (response.optBoolean("success") && response.has("data")) {
								JSONObject data = response.getJSONObject("data");
								Register reg = new Register();
								// A missing key leaves Register's default value, which is still
								// copied into ChengyuApp below.
								if (data.has("integral")) {
									reg.integral = data.getInt("integral");
								}
								if (data.has("onlineIntegral")) {
									reg.onlineIntegral = data.getInt("onlineIntegral");
								}
								if (data.has("offlineIntegral")) {
									reg.offlineIntegral = data.getInt("offlineIntegral");
								}
								if (data.has("liveIntegral")) {
									reg.liveIntegral = data.getInt("liveIntegral");
								}
								chengyuApp.setIntegral(reg.integral);
								chengyuApp.setOfflineIntegral(reg.offlineIntegral);
								chengyuApp.setOnlineIntegral(reg.onlineIntegral);
								chengyuApp.setLiveIntegral(reg.liveIntegral);
								// The scores are saved before the flag is set and before the
								// listener is told of success.
								PreferenceUtils.putObject(mSp, "score_key", reg);
								chengyuApp.setRegister(true);
								listener.onSuccess(response);
							} else {
								listener.onFail();
								Toast.makeText(mContext,mContext.getResources().getString(R.string.request_fail),Toast.LENGTH_SHORT).show();
								chengyuApp.setRegister(false);
							}
						} catch (Exception e) {
							// Unlike the rejected-reply branch, this shows no toast and leaves the
							// register flag unchanged. It also runs if listener.onSuccess throws.
							listener.onFail();
							e.printStackTrace();
						} finally {
							// Runs once for every path through the try, including the exception
							// path.
							listener.onEnd();
						}
						super.onSuccess(statusCode, response);
					}

				});

	}
}
