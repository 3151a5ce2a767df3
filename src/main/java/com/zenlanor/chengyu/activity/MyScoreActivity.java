/*
 * Shows the player's total score and its breakdown by source, their social-login state and a
 * promotion web page, and lets them link a Sina Weibo or QQ Zone account or log out. On creation
 * it starts a registration request whose success redraws the score texts, then builds the views
 * from application and preference state. The promotion page comes from the URL cached on the
 * application; if none is cached, a configuration request fetches it, caches it along with the
 * other page URLs, and loads it. Linking runs in two steps: SNSLoginManager authorises with the
 * chosen platform, then bind sends the returned user to the server and, on success, saves it and
 * switches to the logged-in layout.
 */
package com.zenlanor.chengyu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.User;
import com.zenlanor.chengyu.library.sns.SNSLoginManager;
import com.zenlanor.chengyu.manager.RegisterManager;
import com.zenlanor.chengyu.net.NetTask;
import com.zenlanor.chengyu.net.NetWorkApi;
import com.zenlanor.chengyu.net.ParamUtils;
import com.zenlanor.chengyu.net.RequestData;
import com.zenlanor.chengyu.utils.Utils;
import com.zenlanor.chengyu.views.ChengYuDialog;
import com.zenlanor.sdk.image.AsyncImageLoader;
import com.zenlanor.sdk.log.CyouLog;
import com.zenlanor.sdk.network.synchttp.JsonHttpResponseHandler;
import com.zenlanor.sdk.preference.PreferenceUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScoreActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mTitleBack;
	private TextView myScoreText;// 显示的是总分
	private ImageButton authSinaBtn;// 授权新浪微博
	private ImageButton authQzoneBtn;// 授权QQ空间
	private Button logOutBtn;// 登出
	private LinearLayout unAuthLayout;// 未认证显示布局
	private LinearLayout authLayout;// 认证
	private TextView nickName;// 显示昵称
	private ImageView headView;// 用户头像
	private WebView web;
	/**
	 * Confirmation dialog for logging out, built once in initDialog; its two buttons report to
	 * this activity's onClick.
	 */
	private ChengYuDialog logoutDialog;
	private ChengyuApp mApp;
	private SNSLoginManager mSnsManager;
	/**
	 * Platform picked by the current click; reset to null at the start of every onClick so only
	 * the two auth buttons start authorisation.
	 */
	private SHARE_MEDIA shareMedia;
	/**
	 * Side in pixels of the square avatar, screen width times RATIO truncated to int; a 720 px
	 * wide screen gives 86.
	 */
	private int mMaxHeadWidth;
	private final float RATIO = 0.12f;// 头像宽度占屏幕宽度的比例
	private TextView scoreDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myscore);
		mSnsManager = new SNSLoginManager(this);
		mApp = (ChengyuApp) getApplication();
		// Must be set before initViews, which sizes the avatar from it, and after mApp is
		// assigned.
		mMaxHeadWidth = (int) (mApp.getScreen_width() * RATIO);
		// Registration runs alongside view setup; its success callback re-reads the locally stored
		// scores and overwrites the texts initViews sets.
		getRegisterTask();
		initViews();
		initDialog();
	}

	private void initDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		logoutDialog = new ChengYuDialog(this);
		View view = inflater.inflate(
				R.layout.dialog_logout, null);
		ImageButton logOut = (ImageButton) view
				.findViewById(R.id.dialog_logout_btn);
		ImageButton cancelBtn =  (ImageButton) view
				.findViewById(R.id.dialog_logout_cancel);
		// Both dialog buttons share onClick, which tells them apart by the ids dialog_logout_btn
		// and dialog_logout_cancel.
		logOut.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		logoutDialog.setContentView(view);
	}

	@Override
	protected void onActivityDestroy() {

	}

	/**
	 * 生成积分详情文字
	 * 
	 * @param offline
	 *            本地游戏得分
	 * @param online
	 *            在线答题得分
	 * @param live
	 *            直播得分
	 * @return 积分详情文字
	 */
	private String createScoreDetailString(int offline, int online, int live) {
		StringBuilder sb = new StringBuilder();
		String offlineShow = getResources().getString(
				R.string.myscore_detail_show_offline);
		String onlineShow = getResources().getString(
				R.string.myscore_detail_show_online);
		String liveShow = getResources().getString(
				R.string.myscore_detail_show_live);
		String scoreShow = getResources().getString(
				R.string.myscore_detail_show_score);
		// Each part is label, number, score suffix, with "+" between parts; offline 10, online 5,
		// live 0 gives offline label, "10", suffix, "+", online label, "5", suffix, "+", live
		// label, "0", suffix.
		sb.append(offlineShow).append(offline).append(scoreShow).append("+")
				.append(onlineShow).append(online).append(scoreShow)
				.append("+").append(liveShow).append(live).append(scoreShow);
		return sb.toString();
	}

	private void initViews() {

		mTitleBack = (ImageButton) findViewById(R.id.my_score_title_back);
		myScoreText = (TextView) findViewById(R.id.score_text);
		authSinaBtn = (ImageButton) findViewById(R.id.auth_sina_btn);
		authQzoneBtn = (ImageButton) findViewById(R.id.auth_qzone_btn);
		logOutBtn = (Button) findViewById(R.id.logout_btn);
		web = (WebView) findViewById(R.id.score_web);
		unAuthLayout = (LinearLayout) findViewById(R.id.unauth_liner);
		authLayout = (LinearLayout) findViewById(R.id.auth_liner);
		nickName = (TextView) findViewById(R.id.name_text);
		headView = (ImageView) findViewById(R.id.head_img);
		headView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Fixes the avatar to a square of mMaxHeadWidth on both sides, so images of any size are
		// fitted into the same box.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mMaxHeadWidth, mMaxHeadWidth);
		headView.setLayoutParams(params);
		scoreDetail = (TextView) findViewById(R.id.myscore_score_detail);
		// Total and breakdown are read from local storage through methods from BaseActivity, so
		// they show before any network reply.
		myScoreText.setText(String.valueOf(getLocalAddShowIntegral()));
		String integralDetail = createScoreDetailString(getLocalSaveIntegral(),
				getOnlineIntegral(), getLiveIntegral());
		scoreDetail.setText(integralDetail);
		boolean isLogin = mApp.isLogin();
		if (isLogin) {
			authLayout.setVisibility(View.VISIBLE);
			unAuthLayout.setVisibility(View.GONE);
			// Reads the user stored under "user" in mSp; when none is stored the nickname and
			// avatar keep their layout defaults.
			User user = (User) PreferenceUtils.getObject(mSp, "user",
					null);
			if (user != null) {
				nickName.setText(user.getNickname());
				AsyncImageLoader.loadBigBitmap(headView, user.getImage_url());
			}
		} else {
			authLayout.setVisibility(View.GONE);
			unAuthLayout.setVisibility(View.VISIBLE);
		}
		web.getSettings().setJavaScriptEnabled(true);
		// Downloads are handed to another app through an ACTION_VIEW intent rather than handled in
		// this WebView.
		web.setDownloadListener(new MyWebViewDownLoadListener());
		// A plain WebViewClient keeps link clicks inside this WebView instead of opening an
		// external browser.
		web.setWebViewClient(new WebViewClient());
		String url = mApp.getPromotion_url();
		CyouLog.d(MyScoreActivity.class, "url=" + url);
		// An empty cached URL sends the work to getConfigurationTask, which loads the page itself
		// once the reply arrives.
		if (!Utils.isEmpty(url)) {
			CyouLog.e(MyScoreActivity.class, "url" + "------------------------\n"
					+ url);
			web.loadUrl(url);
		}
		else{
			getConfigurationTask();
			CyouLog.w(MyScoreActivity.class, "promotion url is null");
		}
		authQzoneBtn.setOnClickListener(this);
		authSinaBtn.setOnClickListener(this);
		logOutBtn.setOnClickListener(this);
		headView.setOnClickListener(this);
		mTitleBack.setOnClickListener(this);
	}

	private void getRegisterTask() {
		// mSp and application are inherited from BaseActivity.
		RegisterManager mRegisterManager = new RegisterManager(MyScoreActivity.this, mSp,application);
		mRegisterManager.register(new RegisterManager.RegisterListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONObject response) {
				// Runs only on successful registration; onFail leaves the scores set by initViews.
				showScore(R.drawable.main_title_score);
				CyouLog.e(AnswerMainActivity2.class, "-------onSuccess----*******--");
				myScoreText.setText(String.valueOf(getLocalAddShowIntegral()));
				String integralDetail = createScoreDetailString(getLocalSaveIntegral(),
						getOnlineIntegral(), getLiveIntegral());
				scoreDetail.setText(integralDetail);
			}

			@Override
			public void onFail() {
			}

			@Override
			public void onEnd() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Cleared first so a leftover platform from an earlier click cannot trigger authorisation
		// on a non-auth button.
		shareMedia = null;
		switch (v.getId()) {
		case R.id.auth_sina_btn:
			shareMedia = SHARE_MEDIA.SINA;
			break;
		case R.id.auth_qzone_btn:
			shareMedia = SHARE_MEDIA.QZONE;
			break;
		case R.id.my_score_title_back:
			finish();
			break;
		case R.id.logout_btn:
			logoutDialog.show();
			break;
		case R.id.dialog_logout_btn:
			// The layout switches only when logOut reports success; the dialog is dismissed
			// whichever way it goes.
			boolean ret = mApp.logOut(mSp, mSnsManager);
			if (ret) {
				CyouLog.e(MyScoreActivity.class, "log out success");
				authLayout.setVisibility(View.GONE);
				unAuthLayout.setVisibility(View.VISIBLE);
			} else {
				CyouLog.e(MyScoreActivity.class, "log out failed");
			}
			if (logoutDialog != null && logoutDialog.isShowing()) {
				logoutDialog.dismiss();
			}

			break;
		case R.id.dialog_logout_cancel:
			if (logoutDialog != null && logoutDialog.isShowing()) {
				logoutDialog.dismiss();
			}

			break;

		default:
			break;
		}
		// Only the Sina and QZone cases reach here; with no connection a toast is shown and no
		// loading dialog appears.
		if (shareMedia != null) {
			if (!Utils.hasInternet(this)) {
				Toast.makeText(this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The loading dialog stays up through both steps and is hidden by onError or by bind's
			// response handlers.
			this.setLoadingDialogVisibility(true);
			mSnsManager.doAuth(shareMedia, new SNSLoginManager.SNSAuthListener() {

				@Override
				public void onSuccess(User result) {
					CyouLog.i(MyScoreActivity.class, "sns auth:"+result.toString());
					// A successful platform authorisation still needs the server bind before the
					// user counts as logged in.
					bind(result);
				}

				@Override
				public void onError(int errorCode, String msg) {
					setLoadingDialogVisibility(false);
					CyouLog.e(MyScoreActivity.class, "errorCode:"+errorCode+",msg:"+msg);
				}
			});
		}
	}

	private void getConfigurationTask() {
		RequestData data = new RequestData();
		NetTask mNetTask = new NetTask();
		// Called only when no promotion URL was cached; the reply fills the application's cached
		// URLs for later use.
		mNetTask.doGet("http://idiom.example/system/configuration", data, new NetTask.NetListener() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A reply without "success", or with it false, changes nothing; malformed JSON
					// is printed and ignored.
					if (jsonObject != null && jsonObject.has("success")) {
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							JSONObject data = jsonObject.getJSONObject("data");
							if (data != null) {
								if (data.has("promotion_url")) {
									mApp.setPromotion_url(data.getString("promotion_url"));
									// Loads the page at once, since reaching this request means
									// initViews had nothing to load.
									web.loadUrl(data.getString("promotion_url"));
								}
								if (data.has("ranking_url")) {
									mApp.setRanking_url(data.getString("ranking_url"));
								}								
								if (data.has("history_url")) {
									mApp.setHistory_url(data.getString("history_url"));
								}
								if (data.has("live_url")) {
									mApp.setLive_url(data.getString("live_url"));
								}
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} 
			} 

			@Override
			public void onFails() {
				
			}

			@Override
			public void onException() {
				
			}

		});
	}

	/**
	 * Registers the authorised platform user with the server; called from the doAuth success
	 * callback.
	 */
	public void bind(final User result) {
		NetWorkApi api = new NetWorkApi();
		// Headers are built from the stored preferences and the body from the authorised user.
		api.requestBindData(ParamUtils.getRequestHeaders(mSp),
						ParamUtils.bindParams(result),
						new JsonHttpResponseHandler() {
							public void onFailure(Throwable e,
									JSONObject errorResponse) {
								super.onFailure(e, errorResponse);
								String s = errorResponse == null ? "null"
										: errorResponse.toString();
								CyouLog.e(MyScoreActivity.class, s);
								setLoadingDialogVisibility(false);
							}

							public void onSuccess(int statusCode,
									JSONObject response) {
								CyouLog.e(MyScoreActivity.class, response.toString());
								try {
									if (response != null) {
										if (response.has("success")) {
											boolean success = response
													.getBoolean("success");
											if (success) {
												// The user is saved to mSp before the login flag is
												// set, so later screens reading "user" find it.
												result.save(mSp);
												nickName.setText(result
														.getNickname());
												AsyncImageLoader.setViewImage(headView, result.getImage_url());
												unAuthLayout.setVisibility(View.GONE);
												authLayout.setVisibility(View.VISIBLE);
												application.setLogin(true);
											} else {
												// On a false "success" the server's "message" is
												// shown after the generic request-failed text.
												String msg = response
														.getString("message");
												Toast.makeText(
														MyScoreActivity.this,
														getResources()
																.getString(
																		R.string.request_fail)
																+ ":" + msg,
														Toast.LENGTH_SHORT)
														.show();
											}

										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									// Hides the loading dialog on every outcome of this handler,
									// including a JSON error.
									setLoadingDialogVisibility(false);
								}

								super.onSuccess(statusCode, response);
							}

							protected void handleFailureMessage(Throwable e,
									String responseBody) {
								// Transport-level failures also hide the loading dialog and show a
								// generic failure toast.
								setLoadingDialogVisibility(false);
								Toast.makeText(
										MyScoreActivity.this,
										getResources().getString(
												R.string.request_fail),Toast.LENGTH_SHORT).show();
								CyouLog.e(MyScoreActivity.class, "exception="+e.getMessage());
								super.handleFailureMessage(e, responseBody);
							}
						});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the single-sign-on result back to SNSLoginManager so a pending doAuth call can
		// finish and reach its listener.
		mSnsManager.onSsoResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the promotion page's history first and only closes the activity when
		// there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
			web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				// Caught so a URL that no installed app can open does not crash the activity.
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
