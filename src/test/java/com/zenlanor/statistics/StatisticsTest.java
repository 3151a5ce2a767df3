package com.zenlanor.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenlanor.chengyu.Helpers;
import com.zenlanor.fz.bundle.activity.HomeActivity;

import host.Phone;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The statistics agent. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private final Phone phone = new Phone(false);

	@Before
	public void setUp() {
		Helpers.standIn();
	}

	private static JSONObject summary() {
		try {
			return Helpers.get("/pd", "stats").getJSONObject("data");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * optInt gives 0 for a type the server has not counted yet, so the baselines work before a
	 * type's first event.
	 */
	private static int count(String type) {
		return summary().optJSONObject("byType").optInt(type);
	}

	/**
	 * Builds a cached record with a fixed session "s", so store tests need no running session.
	 */
	private static EventRecord event(String type, String time) {
		EventRecord event = new EventRecord();
		event.setEventType(type);
		event.setIsFirst("");
		event.setEventTime(time);
		event.setDuration("");
		// its Base64 holds a '+', which the form body must keep
		event.setDefineId(">>>>>>");
		event.setActivityId("");
		event.setSessionId("s");
		return event;
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void sessionScreenTimeAndEventsReachTheServer() {
		Activity activity = phone.start(HomeActivity.class);
		int starts = count("start"), screens = count("activity"), defines = count("define");
		// Clearing sessionId makes onResume begin a new session, and the start count must rise
		// from that.
		CYAgent.sessionId = null;
		CYAgent.onResume(activity);
		assertTrue(phone.waitUntil(() -> count("start") > starts, 10));
		assertTrue(phone.waitUntil(() -> "HomeActivity".equals(CYAgent.currentActivity), 10));
		CYAgent.onEvent(activity, "clickTest");
		assertTrue(phone.waitUntil(() -> count("define") > defines, 10));
		CYAgent.onPause(activity);
		assertTrue(phone.waitUntil(() -> count("activity") > screens, 10));
		// After onPause the saved session must be a stop, and the screen-time upload must leave
		// nothing in the store.
		assertEquals("stop", SessionStore.loadSession(activity).getEventType());
		assertEquals(0, new EventStore(activity).countEvents());
	}

	/**
	 * Marks one network type connected or disconnected on the shadow ConnectivityManager; the
	 * offline test turns off both Wi-Fi and mobile.
	 */
	private static void network(int type, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(connectivity()).setNetworkInfo(type, info);
	}

	@Test
	public void eventsRecordedOfflineAreUploadedLater() {
		Activity activity = phone.start(HomeActivity.class);
		network(ConnectivityManager.TYPE_WIFI, false);
		network(ConnectivityManager.TYPE_MOBILE, false);
		CYAgent.sessionId = "offline-session";
		int defines = count("define");
		EventStore store = new EventStore(activity);
		CYAgent.onEvent(activity, "offline");
		// With no network, the event must land in the store instead of reaching the server.
		assertTrue(phone.waitUntil(() -> store.countEvents() == 1, 10));
		network(ConnectivityManager.TYPE_WIFI, true);
		// Once Wi-Fi is back, uploadCachedEvents must succeed, empty the store and raise the
		// define count.
		assertTrue(CYAgent.uploadCachedEvents(activity));
		assertEquals(0, store.countEvents());
		assertTrue(count("define") > defines);
	}

	@Test
	public void manyCachedEventsGoInRoundsOfFifty() throws Exception {
		EventStore store = new EventStore(Phone.app());
		ArrayList<EventRecord> events = new ArrayList<EventRecord>();
		for (int i = 0; i < 120; i++) {
			events.add(event("round", String.valueOf(i)));
		}
		assertTrue(store.insertEvents(events));
		int rounds = count("round"), posts = summary().getInt("posts");
		assertTrue(CYAgent.uploadCachedEvents(Phone.app()));
		assertEquals(0, store.countEvents());
		assertEquals(rounds + 120, count("round"));
		assertTrue(summary().getInt("posts") >= posts + 3);
	}

	@Test
	public void storeFetchesOldestFirstAndDeletesEveryMatchingRow() {
		EventStore store = new EventStore(Phone.app());
		ArrayList<EventRecord> events = new ArrayList<EventRecord>();
		events.add(event("define", "1"));
		events.add(event("define", "1"));
		events.add(event("start", "2"));
		assertTrue(store.insertEvents(events));
		// The two rows with time "1" are the oldest, so fetchEvents(2) returns both define rows
		// and not the start row.
		ArrayList<EventRecord> oldest = store.fetchEvents(2);
		assertEquals(2, oldest.size());
		assertEquals("1", oldest.get(1).getEventTime());
		ArrayList<EventRecord> one = new ArrayList<EventRecord>();
		one.add(oldest.get(0));
		// Deleting one of the two identical rows reports false, yet both matching rows go, which
		// leaves only the start row.
		assertFalse(store.deleteEvents(one));
		assertEquals(1, store.countEvents());
		assertEquals("start", store.fetchEvents(5).get(0).getEventType());
	}
}
