/*
 * Signs a user in through Sina or QZone with the Umeng social SDK and turns the platform profile
 * into a User. doAuth first makes sure the app is registered, running RegisterManager if it is
 * not, and then login runs OAuth verification and, on success, fetches the platform info. Every
 * result goes to the SNSAuthListener stored by the latest doAuth call. The hosting Activity must
 * pass its activity results to onSsoResult so SSO authorization can complete.
 */
package com.zenlanor.chengyu.library.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.User;
import com.zenlanor.chengyu.manager.RegisterManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.Map;

import org.json.JSONObject;

public class SNSLoginManager {
	/**
	 * Umeng service obtained under the login descriptor, with Sina and QZone SSO handlers
	 * attached; it is separate from the service ShareManager obtains under the share descriptor.
	 */
	UMSocialService mController;
	ChengyuApp app;
	Activity mActivity;
	SNSAuthListener mListener;
	
	public SNSLoginManager(Activity activity) {
		mActivity = activity;
		mController = UMServiceFactory.getUMSocialService("com.umeng.login",
				RequestType.SOCIAL);
		mController.getConfig()
				.setQZoneSsoHandler(new QZoneSsoHandler(activity));
		mController.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		app = (ChengyuApp) activity.getApplication();
	}

	/**
	 * Revokes the stored authorization for one platform; no listener is passed, so the outcome is
	 * not reported.
	 */
	public void deleteAuth(SHARE_MEDIA shareMedia) {
		mController.deleteOauth(mActivity, shareMedia, null);
	}
	
	/**
	 * Hands an activity result to the SSO handler registered for that request code; results for
	 * any other request code are ignored.
	 */
	public void onSsoResult(int requestCode, int resultCode, Intent data) {
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	public void doAuth(final SHARE_MEDIA shareMedia, SNSAuthListener listener) {
		try {
			final SharedPreferences mSp = PreferenceManager
					.getDefaultSharedPreferences(mActivity.getApplicationContext());
			
			// Stored before either branch so that every asynchronous callback in login reports
			// here, including the one that runs after registration; a later doAuth call replaces
			// it.
			mListener = listener;
			
			if(app.isRegister()){
				login(shareMedia);
			}else{
				// 未注册时先注册，注册结束后再授权
				RegisterManager rm = new RegisterManager(mActivity, mSp, app);
				rm.register(new RegisterManager.RegisterListener() {
					@Override
					public void onSuccess(JSONObject response) {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFail() {

					}

					@Override
					public void onEnd() {
						// The outcome is read from app.isRegister() rather than from onSuccess or
						// onFail, so login runs only if the app is now registered; otherwise a
						// toast is shown and the listener is not called.
						if (app.isRegister()) {
							login(shareMedia);
						} else {
							Toast.makeText(
									mActivity,
									mActivity.getResources().getString(
											R.string.request_fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		

		} catch (Exception e) {
			// An exception thrown during setup is only printed, and the listener receives nothing.
			e.printStackTrace();
		}
	}
	
	private void login(final SHARE_MEDIA shareMedia) {
		/**
		 * 授权。如果授权成功，则获取用户信息
		 */
		mController.doOauthVerify(mActivity, shareMedia, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								R.string.sns_auth_start), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onError(SocializeException se, SHARE_MEDIA platform) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								R.string.sns_auth_failed), Toast.LENGTH_SHORT)
						.show();
				mListener.onError(se.getErrorCode(), se.getMessage());
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								R.string.sns_auth_success), Toast.LENGTH_SHORT)
						.show();

				// 授权成功后的回调
				// 获取用户中心信息
				mController.getPlatformInfo(mActivity, shareMedia,
						new SocializeListeners.UMDataListener() {
							@Override
							public void onStart() {

							}

							@Override
							public void onComplete(int status,
									Map<String, Object> info) {
								// Only status 200 with a non-null info map builds a User; any
								// other result goes to onError with that status and a null
								// message.
								if (status == 200 && info != null) {
									User result = new User();
									result.setNickname(info.get("screen_name")
											.toString());
									result.setImage_url(info
											.get("profile_image_url").toString());
									// The type records the source platform: 1 for Sina and 2 for
									// QZone; any other platform leaves the type unset.
									if (shareMedia == SHARE_MEDIA.SINA) {
										result.setType(1);
									}else if(shareMedia == SHARE_MEDIA.QZONE){
										result.setType(2);
									}
									mListener.onSuccess(result);
								} else {
									mListener.onError(status, null);
								}
							}
						});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				// A cancellation is reported through onError with code 0 and a null message.
				mListener.onError(0, null);
			}
		});
	}
	
	
	
	/**
	 * Receives the outcome of doAuth: either a User built from the platform profile or an error
	 * code with an optional message.
	 */
	public interface SNSAuthListener  {
		public void onSuccess(User result);
		
		public void onError(int code, String errMsg);
	}
	
}
