/*
 * Covers the online guess list and the networked answer screen: loading and storing a batch,
 * fetching the next batch, answering a player's puzzle and posting its grade, and the support and
 * report buttons. openList starts GuessTopListActivity and waits for the gallery to fill, and ids
 * snapshots its item ids so batches can be compared. Score checks read onlineIntegral from the
 * user profile for the key set in setUp, polling until the server has it.
 */
package com.zenlanor.chengyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Gallery;
import android.widget.TextView;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.Helpers;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.manager.GuessTopListManager;

import host.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guess list and the net game. */
@RunWith(RobolectricTestRunner.class)
public class NetGameTest {
	private final Phone phone = new Phone(false);

	@Before
	public void setUp() {
		Helpers.standIn();
		Helpers.prefs().edit().putString("cusumer_key", "net-" + System.nanoTime()).commit();
	}

	private Gallery openList() {
		phone.start(GuessTopListActivity.class);
		Gallery gallery = (Gallery) phone.find("guess_gallery");
		assertTrue(phone.waitUntil(() -> gallery.getAdapter().getCount() > 0, 10));
		return gallery;
	}

	private static List<Integer> ids(Gallery gallery) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			ids.add(((ChengyuItem) gallery.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	@Test
	public void listShowsPuzzlesKeepsThemAndNextFetchesANewBatch() {
		Gallery gallery = openList();
		List<Integer> first = ids(gallery);
		// The batch shown is also stored on disk, with the same number of items.
		assertEquals(first.size(), new GuessTopListManager(Phone.app(), Helpers.prefs()).getGuessDataFromDisk().size());
		phone.tap("guess_next_btn");
		assertTrue(phone.waitUntil(() -> gallery.getAdapter().getCount() > 0 && !ids(gallery).equals(first), 10));
		// Offline, opening a puzzle only toasts network_error and stays on the list.
		Helpers.offline();
		phone.tapItem("guess_gallery", 0);
		assertEquals(Phone.app().getString(R.string.network_error), Phone.latestToast());
		assertTrue(phone.top() instanceof GuessTopListActivity);
	}

	@Test
	public void rightAnswerIsPostedAndTheGameGoesOnPastTheListsEnd() throws Exception {
		Gallery gallery = openList();
		int last = gallery.getAdapter().getCount() - 1;
		List<Integer> batch = ids(gallery);
		// The last item is picked, so one correct answer takes the game past the end of the list.
		phone.tapItem("guess_gallery", last);
		AnswerMainActivity2 game = (AnswerMainActivity2) phone.top();
		assertTrue(phone.waitUntil(() -> ((android.widget.GridView) phone.find("answer_main_all_result")).getCount() == 24, 10));
		ChengyuItem item = Helpers.subject(game);
		assertEquals(batch.get(last).intValue(), item.getId());
		assertEquals(item.getUser().getUsername(), ((TextView) phone.find("answer_main_user_name")).getText().toString());
		Helpers.spell(phone, game, item.getResult());
		assertEquals(Phone.app().getString(R.string.answer_main_answer_success_net_toast_txt), Phone.latestToast());
		String key = Helpers.prefs().getString("cusumer_key", "");
		// Posting is done when the server's onlineIntegral equals the puzzle's grade and the list
		// stored under need_to_post_grade_class_save_key is empty.
		assertTrue(phone.waitUntil(() -> onlineIntegral(key) == item.getGrade(), 10));
		assertTrue(phone.waitUntil(() -> ((List<?>) com.zenlanor.sdk.preference.PreferenceUtils.getObject(Helpers.prefs(),
				"need_to_post_grade_class_save_key", null)).isEmpty(), 10));
		// past the end of the list more puzzles come
		assertTrue(phone.waitUntil(() -> !batch.contains(Helpers.subject(game).getId()), 10));
	}

	/**
	 * Returns -1 on any failure, so the poll keeps going until the profile shows the posted score.
	 */
	private static int onlineIntegral(String key) {
		try {
			return Helpers.get("/user/profile", key).getJSONObject("data").getInt("onlineIntegral");
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void supportAndReportAreSentOnceAndAnswered() {
		openList();
		phone.tapItem("guess_gallery", 0);
		phone.waitUntil(() -> phone.top() instanceof AnswerMainActivity2, 5);
		phone.tap("answer_main_support");
		assertTrue(phone.waitUntil(() -> Phone.app().getString(R.string.answer_main_support_success).equals(Phone.latestToast()), 10));
		// After one support the button is no longer clickable, so it cannot be sent a second time.
		assertFalse(phone.find("answer_main_support").isClickable());
		phone.tap("answer_main_report");
		assertTrue(phone.waitUntil(() -> Phone.app().getString(R.string.answer_main_report_success).equals(Phone.latestToast()), 10));
	}
}
