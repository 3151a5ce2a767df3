package com.zenlanor.fz.bundle.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.zenlanor.chengyu.R;
import com.zenlanor.fz.bundle.util.BundleUtil;
import com.zenlanor.fz.bundle.util.ImageLoadListener;

/**
 * Entry screen. After 1500 ms it starts the advert flow with HomeActivity as the target, unless it
 * was left before. Its image callbacks do nothing.
 */
public class MainActivity extends Activity implements Runnable, ImageLoadListener {
	
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_history);
		// The Handler is bound to this thread's looper, so run() executes on the UI thread.
		mHandler.postDelayed(this, 1500);
	}

	@Override
	protected void onDestroy()
	{
		mHandler.removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	public void run()
	{
		BundleUtil mBundleUtil = new BundleUtil(this, HomeActivity.class);
		mBundleUtil.startAdvertisement();
	}

	@Override
	public void onLoadSuccess(Bitmap bitmap, String imageUrl) {
		
	}

	@Override
	public void onLoadFailed(Bitmap defaultImage) {
	}
}
