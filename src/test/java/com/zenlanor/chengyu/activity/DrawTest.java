/*
 * Drives the drawing flow on a Robolectric phone: from the guess list into subject selection and
 * sign-in, then drawing on the PaintView, uploading, and finding the drawing again as the first
 * question-bank item. setUp stores a new cusumer_key for every test, so what the server keeps per
 * key starts empty each time. The private helpers turn the subject list into strings, start
 * DrawActivity with a subject extra, swipe strokes across the canvas, and count pixels of one
 * exact colour in the downloaded picture.
 */
package com.zenlanor.chengyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.Helpers;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.views.PaintView;
import com.zenlanor.sdk.preference.PreferenceUtils;

import host.Phone;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking a subject and drawing it. */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own Phone and
	 * no screen carries over.
	 */
	private final Phone phone = new Phone(false);
	private String key;

	@Before
	public void setUp() {
		Helpers.standIn();
		// System.nanoTime makes each key new, for example draw- followed by the current nanosecond
		// count.
		key = "draw-" + System.nanoTime();
		Helpers.prefs().edit().putString("cusumer_key", key).commit();
	}

	/**
	 * Copies the adapter's items into a list so two snapshots can be compared with equals; the
	 * cast expects every item to be a String.
	 */
	private static List<String> subjects(ListView list) {
		List<String> subjects = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			subjects.add((String) list.getAdapter().getItem(i));
		}
		return subjects;
	}

	@Test
	public void wantDrawRegistersThenListsSubjectsAndSignsIn() {
		phone.start(GuessTopListActivity.class);
		phone.tap("guess_want_draw");
		// Screens and network results arrive later, so each is polled with waitUntil rather than
		// checked once.
		assertTrue(phone.waitUntil(() -> phone.top() instanceof SelectSubjectActivity, 10));
		ListView list = (ListView) phone.find("select_subject_list");
		// A new key is expected to show four subjects and 0 on the right title button.
		assertTrue(phone.waitUntil(() -> list.getAdapter().getCount() == 4, 10));
		assertTrue(phone.waitUntil(() -> "0".equals(((TextView) phone.find("title_right_brn")).getText().toString()), 10));
		phone.tap("select_sina");
		// Tapping select_sina signs in; the auth layout showing, isLogin and a stored user object
		// are checked together.
		assertTrue(phone.waitUntil(() -> phone.find("select_auth_layout").isShown(), 10));
		assertTrue(((ChengyuApp) Phone.app()).isLogin());
		assertNotNull(PreferenceUtils.getObject(Helpers.prefs(), "user", null));
		List<String> first = subjects(list);
		phone.tap("select_change_btn");
		// A change counts only when four subjects are shown and they differ from the snapshot
		// taken before it.
		assertTrue(phone.waitUntil(() -> list.getAdapter().getCount() == 4 && !subjects(list).equals(first), 10));
		// a change that fails keeps the subjects shown
		List<String> second = subjects(list);
		// serverDown is undone in finally, so a failing assertion does not leave the server down
		// for later steps.
		Helpers.serverDown(true);
		try {
			phone.tap("select_change_btn");
			assertTrue(phone.waitUntil(() -> Phone.app().getString(R.string.request_fail).equals(Phone.latestToast()), 10));
		} finally {
			Helpers.serverDown(false);
		}
		assertEquals(second, subjects(list));
		String subject = subjects(list).get(1);
		// Item 1 is picked, and DrawActivity must show the same subject text that stood at index
		// 1.
		phone.tapItem("select_subject_list", 1);
		assertTrue(phone.top() instanceof DrawActivity);
		assertEquals(subject, ((TextView) phone.find("draw_subject")).getText().toString());
	}

	private DrawActivity draw(String subject) {
		return (DrawActivity) phone.start(new Intent(Phone.app(), DrawActivity.class).putExtra("subject", subject));
	}

	/**
	 * Swipes from (40, 40) to (200, 160) relative to the canvas's window position, moved down by
	 * down; with down = 200 the stroke runs from (40, 240) to (200, 360), below the first one.
	 */
	private void stroke(PaintView canvas, int down) {
		int[] at = new int[2];
		canvas.getLocationInWindow(at);
		phone.swipe(at[0] + 40, at[1] + 40 + down, at[0] + 200, at[1] + 160 + down);
	}

	/**
	 * Counts pixels equal to colour exactly, alpha included; getPixels fills a row-major array
	 * with stride equal to the width.
	 */
	private static int pixels(Bitmap picture, int colour) {
		int[] all = new int[picture.getWidth() * picture.getHeight()];
		picture.getPixels(all, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		int count = 0;
		for (int pixel : all) {
			count += pixel == colour ? 1 : 0;
		}
		return count;
	}

	@Test
	public void drawingIsUploadedAndJoinsTheQuestionBank() throws Exception {
		DrawActivity activity = draw("一箭双雕");
		PaintView canvas = Helpers.field(activity, "paintView");
		phone.tap("draw_submitBtn");
		// Submitting an untouched canvas only shows the not-drawn toast.
		assertEquals(Phone.app().getString(R.string.draw_notice_not_draw), Phone.latestToast());
		phone.tap("draw_paint_color");
		phone.tap("color_btn1");
		assertEquals(0xFFDD4601, canvas.getPaintColor());
		phone.tap("draw_paint_width");
		phone.tap("width_btn3");
		assertEquals((int) Phone.app().getResources().getDimension(R.dimen.paint_width3), canvas.getPaintWidth());
		stroke(canvas, 0);
		assertFalse(canvas.isBlank());
		phone.tap("draw_clean");
		// Clearing needs the dialog's confirm button; after it isBlank is true again.
		phone.tap("dialog_clean_btn");
		assertTrue(canvas.isBlank());
		// Choosing a rubber width switches the paint to RUBBER_COLOR, and choosing a paint width
		// brings back the last paint colour, 0xFFDD4601 from color_btn1.
		phone.tap("draw_rubber_width");
		phone.tap("width_btn1");
		assertEquals(PaintView.RUBBER_COLOR, canvas.getPaintColor());
		phone.tap("draw_paint_width");
		phone.tap("width_btn2");
		assertEquals(0xFFDD4601, canvas.getPaintColor());
		stroke(canvas, 0);
		phone.tap("draw_paint_color");
		phone.tap("color_btn2");
		// The second stroke is drawn 200 lower, after color_btn2 is chosen, so the two colours
		// land in separate places.
		stroke(canvas, 200);
		phone.tap("draw_submitBtn");
		assertTrue(phone.waitUntil(() -> phone.find("dialog_ok_btn").isShown(), 10));
		phone.tap("dialog_ok_btn");
		// Confirming the upload dialog finishes DrawActivity.
		assertTrue(activity.isDestroyed());
		// the drawing comes first in the question bank
		phone.start(GuessTopListActivity.class);
		android.widget.Gallery gallery = (android.widget.Gallery) phone.find("guess_gallery");
		assertTrue(phone.waitUntil(() -> gallery.getAdapter().getCount() > 0, 10));
		com.zenlanor.chengyu.ChengyuItem drawn = (com.zenlanor.chengyu.ChengyuItem) gallery.getAdapter().getItem(0);
		assertEquals("一箭双雕", drawn.getResult());
		// both strokes, each in its colour
		Bitmap picture = BitmapFactory.decodeStream(new URL(drawn.getPhotoUrl()).openStream());
		// Each colour chosen for a stroke must occur at least once in the uploaded picture.
		assertTrue(pixels(picture, 0xFFDD4601) > 0);
		assertTrue(pixels(picture, 0xFFF6AF1F) > 0);
	}

	@Test
	public void backAsksToGiveUpAndFailuresAreShown() {
		// An empty subject makes the upload fail with draw_update_failed; the stroke drawn first
		// keeps the not-drawn check from stopping it.
		DrawActivity activity = draw("");
		PaintView canvas = Helpers.field(activity, "paintView");
		stroke(canvas, 0);
		phone.tap("draw_submitBtn");
		assertTrue(phone.waitUntil(() -> Phone.app().getString(R.string.draw_update_failed).equals(Phone.latestToast()), 10));
		// Offline, submit shows the resubmit dialog at once, with no wait needed.
		Helpers.offline();
		phone.tap("draw_submitBtn");
		assertTrue(phone.find("dialog_upload_resubmit_btn").isShown());
		phone.tap("dialog_upload_cancel");
		// Back asks before leaving, and give up finishes the activity.
		phone.back();
		assertTrue(phone.find("dialog_giveup_btn").isShown());
		phone.tap("dialog_giveup_btn");
		assertNotEquals(activity, phone.top());
		assertTrue(activity.isDestroyed());
	}
}
