package com.zenlanor.chengyu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.zenlanor.chengyu.callback.UnZipDataCallBack;
import com.zenlanor.sdk.preference.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

	/**
	 * This install's key: made the first time and kept in the preferences under key.
	 */
	public static String getConsumerKey(Context context, SharedPreferences sp, String key) {
		String consumerKey = PreferenceUtils.getString(sp, key, null);
		if (isEmpty(consumerKey)) {
			consumerKey = UUID.randomUUID().toString().replace("-", "");
			PreferenceUtils.putString(sp, key, consumerKey);
		}
		return consumerKey;
	}

	public static boolean hasInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * JPEG bytes of the bitmap, the quality lowered until they fit in kb kilobytes (or reach 10).
	 */
	public static byte[] compressBitmap2Byte(Bitmap bitmap, int kb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > kb * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/**
	 * Unpacks every entry of the zip into dir, reporting the start and the end to the callback.
	 */
	public static void unZipFile(String zipPath, String dir, UnZipDataCallBack callBack) throws IOException {
		callBack.onStartUnzip();
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
		callBack.onEndUnzip(dir);
	}

	/**
	 * Whether the external storage, the volume of setMkDir's download folder, has room for size
	 * bytes.
	 */
	public static boolean isAvaiableSpace(long size) {
		return Environment.getExternalStorageDirectory().getUsableSpace() >= size;
	}

	/**
	 * Makes the download folder and returns its path.
	 */
	public static String setMkDir(Context context) {
		File base = context.getExternalFilesDir(null);
		File dir = new File(base != null ? base : context.getFilesDir(), "download");
		dir.mkdirs();
		return dir.getPath();
	}
}
