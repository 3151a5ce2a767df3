/*
 * Shows the live page in a WebView, loading the URL cached on the application by getLive_url, or
 * only logging a warning when that URL is empty. The title's left button closes the activity,
 * while the back key first steps back through the page history.
 */
package com.zenlanor.chengyu.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.utils.Utils;
import com.zenlanor.sdk.log.CyouLog;

public class POPActivity extends BaseActivity {
	private ChengyuApp mApp;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (ChengyuApp) getApplication();
		setActivityBackgroundDrawableResource(R.drawable.main_activity_bg);
		setActivityLayout(R.layout.activity_pop);
		setLeftButtonOnClick(R.drawable.title_back_btn_selector,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		initViews();
	}

	@Override
	protected void onActivityDestroy() {

	}

	private void initViews() {
		mWebView = (WebView) findViewById(R.id.pop_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Keeps link clicks inside this WebView rather than handing them to a browser.
		mWebView.setWebViewClient(new WebViewClient());
		String url = mApp.getLive_url();
		if (!Utils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
		else{
			CyouLog.w(POPActivity.class, "live url is null");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the previous page while history exists; only then does default handling
		// close the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
