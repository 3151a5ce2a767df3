/*
 * Builds a define record for a custom event name on a background thread, stamped with the current
 * second and session id, then caches it and starts the upload timer in report mode 1, sends it at
 * once in mode 0, and drops it for any other mode.
 */
package com.zenlanor.statistics;

import android.app.Activity;

final class EventTask extends Thread {
	private final String eventName;
	private final Activity activity;

	EventTask(final String event, final Activity activity) {
		super();
		this.eventName = event;
		this.activity = activity;
	}

	@Override
	public final void run() {
		EventRecord event_log = new EventRecord();
		event_log.setEventType("define");
		event_log.setDefineId(this.eventName);
		event_log.setEventTime(EventStore.currentTimestamp());
		event_log.setIsFirst("");
		event_log.setDuration("");
		event_log.setActivityId("");
		event_log.setSessionId(CYAgent.sessionId);

		if (CYAgent.reportMode == 1) {
			CYAgent.cacheEvent(this.activity, event_log);
			CYAgent.startUploadTimer();
		} else if (CYAgent.reportMode == 0) {
			CYAgent.sendEvent(this.activity, event_log);
		}
	}
}
