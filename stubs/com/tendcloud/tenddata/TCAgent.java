/*
 * Plain stand-in for the TalkingData analytics service (not rebuilt): the event is only logged.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

	public static void onEvent(Context context, String eventId) {
		Log.i("TCAgent", "event " + eventId + " from " + context.getClass().getSimpleName());
	}
}
