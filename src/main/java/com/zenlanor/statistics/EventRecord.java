/*
 * Holds one event's values as strings. SessionStore copies them to and from preferences key by
 * key, and EventUploader copies the same seven fields, without id, into each JSON event.
 */
package com.zenlanor.statistics;

/**
 * One statistics event: a row of the "event" table. Every field but id is text.
 */
final class EventRecord {
	private int id;
	private String eventType;
	private String isFirst;
	private String eventTime;
	private String duration;
	private String defineId;
	private String activityId;
	private String sessionId;

	void setId(int id) {
		this.id = id;
	}

	String getEventType() {
		return eventType;
	}

	void setEventType(String eventType) {
		this.eventType = eventType;
	}

	String getIsFirst() {
		return isFirst;
	}

	void setIsFirst(String isFirst) {
		this.isFirst = isFirst;
	}

	String getEventTime() {
		return eventTime;
	}

	void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	String getDuration() {
		return duration;
	}

	void setDuration(String duration) {
		this.duration = duration;
	}

	String getDefineId() {
		return defineId;
	}

	void setDefineId(String defineId) {
		this.defineId = defineId;
	}

	String getActivityId() {
		return activityId;
	}

	void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	String getSessionId() {
		return sessionId;
	}

	void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
