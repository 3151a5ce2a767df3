/*
 * Shows a ranking web page to a logged-in user, or a panel with two social-login buttons
 * otherwise, with the locally stored score in the header. Tapping a login button runs SNS
 * authorisation through SNSLoginManager, then bind() registers the returned user with the server.
 * A successful bind marks the app as logged in, saves the user, swaps the panel for the WebView
 * and loads the page. The page address is the app's ranking URL plus an id query; when that URL is
 * empty, the configuration is fetched, stored on the application object, and the page is loaded
 * from it.
 */
package com.zenlanor.chengyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.User;
import com.zenlanor.chengyu.library.sns.SNSLoginManager;
import com.zenlanor.chengyu.net.NetTask;
import com.zenlanor.chengyu.net.NetWorkApi;
import com.zenlanor.chengyu.net.ParamUtils;
import com.zenlanor.chengyu.net.RequestData;
import com.zenlanor.chengyu.utils.Utils;
import com.zenlanor.sdk.log.CyouLog;
import com.zenlanor.sdk.network.synchttp.JsonHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

public class HeroTopListActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton titleBackBtn;
	private TextView heroScoreText;
	private Button authSinaBtn;
	private Button authQzoneBtn;
	private RelativeLayout unAuthLayout;
	private WebView heroWeb;
	
	private SNSLoginManager mSnsManager;
	private ChengyuApp mApp;
	
	
	
	/**
	 * Reloads the page every time the activity returns to the foreground, after resuming the
	 * WebView's timers.
	 */
	@Override
	protected void onResume() {
		heroWeb.onResume();
		heroWeb.reload();
		super.onResume();
	}

	/**
	 * Runs through the BaseActivity destroy hook and wipes the ranking page's cache, history and
	 * form data; switching to LOAD_NO_CACHE first keeps any later load off the cache.
	 */
	@Override
	protected void onActivityDestroy() {
		heroWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		heroWeb.clearHistory();
		heroWeb.clearFormData();
		heroWeb.clearCache(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hero);
		// Needed by the login buttons in onClick and by onActivityResult, which forwards SSO
		// results to it.
		mSnsManager = new SNSLoginManager(this);
		
		// Must be set before initViews, which reads the login state from it.
		mApp = (ChengyuApp) getApplication();
		initViews();
	}

	private void initViews() {
		titleBackBtn = (ImageButton) findViewById(R.id.hero_title_back);
		heroScoreText = (TextView) findViewById(R.id.hero_score_text);
		heroScoreText.setText(String.valueOf(getLocalAddShowIntegral()));
		authSinaBtn = (Button) findViewById(R.id.auth_sina_btn);
		authQzoneBtn = (Button) findViewById(R.id.auth_qzone_btn);
		unAuthLayout = (RelativeLayout) findViewById(R.id.hero_unauth_layout);
		heroWeb = (WebView) findViewById(R.id.hero_webview);
		// Enabled before showWeb so the first load already runs scripts.
		heroWeb.getSettings().setJavaScriptEnabled(true);
		if (mApp.isLogin()) {
			unAuthLayout.setVisibility(View.INVISIBLE);
			heroWeb.setVisibility(View.VISIBLE);
			showWeb(heroWeb);
		}else {
			heroWeb.setVisibility(View.INVISIBLE);
			unAuthLayout.setVisibility(View.VISIBLE);
		}
		authQzoneBtn.setOnClickListener(this);
		authSinaBtn.setOnClickListener(this);
		titleBackBtn.setOnClickListener(this);
	}
	
	/**
	 * A plain WebViewClient makes links open inside this WebView instead of handing them to a
	 * browser. For a ranking URL R and consumer key K the page loaded is "R?id=K"; with no URL,
	 * getConfigurationTask loads the page itself once the configuration arrives.
	 */
	public void showWeb(WebView mWebView) {
		mWebView.setWebViewClient(new WebViewClient());
		String url = mApp.getRanking_url();
		if (!Utils.isEmpty(url)) {
			CyouLog.e(HeroTopListActivity.class, "hero url = "+url);
			url +="?id="+Utils.getConsumerKey(this, mSp, "cusumer_key");
			mWebView.loadUrl(url);
		}else {
			CyouLog.w(HeroTopListActivity.class, "ranking url is null");
			getConfigurationTask();
		}
		
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Stays null for the back button, so the auth block below is skipped.
		SHARE_MEDIA mType = null;
		switch (viewId) {
		case R.id.hero_title_back:
			finish();
			break;
		case R.id.auth_sina_btn:
			mType = SHARE_MEDIA.SINA;
			break;
		case R.id.auth_qzone_btn:
			mType = SHARE_MEDIA.QZONE;
			break;
		}
		if (mType != null) {
			if(!Utils.hasInternet(this)){
				Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}else{
				// The loading dialog is hidden in onError or, on success, by one of bind()'s
				// callbacks.
				setLoadingDialogVisibility(true);
				mSnsManager.doAuth(mType, new SNSLoginManager.SNSAuthListener() {
					
					@Override
					public void onSuccess(User result) {
						CyouLog.i(HeroTopListActivity.class, "sns auth:"+result.toString());
						bind(result);
					}
					
					@Override
					public void onError(int errorCode, String msg) {
						setLoadingDialogVisibility(false);
						CyouLog.e(HeroTopListActivity.class, "errorCode:"+errorCode+",msg:"+msg);
					}
				});
			}
		}
	}
	
	/**
	 * Posts the authorised user with the stored request headers. Every outcome hides the loading
	 * dialog: onFailure, handleFailureMessage, and onSuccess through its finally block.
	 */
	public void bind(final User result) {
		NetWorkApi api = new NetWorkApi();
		api.requestBindData(ParamUtils.getRequestHeaders(mSp), ParamUtils.bindParams(result), new JsonHttpResponseHandler(){
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				// The error body may be null, so a placeholder string is logged.
				String response = (errorResponse == null) ? "null" : errorResponse.toString();
				CyouLog.e(HeroTopListActivity.class, response);
				setLoadingDialogVisibility(false);
			}
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				CyouLog.e(HeroTopListActivity.class, response.toString());
				try {
					// "success" true switches to the web page; false shows the server's "message"
					// in a toast; a body without "success" changes nothing but the dialog.
					if (response != null && response.has("success")) {
						boolean success = response.getBoolean("success");
						if (success) {
							// Login flag and saved user are updated before showWeb so later
							// screens see the logged-in state.
							mApp.setLogin(true);
							result.save(mSp);
							unAuthLayout.setVisibility(View.INVISIBLE);
							heroWeb.setVisibility(View.VISIBLE);
							showWeb(heroWeb);
						}else {
							String msg = response.getString("message");
							Toast.makeText(HeroTopListActivity.this, getResources().getString(R.string.request_fail)+":"+msg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					setLoadingDialogVisibility(false);
				}
				super.onSuccess(statusCode, response);
			}

			@Override
			protected void handleFailureMessage(Throwable e,
					String responseBody) {
				setLoadingDialogVisibility(false);
				Toast.makeText(HeroTopListActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
				super.handleFailureMessage(e, responseBody);
			}
		});
	}
	
	/**
	 * Fetches the system configuration and copies each of the four URLs present in "data" into the
	 * application object; the ranking URL is also loaded at once with the id query. Failures and
	 * exceptions are ignored, so the WebView stays empty.
	 */
	private void getConfigurationTask(){
		RequestData data = new RequestData();
		NetTask netTask = new NetTask();
		netTask.doGet("http://api.example/system/configuration", data, new NetTask.NetListener() {
			
			@Override
			public void onSuccess(String responseStr) {
				try {
					// A malformed body throws JSONException here, as does getJSONObject below when
					// "data" is absent; both land in the catch.
					JSONObject response = new JSONObject(responseStr);
					if (response != null && response.has("success")) {
						boolean success = response.getBoolean("success");
						if (success) {
							JSONObject data = response.getJSONObject("data");
							if (data != null) {
								if (data.has("promotion_url")) {
									mApp.setPromotion_url(data.getString("promotion_url"));
								}
								if (data.has("ranking_url")) {
									mApp.setRanking_url(data.getString("ranking_url"));
									heroWeb.loadUrl(data.getString("ranking_url") + "?id=" + Utils.getConsumerKey(HeroTopListActivity.this, mSp, "cusumer_key"));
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets an SSO login that returns through an activity result finish the auth started in
		// onClick.
		mSnsManager.onSsoResult(requestCode, resultCode, data);
	}
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back first steps through the page's own history and only leaves the screen when there is
	    // none.
	    if (keyCode == KeyEvent.KEYCODE_BACK && heroWeb.canGoBack()) {
	    	heroWeb.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
}
