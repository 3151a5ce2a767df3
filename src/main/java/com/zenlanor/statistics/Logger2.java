/*
 * Writes error, debug and warning messages to logcat under the tag CYAgent, only while
 * CYAgent.DEBUG is true.
 */
package com.zenlanor.statistics;

import android.util.Log;

final class Logger2 {

	private static String tag = "CYAgent";

	static void logError(String msg) {
		if (CYAgent.DEBUG) {
			Log.e(Logger2.tag, msg);
		}
	}

	static void logDebug(String msg) {
		if (CYAgent.DEBUG) {
			Log.d(Logger2.tag, msg);
		}
	}

	static void logWarn(String msg) {
		if (CYAgent.DEBUG) {
			Log.w(Logger2.tag, msg);
		}
	}

}
