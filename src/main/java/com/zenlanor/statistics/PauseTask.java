/*
 * Records on a background thread how long the paused activity was in front, as an activity record
 * routed by report mode like the other events.
 */
package com.zenlanor.statistics;

import android.app.Activity;

final class PauseTask extends Thread {
	private final Activity activity;

	PauseTask(final Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// 获取当前Activity
		String currentActivityName = activity.getComponentName()
				.getClassName();
		String[] activityPaseStr = currentActivityName.split("\\.");
		if ((activityPaseStr != null) && (activityPaseStr.length > 0)) {
			currentActivityName = activityPaseStr[activityPaseStr.length - 1];
			// Only the activity that ResumeTask last recorded is timed; a pause of any other
			// activity records nothing.
			if (!currentActivityName.equals(CYAgent.currentActivity)) {
				return;
			}
		} else {
			currentActivityName = "";
		}
		CYAgent.pauseTime = System.currentTimeMillis();
		// Milliseconds since resume become whole seconds, e.g. 12,500 ms gives a duration of 12.
		long sessionTime = (CYAgent.pauseTime - CYAgent.resumeTime) / 1000;
		EventRecord event_log = new EventRecord();
		event_log.setEventType("activity");
		event_log.setDefineId("");
		event_log.setEventTime(EventStore.currentTimestamp());
		event_log.setIsFirst("");
		event_log.setDuration(String.valueOf(sessionTime));
		event_log.setActivityId(currentActivityName);
		event_log.setSessionId(CYAgent.sessionId);
		if (CYAgent.reportMode == 1) {
			CYAgent.cacheEvent(this.activity, event_log);
			CYAgent.startUploadTimer();
		} else if (CYAgent.reportMode == 0) {
			CYAgent.sendEvent(this.activity, event_log);
		}
	}
}
