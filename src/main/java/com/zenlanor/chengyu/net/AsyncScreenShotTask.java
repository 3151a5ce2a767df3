package com.zenlanor.chengyu.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

/**
 * Draws the activity's window into a Bitmap and hands it to the listener on the UI thread.
 */
public class AsyncScreenShotTask extends AsyncTask<Void, Void, Bitmap> {

	public interface ScreenShotListener {
		void onShotFinished(Bitmap result);
	}

	private Activity mActivity;
	private ScreenShotListener mListener;
	private Bitmap mShot;

	public AsyncScreenShotTask(Activity activity, ScreenShotListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		// Views are drawn on the UI thread.
		View decor = mActivity.getWindow().getDecorView();
		mShot = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(mShot));
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return mShot.copy(Bitmap.Config.RGB_565, false);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		mListener.onShotFinished(result);
	}
}
