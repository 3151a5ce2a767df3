/*
 * Shows the history page from the application's history URL in a WebView with JavaScript, plugins
 * and file access turned on; with an empty URL nothing is loaded and a warning is logged. Every
 * link opens in the same WebView, the back key walks its history, and pause and resume are
 * forwarded to it. onDestroy clears its caches and destroys it.
 */
package com.zenlanor.chengyu.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.utils.Utils;
import com.zenlanor.sdk.log.CyouLog;

public class HistroyActivity extends BaseActivity{
	
	private WebView historyWeb;
	
	private ChengyuApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (ChengyuApp) getApplication();
		setActivityBackgroundDrawableResource(R.drawable.main_activity_bg);
		setActivityLayout(R.layout.activity_history);
		setLeftButtonOnClick(R.drawable.title_back_btn_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
	}

	/**
	 * Left empty; WebView cleanup is done in onDestroy instead.
	 */
	@Override
	protected void onActivityDestroy() {
		
		
	}
	

	private void initViews() {
		historyWeb = (WebView) findViewById(R.id.history_web);
		historyWeb.setWebChromeClient(new WebChromeClient());  
		historyWeb.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// refuse pages whose certificate is not valid
				handler.cancel();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this view and returns true so the system does not open it
				// elsewhere.
				view.loadUrl(url);
				return true;
			}
		});
		historyWeb.getSettings().setJavaScriptEnabled(true);
		historyWeb.getSettings().setPluginState(WebSettings.PluginState.ON);  
		historyWeb.getSettings().setAllowFileAccess(true);
		String url = mApp.getHistory_url();
		if (!Utils.isEmpty(url)) {
			historyWeb.loadUrl(url);
		}else {
			CyouLog.w(HistroyActivity.class, "history url is null");
		}
	}

	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK && historyWeb.canGoBack()) {
	    	historyWeb.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		historyWeb.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		historyWeb.onResume();
		super.onResume();
	}

	/**
	 * Clearing must come before destroy(), since the WebView cannot be used afterwards; super runs
	 * last.
	 */
	@Override
	protected void onDestroy() {
		historyWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		historyWeb.getSettings().setPluginState(WebSettings.PluginState.OFF);
		historyWeb.clearHistory();
		historyWeb.clearFormData();
		historyWeb.clearCache(true);
		historyWeb.destroy();
		super.onDestroy();
	}
	
}
