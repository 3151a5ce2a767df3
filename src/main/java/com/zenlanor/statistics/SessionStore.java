/*
 * Keeps a single saved event in a private preferences file, one key per EventRecord field, beside
 * a separate "launched" flag. saveSession overwrites that one slot, loadSession rebuilds a record
 * from it, and clearSession empties it.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last session's "stop" event, kept until ResumeTask sends it, and the first-launch mark.
 */
final class SessionStore {
	private static final String PREFS = "cyagent_session";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static void saveSession(Context context, EventRecord event) {
		// commit writes before returning, so the event is stored even if the process ends right
		// after.
		prefs(context).edit().putString("eventType", event.getEventType()).putString("isFirst", event.getIsFirst())
				.putString("eventTime", event.getEventTime()).putString("duration", event.getDuration())
				.putString("defineId", event.getDefineId()).putString("activityId", event.getActivityId())
				.putString("sessionId", event.getSessionId()).commit();
	}

	/**
	 * The saved event, or null when none is saved.
	 */
	static EventRecord loadSession(Context context) {
		SharedPreferences sp = prefs(context);
		// The presence of eventTime marks a saved event; any other missing key reads back as empty
		// text.
		if (!sp.contains("eventTime")) {
			return null;
		}
		EventRecord event = new EventRecord();
		event.setEventType(sp.getString("eventType", ""));
		event.setIsFirst(sp.getString("isFirst", ""));
		event.setEventTime(sp.getString("eventTime", "0"));
		event.setDuration(sp.getString("duration", ""));
		event.setDefineId(sp.getString("defineId", ""));
		event.setActivityId(sp.getString("activityId", ""));
		event.setSessionId(sp.getString("sessionId", ""));
		return event;
	}

	static void clearSession(Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// Only the event keys are removed, so the "launched" mark survives a clear.
		for (String key : new String[] { "eventType", "isFirst", "eventTime", "duration", "defineId", "activityId", "sessionId" }) {
			editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * 1 on the app's first launch, else 0.
	 */
	static int checkFirstLaunch(Context context) {
		// Reading does not mark the launch: every call returns 1 until markFirstLaunch stores the
		// flag.
		return prefs(context).getBoolean("launched", false) ? 0 : 1;
	}

	static void markFirstLaunch(Context context) {
		prefs(context).edit().putBoolean("launched", true).commit();
	}
}
