/*
 * Builds one JSON body from a batch of EventRecords, taking the app id and channel from the
 * AppInfo read once at construction. It hands that body to EventStore.postContent for the upload
 * URL and returns what that call reports.
 */
package com.zenlanor.statistics;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts events to the statistics server as JSON: {"appid", "channel", "events": [...]}.
 */
final class EventUploader {
	private final AppInfo appInfo;

	EventUploader(Context context) {
		appInfo = new AppInfo(context);
	}

	boolean upload(ArrayList<EventRecord> events) {
		// An empty or null batch sends nothing and returns false, the same value as a failed
		// upload.
		if (events == null || events.isEmpty()) {
			return false;
		}
		try {
			JSONArray list = new JSONArray();
			for (EventRecord event : events) {
				JSONObject json = new JSONObject();
				json.put("eventType", event.getEventType());
				json.put("isFirst", event.getIsFirst());
				json.put("eventTime", event.getEventTime());
				json.put("duration", event.getDuration());
				json.put("defineId", event.getDefineId());
				json.put("activityId", event.getActivityId());
				json.put("sessionId", event.getSessionId());
				list.put(json);
			}
			JSONObject content = new JSONObject();
			content.put("appid", appInfo.getAppId());
			content.put("channel", appInfo.getChannel());
			content.put("events", list);
			return EventStore.postContent(UrlConfig.uploadUrl, content.toString());
		} catch (JSONException e) {
			Logger2.logError("upload: " + e.getMessage());
			return false;
		}
	}
}
