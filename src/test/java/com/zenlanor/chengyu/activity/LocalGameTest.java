/*
 * Plays the local pass game: the pass grid, the timed answer screen, scoring, hints, wrong
 * answers, and the restart and abandon popups. setUp gives each test a new cusumer_key and loads
 * the level data, so pass 0 can be opened and later passes are locked until earned. openPass opens
 * a pass from the grid and waits for the 24 candidate characters; spell then fills the answer
 * slots, and slots reads them back in order. passes reads the saved pass records through
 * ZipDataManger, which is how grades and unlocks are checked after play.
 */
package com.zenlanor.chengyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.chengyu.CustomsPassData;
import com.zenlanor.chengyu.GuessCharacter;
import com.zenlanor.chengyu.Helpers;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.manager.ZipDataManger;

import host.Phone;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The passes and the local game. */
@RunWith(RobolectricTestRunner.class)
public class LocalGameTest {
	private final Phone phone = new Phone(false);

	@Before
	public void setUp() {
		Helpers.standIn();
		Helpers.prefs().edit().putString("cusumer_key", "local-" + System.nanoTime()).commit();
		Helpers.loadLevels(phone);
	}

	private List<CustomsPassData> passes() {
		return new ZipDataManger(Phone.app()).getSaveUnzipDataFromPreference(Helpers.prefs());
	}

	private AnswerMainActivity2 openPass(int n) {
		phone.start(CustomsPassActivity.class);
		phone.tapItem("customs_pass_gridview", n);
		AnswerMainActivity2 game = (AnswerMainActivity2) phone.top();
		// The screen is ready only once the candidate grid holds all 24 characters.
		assertTrue(phone.waitUntil(() -> ((GridView) phone.find("answer_main_all_result")).getCount() == 24, 10));
		return game;
	}

	private static String answer(AnswerMainActivity2 game) {
		return Helpers.subject(game).getResult();
	}

	private void spell(AnswerMainActivity2 game, String text) {
		Helpers.spell(phone, game, text);
	}

	private List<TextView> slots() {
		LinearLayout slots = (LinearLayout) phone.find("answer_main_result_view");
		List<TextView> views = new java.util.ArrayList<TextView>();
		for (int i = 0; i < slots.getChildCount(); i++) {
			views.add((TextView) slots.getChildAt(i));
		}
		return views;
	}

	@Test
	public void passGridOpensAnsweredPassesOnly() {
		phone.start(CustomsPassActivity.class);
		GridView grid = (GridView) phone.find("customs_pass_gridview");
		// Four passes are listed; pass 1 is not yet answered, so tapping it only toasts and stays
		// on the grid.
		assertEquals(4, grid.getAdapter().getCount());
		phone.tapItem("customs_pass_gridview", 1);
		assertEquals(Phone.app().getString(R.string.customs_pass_item_click_not_answer_text), Phone.latestToast());
		assertTrue(phone.top() instanceof CustomsPassActivity);
		phone.tapItem("customs_pass_gridview", 0);
		assertTrue(phone.top() instanceof AnswerMainActivity2);
	}

	@Test
	public void solvingBothSubjectsThenTimeUpSavesThePassAndPostsTheScore() throws Exception {
		AnswerMainActivity2 game = openPass(0);
		assertEquals(4, slots().size());
		assertEquals("45", ((TextView) phone.find("title_top_text")).getText().toString());
		// The first answer is worth 1 point, and the second subject is always 画蛇添足.
		spell(game, answer(game));
		assertEquals(Phone.app().getString(R.string.answer_main_answer_success_toast_txt, "1"), Phone.latestToast());
		phone.pass(2, false);
		assertEquals("画蛇添足", answer(game));
		spell(game, answer(game));
		phone.pass(2, false);
		// then random subjects, the first worth 2
		String random = answer(game);
		assertFalse(random.equals("守株待兔") || random.equals("画蛇添足"));
		spell(game, random);
		assertEquals(Phone.app().getString(R.string.answer_main_answer_success_toast_txt, "2"), Phone.latestToast());
		// Letting the time run out after three correct answers gives the success text with 3
		// answers and 4 points; 4 is saved as the grade of pass 0 and as the local score, and pass
		// 1 is unlocked.
		phone.pass(45, false);
		String content = ((TextView) phone.find("answer_main_timeup_main_content")).getText().toString();
		assertEquals(Phone.app().getString(R.string.answer_main_timeup_success_content, "3", "4"), content);
		assertTrue(phone.find("answer_main_timeup_main_goon_btn").isShown());
		assertEquals(4, passes().get(0).getGrade());
		assertTrue(passes().get(1).isAnswer());
		assertEquals(4, game.getLocalSaveIntegral());
		phone.tap("answer_main_timeup_main_back_btn");
		assertTrue(phone.top() instanceof CustomsPassActivity);
		// The first grid cell shows its grade sign once pass 0 has a grade.
		View gradeSign = ((GridView) phone.find("customs_pass_gridview")).getChildAt(0)
				.findViewById(R.id.customs_pass_item_grade_plugsign_text);
		assertTrue(gradeSign.isShown());
		String key = Helpers.prefs().getString("cusumer_key", "");
		// The server's offlineIntegral for this key reaching 4 shows the score was posted.
		assertTrue(phone.waitUntil(() -> offlineIntegral(key) == 4, 10));
	}

	/**
	 * Returns -1 on any error, so waitUntil keeps polling instead of failing while the post has
	 * not arrived.
	 */
	private static int offlineIntegral(String key) {
		try {
			return Helpers.get("/user/profile", key).getJSONObject("data").getInt("offlineIntegral");
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void timeUpBeforeTheSecondSubjectFailsThePass() {
		AnswerMainActivity2 game = openPass(0);
		spell(game, answer(game));
		// With only one subject answered when the time runs out, the fail text shows 1 and 1,
		// there is no go-on button, and pass 1 stays locked.
		phone.pass(46, false);
		String content = ((TextView) phone.find("answer_main_timeup_main_content")).getText().toString();
		assertEquals(Phone.app().getString(R.string.answer_main_timeup_fail_content, "1", "1"), content);
		assertFalse(phone.find("answer_main_timeup_main_goon_btn").isShown());
		assertFalse(passes().get(1).isAnswer());
	}

	@Test
	public void wrongAnswerFlashesAndASlotGivesItsCharacterBack() {
		AnswerMainActivity2 game = openPass(0);
		List<GuessCharacter> candidates = Helpers.field(game, "mCurrentCharacterData");
		StringBuilder wrong = new StringBuilder();
		// Takes the first four candidates whose character is not in the answer, so the spelled
		// word is wrong.
		for (GuessCharacter c : candidates) {
			if (wrong.length() < 4 && !answer(game).contains(c.getCharacter())) {
				wrong.append(c.getCharacter());
			}
		}
		spell(game, wrong.toString());
		assertEquals(Phone.app().getString(R.string.answer_main_answer_fail_txt), Phone.latestToast());
		boolean red = false;
		// The red flash is brief, so the first slot's colour is sampled up to 10 times, 0.1 apart.
		for (int i = 0; i < 10 && !red; i++) {
			red = slots().get(0).getCurrentTextColor() == Color.RED;
			phone.pass(0.1, false);
		}
		assertTrue(red);
		String first = slots().get(0).getText().toString();
		// Tapping filled slot 0 empties it, turns the remaining slots black again, and shows its
		// character among the candidates once more.
		phone.tapItem("answer_main_result_view", 0);
		assertEquals("", slots().get(0).getText().toString());
		assertEquals(Color.BLACK, slots().get(1).getCurrentTextColor());
		for (GuessCharacter c : candidates) {
			if (c.getCharacter().equals(first)) {
				assertTrue(c.isShow());
			}
		}
	}

	@Test
	public void hintCostsTenPointsAndShowsHalfTheAnswer() {
		AnswerMainActivity2 game = openPass(0);
		// With too few points the hint only toasts answer_notice; with 12 points it costs 10 and
		// leaves 2.
		phone.tap("answer_main_show_answer");
		assertEquals(Phone.app().getString(R.string.answer_notice), Phone.latestToast());
		game.saveLocalShowIntegral(12);
		phone.tap("answer_main_show_answer");
		assertEquals(2, game.getLocalSaveIntegral());
		LinearLayout hint = (LinearLayout) phone.find("answer_main_notice_liner");
		// The first two of four characters are shown, and the rest appear as ？.
		assertEquals("守", ((TextView) hint.getChildAt(0)).getText().toString());
		assertEquals("株", ((TextView) hint.getChildAt(1)).getText().toString());
		assertEquals("？", ((TextView) hint.getChildAt(2)).getText().toString());
		// the clock stands while the hint is open
		String shown = ((TextView) phone.find("title_top_text")).getText().toString();
		phone.pass(3, false);
		assertEquals(shown, ((TextView) phone.find("title_top_text")).getText().toString());
		phone.tap("answer_notice_ok");
		phone.pass(3, false);
		assertFalse(shown.equals(((TextView) phone.find("title_top_text")).getText().toString()));
	}

	@Test
	public void restartAndAbandonPopupsStopTheClock() {
		openPass(0);
		// title_left_brn2 opens the restart popup; the clock text holds while it is open, and
		// retry sets it back to 45.
		phone.tap("title_left_brn2");
		String shown = ((TextView) phone.find("title_top_text")).getText().toString();
		phone.pass(3, false);
		assertEquals(shown, ((TextView) phone.find("title_top_text")).getText().toString());
		phone.tap("answer_dialog_retry_btn");
		assertTrue(phone.waitUntil(() -> "45".equals(((TextView) phone.find("title_top_text")).getText().toString()), 5));
		// Back opens the abandon popup, which also holds the clock; abandoning returns to the pass
		// grid.
		phone.back();
		assertTrue(phone.find("answer_dialog_abandon_btn").isShown());
		shown = ((TextView) phone.find("title_top_text")).getText().toString();
		phone.pass(3, false);
		assertEquals(shown, ((TextView) phone.find("title_top_text")).getText().toString());
		phone.tap("answer_dialog_abandon_btn");
		assertTrue(phone.top() instanceof CustomsPassActivity);
	}
}
