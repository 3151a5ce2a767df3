/*
 * Runs in a background thread on every activity resume: opens a session when none exists, checks
 * the stop record saved by CYAgent.onPause, and then notes which activity is in front. Opening a
 * session sets the id, start time and first-launch flag in CYAgent, emits a start record and
 * flushes the store. An expired saved session is sent and cleared, and a new session opens when
 * the expired one was the current one.
 */
package com.zenlanor.statistics;

import android.app.Activity;
import android.text.TextUtils;

final class ResumeTask extends Thread {
	private final Activity activity;

	ResumeTask(final Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		/**
		 * create a session at the very beginning...
		 */
		if (TextUtils.isEmpty(CYAgent.sessionId)) {
			AppInfo appInfo = new AppInfo(this.activity);
			String appId = appInfo.getAppId();
			String base16sID = "";
			if (appId != null) {
				String currentTime = EventStore.currentTimestamp();
				// The id is the MD5 hex of app id, current seconds and channel; without an app id
				// it stays empty, so the next resume opens a session again.
				base16sID = EventStore.md5(appId + currentTime
						+ appInfo.getChannel());
			} else {
				Logger2.logError("app id is not available");
			}
			CYAgent.sessionStartTime = System.currentTimeMillis() / 1000;
			CYAgent.sessionId = base16sID;
			CYAgent.isFirstLaunch = SessionStore
					.checkFirstLaunch(this.activity);
			if (CYAgent.isFirstLaunch == 1) {
				SessionStore.markFirstLaunch(this.activity);
			}

			EventRecord event_log = new EventRecord();
			event_log.setEventType("start");
			event_log.setIsFirst(String.valueOf(CYAgent.isFirstLaunch));
			event_log.setEventTime(EventStore.currentTimestamp());
			event_log.setDuration("");
			event_log.setDefineId("");
			event_log.setActivityId("");
			event_log.setSessionId(CYAgent.sessionId);
			if (CYAgent.reportMode == 1) {
				CYAgent.cacheEvent(this.activity, event_log);
				CYAgent.startUploadTimer();
			} else if (CYAgent.reportMode == 0) {
				CYAgent.sendEvent(this.activity, event_log);
			}
			// Flushes records left in the store by earlier runs or failed uploads.
			CYAgent.uploadCachedEvents(this.activity);
		}

		/**
		 * check the stored session record every time an activity gets
		 * resumed.
		 */
		EventRecord event_log = SessionStore.loadSession(this.activity);
		if (event_log != null) {
			long lastRecordTime = Long.parseLong(event_log.getEventTime());
			long currentTime = System.currentTimeMillis() / 1000;

			// 如果session过期，发送会话
			if ((currentTime - lastRecordTime > CYAgent.sessionTimeout)
					|| !event_log.getSessionId().equals(CYAgent.sessionId)) {
				// The stop record is sent at once whatever the report mode, with its time set to
				// now, and then cleared so it is not sent twice.
				event_log.setEventTime(String.valueOf(System
						.currentTimeMillis() / 1000));
				CYAgent.sendEvent(this.activity, event_log);
				SessionStore.clearSession(this.activity);

				/**
				 * when session is invalid, this should create a new session
				 * record in current memory.
				 */
				if (event_log.getSessionId().equals(CYAgent.sessionId)) {
					AppInfo appInfo = new AppInfo(this.activity);
					String appId = appInfo.getAppId();
					String base16sID = "";
					if (appId != null) {
						String currentTimeStamp = EventStore.currentTimestamp();
						base16sID = EventStore.md5(appId + currentTimeStamp
								+ appInfo.getChannel());
					} else {
						Logger2.logError("app id is not available");
					}
					CYAgent.sessionStartTime = System.currentTimeMillis() / 1000;
					CYAgent.sessionId = base16sID;
					CYAgent.isFirstLaunch = SessionStore
							.checkFirstLaunch(this.activity);
					if (CYAgent.isFirstLaunch == 1) {
						SessionStore.markFirstLaunch(this.activity);
					}

					EventRecord subEventLog = new EventRecord();
					subEventLog.setEventType("start");
					subEventLog.setIsFirst(String.valueOf(CYAgent.isFirstLaunch));
					subEventLog.setEventTime(EventStore.currentTimestamp());
					subEventLog.setDuration("");
					subEventLog.setDefineId("");
					subEventLog.setActivityId("");
					subEventLog.setSessionId(CYAgent.sessionId);
					if (CYAgent.reportMode == 1) {
						CYAgent.cacheEvent(this.activity, subEventLog);
						CYAgent.startUploadTimer();
					} else if (CYAgent.reportMode == 0) {
						CYAgent.sendEvent(this.activity, subEventLog);
					}
					CYAgent.uploadCachedEvents(this.activity);
				}
			}

		}

		// 记录当前Activity
		String currentActivityName = activity.getComponentName()
				.getClassName();
		String[] activityPaseStr = currentActivityName.split("\\.");
		if ((activityPaseStr != null) && (activityPaseStr.length > 0)) {
			currentActivityName = activityPaseStr[activityPaseStr.length - 1];
			CYAgent.currentActivity = currentActivityName;
		}
		// Resume time in milliseconds, the starting point of the duration PauseTask reports.
		CYAgent.resumeTime = System.currentTimeMillis();
	}
}
