/*
 * Checks the main menu's buttons, its exit dialog, and the two web pages whose addresses are set
 * on ChengyuApp. defineEvents reads the server's count of define events, and the first test waits
 * for it to rise by six after six menu taps. opens taps a button, waits for the expected screen,
 * then finishes it and lets the phone settle, so the main menu is on top again for the next tap.
 */
package com.zenlanor.chengyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.Helpers;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private final Phone phone = new Phone(false);

	@Before
	public void setUp() {
		Helpers.standIn();
		Helpers.prefs().edit().putString("cusumer_key", "menu-" + System.nanoTime()).commit();
	}

	/**
	 * Returns -1 on any failure; optInt gives 0 when byType has no define entry.
	 */
	private static int defineEvents() {
		try {
			return Helpers.get("/pd", "stats").getJSONObject("data").getJSONObject("byType").optInt("define");
		} catch (Exception e) {
			return -1;
		}
	}

	private void opens(String button, Class<?> screen) {
		phone.tap(button);
		assertTrue(button, phone.waitUntil(() -> screen.isInstance(phone.top()), 10));
		phone.top().finish();
		phone.settle();
	}

	@Test
	public void buttonsOpenTheirScreensAndExitClosesEveryScreen() {
		// CustomsPassActivity is started beneath MainActivity so exit can be seen closing more
		// than one screen.
		phone.start(CustomsPassActivity.class);
		phone.start(MainActivity.class);
		assertTrue(phone.waitUntil(() -> ((TextView) phone.find("main_pop")).getText().toString().endsWith("开启)"), 10));
		int events = defineEvents();
		opens("main_chengyu_hero", CustomsPassActivity.class);
		opens("main_you_guess", GuessTopListActivity.class);
		opens("main_histroy", HistroyActivity.class);
		opens("title_left_brn", MyScoreActivity.class);
		opens("title_right_brn", HeroTopListActivity.class);
		phone.tap("main_pop");
		assertTrue(phone.waitUntil(() -> !(phone.top() instanceof MainActivity), 10));
		phone.top().finish();
		phone.settle();
		// Six taps in all: five through opens plus main_pop.
		assertTrue(phone.waitUntil(() -> defineEvents() >= events + 6, 10));
		phone.back();
		assertTrue(phone.find("activity_main_dialog_exit_dialog_exit_btn").isShown());
		// Cancel keeps MainActivity; then back and exit leave no activity, the one beneath
		// included.
		phone.tap("activity_main_dialog_cancle_btn");
		assertTrue(phone.top() instanceof MainActivity);
		phone.back();
		phone.tap("activity_main_dialog_exit_dialog_exit_btn");
		assertNull(phone.top());
	}

	@Test
	public void historyAndLivePagesLoadTheConfiguredUrls() {
		ChengyuApp app = (ChengyuApp) Phone.app();
		// Before any URL is set, the history page loads nothing.
		HistroyActivity none = (HistroyActivity) phone.start(HistroyActivity.class);
		assertNull(shadowOf((WebView) phone.find("history_web")).getLastLoadedUrl());
		none.finish();
		app.setHistory_url("http://chengyu.example/web/history");
		app.setLive_url("http://chengyu.example/web/live");
		phone.start(HistroyActivity.class);
		WebView history = (WebView) phone.find("history_web");
		assertEquals("http://chengyu.example/web/history", shadowOf(history).getLastLoadedUrl());
		// With a back history, back steps back inside the WebView and keeps the activity;
		// POPActivity's new WebView has no history, so back leaves it.
		shadowOf(history).setCanGoBack(true);
		phone.back();
		assertEquals(1, shadowOf(history).getGoBackInvocations());
		assertTrue(phone.top() instanceof HistroyActivity);
		phone.start(POPActivity.class);
		assertEquals("http://chengyu.example/web/live", shadowOf((WebView) phone.find("pop_webview")).getLastLoadedUrl());
		phone.back();
		assertFalse(phone.top() instanceof POPActivity);
	}
}
