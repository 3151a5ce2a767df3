/*
 * Public entry point of a statistics agent that apps drive through launchApp, onResume, onPause
 * and onEvent. Each call stores the context and, apart from launchApp, starts a worker thread that
 * reads and writes the package-wide static state kept here: session id, session start, resume and
 * pause times, current activity and report mode. Every record then goes through sendEvent, which
 * stores it and uploads it at once, or through cacheEvent plus a periodic timer.
 * uploadCachedEvents drains the store in batches of up to 50 rows.
 */
package com.zenlanor.statistics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Statistics agent core class.
 */
public class CYAgent {

	/**
	 * when set true, agent log will printed to logcat
	 */
	public static boolean DEBUG = false;

	public static String USER_ID = "";

	/**
	 * Empty or null means no session is open; ResumeTask fills it with a hex digest, and every
	 * record copies it.
	 */
	protected static String sessionId = null;
	protected static int isFirstLaunch = 0;
	/**
	 * Seconds a saved stop record may age before ResumeTask treats its session as over and sends
	 * it.
	 */
	protected static int sessionTimeout = 30;
	/**
	 * sessionStartTime is in seconds, while pauseTime and resumeTime are in milliseconds;
	 * PauseTask divides their difference by 1000.
	 */
	static long sessionStartTime = 0;
	static long pauseTime = 0;
	static long resumeTime = 0;
	/**
	 * Short class name of the last resumed activity; PauseTask records a duration only when the
	 * paused activity matches it.
	 */
	static String currentActivity = null;
	static Context appContext = null;
	// 0 real time report mode, 1 cache mode
	static int reportMode = 0;

	// cache mode upload interval
	private static int uploadIntervalMinutes = 1;
	/**
	 * Keeps startUploadTimer from creating a second timer; uploadCachedEvents clears it when it
	 * cancels the timer on an empty store.
	 */
	private static boolean timerStarted = false;
	private static Timer uploadTimer = null;

	private CYAgent() {
	}

	/**
	 * Stores a single record without trying the network; the timer or the next session start
	 * uploads it later.
	 */
	static void cacheEvent(Context context, EventRecord event) {
		EventStore store = new EventStore(context);
		ArrayList<EventRecord> events = new ArrayList<EventRecord>();
		events.add(event);
		store.insertEvents(events);
	}

	/**
	 * Returns false when the store is empty, after cancelling the timer, or when a batch fails in
	 * the over-50 path; otherwise true, including with no network or a failed single post. Above
	 * 50 rows it makes eventCounts / 50 + 1 passes of up to 50 oldest rows, e.g. 120 rows gives 3
	 * passes, deleting each batch after its success so the next fetch reads new rows.
	 */
	static boolean uploadCachedEvents(Context context) {
		if (!EventStore.isNetworkAvailable(context)) {
			return true;
		}
		EventStore store = new EventStore(context);
		EventUploader uploader = new EventUploader(context);
		int eventCounts = store.countEvents();
		if ((eventCounts > 0) && (eventCounts <= 50)) {
			ArrayList<EventRecord> events = store.fetchEvents(eventCounts);
			if (uploader.upload(events)) {
				Logger2.logDebug("post data success");
				store.deleteEvents(events);
			} else {
				Logger2.logDebug("post data failed");
			}
		} else if ((eventCounts <= 50)) {
			// With nothing stored the periodic upload has no work, so the timer stops and the flag
			// resets; the next cached event starts a new timer.
			if (uploadTimer != null) {
				uploadTimer.cancel();
				timerStarted = false;
			}
			return false;
		} else {
			int uploadTimes = (eventCounts / 50 == 0) ? eventCounts / 50
					: eventCounts / 50 + 1;
			for (int i = 0; i < uploadTimes; i++) {
				int fetchCount = 50;
				ArrayList<EventRecord> events = store.fetchEvents(fetchCount);
				// A pass that fetches nothing is skipped, as the third of 100 rows' 3 passes.
				if ((events != null) && (events.size() > 0)) {
					if (uploader.upload(events)) {
						Logger2.logDebug("post data success");
						store.deleteEvents(events);
					} else {
						Logger2.logDebug("post data failed");
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Writes the record before any network attempt, so a failed or skipped upload leaves it for
	 * uploadCachedEvents; only a successful upload deletes it.
	 */
	static void sendEvent(Context context, EventRecord event) {
		ArrayList<EventRecord> events = new ArrayList<EventRecord>();
		events.add(event);

		EventStore store = new EventStore(context);
		store.insertEvents(events);

		// check network connection immediately
		if (EventStore.isNetworkAvailable(context)) {
			EventUploader uploader = new EventUploader(context);
			if (uploader.upload(events)) {
				Logger2.logDebug("post data success");
				store.deleteEvents(events);
			} else {
				Logger2.logDebug("post data failed");
			}
		}
	}

	static void startUploadTimer() {
		if (timerStarted == false) {
			// A daemon timer, so it does not keep the process alive; the first run and the period
			// both equal the interval, e.g. 1 minute gives 60,000 ms.
			uploadTimer = new Timer(true);
			PeriodicTask task = new PeriodicTask();
			uploadTimer.schedule(task, uploadIntervalMinutes * 60 * 1000,
					uploadIntervalMinutes * 60 * 1000);
			timerStarted = true;
		}
	}

	/**
	 * Reads the upload interval and the report mode from the app info.
	 * 
	 * @param context
	 */
	public static void launchApp(Context context) {
		// Until this runs, reportMode stays 0 (real time) and the interval stays 1 minute.
		appContext = context;
		AppInfo appInfo = new AppInfo(context);
		uploadIntervalMinutes = appInfo.getUploadInterval();
		reportMode = appInfo.getReportMode();
	}

	/**
	 * Call this method to track a custom event, e.g. feedback or buying a
	 * goods
	 * 
	 * @param context
	 *            the current Activity
	 * @param eventName
	 *            the name of the event, e.g."feedback"
	 */
	public static void onEvent(Activity context, String eventName) {
		appContext = context;
		EventTask eventTask = new EventTask(eventName, context);
		eventTask.start();
	}

	/**
	 * 统计Activity之间跳转时的时间，包括Activity的切换和应用程序状态之间的切换
	 * 
	 * @param context
	 *            必须传递context为当前Activity
	 */
	public static void onPause(Activity context) {
		appContext = context;
		long endTime = System.currentTimeMillis() / 1000;
		// Duration counts in seconds from the session start; the record is only saved here, and
		// ResumeTask sends it once it finds the session expired or replaced.
		long sessionUseTime = endTime - CYAgent.sessionStartTime;
		EventRecord event_log = new EventRecord();
		event_log.setEventType("stop");
		event_log.setDefineId("");
		event_log.setEventTime(String.valueOf(endTime));
		event_log.setIsFirst("");
		event_log.setDuration(String.valueOf(sessionUseTime));
		event_log.setActivityId("");
		event_log.setSessionId(CYAgent.sessionId);
		SessionStore.saveSession(context, event_log);
		PauseTask pauseTask = new PauseTask(context);
		pauseTask.start();
	}

	/**
	 * Starts a session if needed and records the resumed Activity.
	 * 
	 * @param context
	 */
	public static void onResume(Activity context) {
		appContext = context;
		ResumeTask resumeTask = new ResumeTask(context);
		resumeTask.start();
	}
}
