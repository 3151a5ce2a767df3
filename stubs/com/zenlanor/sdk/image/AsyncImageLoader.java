/*
 * Stand-in for the maker's SDK (com.zenlanor.sdk), written for this project from its callers:
 * loads an image from a URL or a file off the UI thread, keeps it in memory and sets it on the
 * view on the UI thread.
 */
package com.zenlanor.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	private static final Map<String, Bitmap> sCache = new ConcurrentHashMap<String, Bitmap>();
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	/**
	 * For a full-screen picture; the view gets it as its image.
	 */
	public static void loadBigBitmap(ImageView view, String url) {
		setViewImage(view, url);
	}

	public static void setViewImage(final ImageView view, final String url) {
		if (view == null || url == null || url.length() == 0) {
			return;
		}
		view.setTag(url);
		Bitmap cached = sCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				sCache.put(url, bitmap);
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been given another url meanwhile.
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		try {
			InputStream in;
			HttpURLConnection conn = null;
			if (url.startsWith("http")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(url);
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				if (conn != null) {
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			return null;
		}
	}
}
