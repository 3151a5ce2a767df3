package com.zenlanor.fz.bundle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Advert images: kept in memory and, with diskCache, in a folder of the app's cache, so that a
 * later screen finds them without the network.
 */
public class AsyncImageLoader {
	private final Map<String, Bitmap> mMemory = new HashMap<String, Bitmap>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final boolean mDiskCache;
	private final File mDir;
	private final boolean mDefaultImage;
	private final Context mContext;

	/**
	 * @param defaultImage whether a failed load hands the app's icon to onLoadFailed (else null)
	 */
	public AsyncImageLoader(Context context, boolean diskCache, String dirName, boolean defaultImage) {
		mContext = context;
		mDiskCache = diskCache;
		mDir = new File(context.getCacheDir(), dirName);
		mDefaultImage = defaultImage;
	}

	private File file(String url) {
		return new File(mDir, Integer.toHexString(url.hashCode()) + ".img");
	}

	/**
	 * The cached image, or null when it is not cached.
	 */
	public synchronized Bitmap get(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = mMemory.get(url);
		if (bitmap == null && mDiskCache && file(url).exists()) {
			bitmap = BitmapFactory.decodeFile(file(url).getPath());
			if (bitmap != null) {
				mMemory.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Hands the image to the listener: at once when cached, else on the UI thread once loaded.
	 */
	public void get(final String url, final ImageLoadListener listener) {
		Bitmap cached = get(url);
		if (cached != null) {
			listener.onLoadSuccess(cached, url);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							listener.onLoadSuccess(bitmap, url);
						} else {
							listener.onLoadFailed(mDefaultImage ? BitmapFactory.decodeResource(mContext.getResources(),
									mContext.getApplicationInfo().icon) : null);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Loads the image into the cache on the calling thread; null when it cannot be had.
	 */
	public Bitmap download(String url) {
		Bitmap bitmap = get(url);
		if (bitmap != null || url == null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			byte[] bytes = readAll(in);
			conn.disconnect();
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap == null) {
				return null;
			}
			synchronized (this) {
				mMemory.put(url, bitmap);
				if (mDiskCache) {
					mDir.mkdirs();
					OutputStream out = new FileOutputStream(file(url));
					out.write(bytes);
					out.close();
				}
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
