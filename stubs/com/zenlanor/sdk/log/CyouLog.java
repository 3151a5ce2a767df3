/*
 * Stand-in for the maker's SDK (com.zenlanor.sdk), written for this project from its callers:
 * logging through android.util.Log.
 */
package com.zenlanor.sdk.log;

import android.util.Log;

public class CyouLog {

	public static void d(Class<?> cls, String msg) {
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(Class<?> cls, String msg) {
		Log.e(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void i(Class<?> cls, String msg) {
		Log.i(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void w(Class<?> cls, String msg) {
		Log.w(cls.getSimpleName(), String.valueOf(msg));
	}
}
