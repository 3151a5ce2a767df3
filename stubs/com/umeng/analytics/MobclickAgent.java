/*
 * Plain stand-in for the Umeng analytics service (not rebuilt): the event is only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		Log.i("MobclickAgent", "event " + eventId + " from " + context.getClass().getSimpleName());
	}
}
