/*
 * Downloads an update APK over HTTP on a worker thread, shows its progress in a horizontal
 * ProgressDialog, and opens the package installer when the download finishes. showDownloadDialog
 * builds the dialog and starts the thread. The runnable streams the response into a file and posts
 * status codes to mHandler, which updates or dismisses the dialog and calls installApk on success.
 * The static path and apkName are written by the download and read back by installApk to find the
 * file. judgeUpdate compares the installed versionName with a given version string.
 */
package com.zenlanor.chengyu.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.utils.Utils;
import com.zenlanor.sdk.log.CyouLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeManager {
	/**
	 * Message codes sent from the download thread to mHandler; arg1 carries the percentage only
	 * for DOWN_UPDATE.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;
	private static final int DOWNLOAD_NOT_ENOUGH_SPACE = 4;
	private static final int APK_REMOVED = 5;
	private static String path = "";
	private static String defaultName = "update.apk";
	private static String apkName = defaultName;

	private int progress;

	/**
	 * When true, the read loop stops before its next read and the run returns without posting
	 * DOWN_OVER, so no install starts.
	 */
	private boolean interceptFlag = false;

	private ProgressDialog downloadDialog;
	private final String TAG = "DOWNLOAD";

	private Context mContext;
	private String apkUrl;

	public UpgradeManager(Context context, String url) {
		mContext = context;
		if (url != null) {
			apkUrl = url;
		}
	}

	public boolean checkUpdateInfo(String version) {
		return judgeUpdate(version);
	}

	public void showDownloadDialog(Context context) {
		// Without a URL no dialog is shown and nothing is downloaded.
		if (Utils.isNotEmpty(apkUrl)) {
			downloadDialog = new ProgressDialog(mContext);
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setTitle(context.getResources().getString(R.string.update));
			downloadDialog.setMax(100);
			downloadDialog.setProgress(0);
			downloadDialog.setIndeterminate(false);
			downloadDialog.setCancelable(false);
			downloadDialog.show();
			downloadApk();
		}
	}

	private void downloadApk() {
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the manager;
	 * download-thread messages are handled there, where the dialog can be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			// Error codes dismiss the dialog before showing a toast; APK_REMOVED arrives after the
			// dialog is already gone, so it only shows a toast.
			case DOWN_ERROR:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载出错", Toast.LENGTH_LONG).show();
				break;
			case DOWNLOAD_NOT_ENOUGH_SPACE:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "空间不足", Toast.LENGTH_LONG).show();
				break;
			case APK_REMOVED:
				Toast.makeText(mContext, "安装包被移除，请重新下载", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	private Thread downLoadThread;

	private Runnable mdownApkRunnable = new Runnable() {
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;

		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				// On too little space the run returns before opening the response stream or
				// creating the file.
				if (!Utils.isAvaiableSpace(length)) {
					interceptFlag = true;
					mHandler.sendEmptyMessage(DOWNLOAD_NOT_ENOUGH_SPACE);
					return;
				}
				is = conn.getInputStream();
				path = Utils.setMkDir(mContext);
				try {
					// Names the file after the last URL segment: .../files/app.apk gives app.apk;
					// with no slash lastIndexOf is -1, so the whole URL becomes the name.
					apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
				} catch (IndexOutOfBoundsException e) {
					CyouLog.d(TAG, "IndexOutOfBounds");
					apkName = defaultName;
				} catch (NullPointerException e) {
					CyouLog.d(TAG, "NullPointer");
					apkName = defaultName;
				}
				fos = new FileOutputStream(new File(path, apkName));
				float count = 0;
				byte[] buf = new byte[1024];
				int numread;
				while (true) {
					if (!interceptFlag && (numread = is.read(buf)) > 0) {
						count += numread;
						fos.write(buf, 0, numread);
						// Percent of bytes written so far against the Content-Length, e.g. 512000
						// of 1024000 bytes gives 50.
						progress = (int) (count * 100 / length);
						Message msg = Message.obtain();
						msg.what = DOWN_UPDATE;
						msg.arg1 = progress;
						mHandler.sendMessage(msg);
					} else {
						break;
					}
				}
				if (interceptFlag) {
					return;
				}
				fos.flush();
				progress = 100;
				// Reached only when the stream ends with no stop request; the handler then
				// dismisses the dialog and installs.
				mHandler.sendEmptyMessage(DOWN_OVER);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_ERROR);
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	private void installApk() {
		File apkfile = new File(path, apkName);
		if (!apkfile.exists()) {
			mHandler.sendEmptyMessage(APK_REMOVED);
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + apkfile.toString());
			i.setDataAndType(uri, "application/vnd.android.package-archive");
			mContext.startActivity(i);
			System.exit(0);
		}
	}

	/**
	 * Any difference in the strings counts as an update, whether the given version is newer or
	 * older; only equal strings mean no update.
	 */
	public boolean judgeUpdate(String updateVer) {
		String appVer = getVersion(mContext);
		if (appVer.equals(updateVer)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the installed versionName, or an empty string if the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getVersion(Context context) {
		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
