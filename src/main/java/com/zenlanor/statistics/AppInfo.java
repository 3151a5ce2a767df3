/*
 * Reads the manifest meta-data once, at construction, and serves each setting with its own
 * default.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The agent's settings from the manifest's meta-data: CY_APP_ID, CY_CHANNEL, CY_REPORT_MODE (0
 * real time, 1 cache) and CY_UPLOAD_INTERVAL (minutes).
 */
final class AppInfo {
	private final Bundle metaData;

	AppInfo(Context context) {
		Bundle data = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			data = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Logger2.logError("no application info: " + e.getMessage());
		}
		// A missing package or a manifest without meta-data leaves an empty Bundle, so every
		// getter falls back to its default and getAppId gives null.
		metaData = data != null ? data : new Bundle();
	}

	String getAppId() {
		return metaData.getString("CY_APP_ID");
	}

	String getChannel() {
		return metaData.getString("CY_CHANNEL", "");
	}

	int getReportMode() {
		return metaData.getInt("CY_REPORT_MODE", 0);
	}

	int getUploadInterval() {
		// A stored value below 1, such as 0 or -5, becomes 1.
		return Math.max(1, metaData.getInt("CY_UPLOAD_INTERVAL", 1));
	}
}
