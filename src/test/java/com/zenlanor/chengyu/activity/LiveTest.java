/*
 * Exercises the live programme: the notice screen, the timed puzzles, the result screen, the
 * routing in MainActivity.liveStart, and the failure callbacks of LiveDataManager.
 * Helpers.liveClockAt sets where the programme clock stands, so a test moves through a programme
 * by calling it with growing values and then waiting for the screen that time calls for. main()
 * opens MainActivity and waits until main_pop's text ends in 开启) before any test taps it. setUp
 * stores a new cusumer_key per test.
 */
package com.zenlanor.chengyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.Helpers;
import com.zenlanor.chengyu.LivePuzzleData;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.manager.LiveDataManager;

import host.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live show and its result. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	private final Phone phone = new Phone(false);
	private String key;

	@Before
	public void setUp() {
		Helpers.standIn();
		key = "live-" + System.nanoTime();
		Helpers.prefs().edit().putString("cusumer_key", key).commit();
	}

	private String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	private MainActivity main() {
		MainActivity main = (MainActivity) phone.start(MainActivity.class);
		assertTrue(phone.waitUntil(() -> text("main_pop").endsWith("开启)"), 10));
		return main;
	}

	/**
	 * Spells the current subject's own result, so the answer is correct.
	 */
	private void answer(AnswerMainActivity2 game) {
		Helpers.spell(phone, game, Helpers.subject(game).getResult());
	}

	@Test
	public void oneProgrammeFromNoticeToResult() {
		// At 5 the notice shows a full date and time matching yyyy.MM.dd HH:mm; at 25 it shows a
		// countdown matching 00:0 and one digit; at 31 the first puzzle opens.
		Helpers.liveClockAt(5);
		main();
		phone.tap("main_pop");
		assertTrue(phone.waitUntil(() -> phone.top() instanceof LiveNoticeActivity, 10));
		assertTrue(text("live_notice_time").matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
		phone.tap("title_left_brn");
		Helpers.liveClockAt(25);
		phone.tap("main_pop");
		assertTrue(phone.waitUntil(() -> phone.top() instanceof LiveNoticeActivity, 10));
		assertTrue(text("live_notice_time").matches("00:0\\d"));
		Helpers.liveClockAt(31);
		assertTrue(phone.waitUntil(() -> phone.top() instanceof AnswerMainActivity2, 15));
		AnswerMainActivity2 game = (AnswerMainActivity2) phone.top();
		answer(game);
		// answered: the notice counts down to the second puzzle
		assertTrue(phone.waitUntil(() -> phone.top() instanceof LiveNoticeActivity, 10));
		// After the right answer, getAnswerGrade(1) must reach 10.
		assertTrue(phone.waitUntil(() -> game.getAnswerGrade(1) == 10, 10));
		// At 61 the second puzzle opens; nothing is spelled, so its time runs out and the score
		// stays 10.
		Helpers.liveClockAt(61);
		assertTrue(phone.waitUntil(() -> phone.top() instanceof AnswerMainActivity2, 15));
		// the second puzzle's time runs out
		assertTrue(phone.waitUntil(() -> phone.top() instanceof LiveCompleteActivity, 15));
		assertTrue(phone.waitUntil(() -> text("activity_livecomplete_text_score").startsWith("本场得分：10 "), 10));
		assertTrue(phone.waitUntil(() -> text("activity_livecomplete_text_time").matches(".*\\d{4}-\\d\\d-\\d\\d .*"), 10));
	}

	@Test
	public void answeredPuzzleIsSkippedForTheNextOne() {
		Helpers.liveClockAt(35);
		MainActivity main = main();
		// Recording puzzle 101 as answered with 10 makes the notice move on to puzzle 102.
		main.saveAnswerSubjectStatus(1, 101, 10);
		phone.tap("main_pop");
		assertTrue(phone.waitUntil(() -> phone.top() instanceof LiveNoticeActivity, 10));
		LivePuzzleData data = Helpers.field(phone.top(), "data");
		assertEquals(102, data.getPuzzleId());
	}

	/**
	 * Builds data for programme 1; the start and end seconds decide which branch liveStart takes.
	 */
	private static LivePuzzleData puzzle(int programSecStart, int puzzleId, int puzzleSecStart, int puzzleSecEnd) {
		LivePuzzleData data = new LivePuzzleData();
		data.setProgramId(1);
		data.setProgramSecStart(programSecStart);
		data.setPuzzleId(puzzleId);
		data.setPuzzleSecStart(puzzleSecStart);
		data.setPuzzleSecEnd(puzzleSecEnd);
		return data;
	}

	@Test
	public void liveStartRoutesByTheFirstMatchingState() {
		MainActivity main = main();
		List<ChengyuItem> items = Helpers.field(main, "mCurrentData");
		int first = items.get(0).getId();
		// getNextStartedActivity removes the intent it returns, so each check sees only what the
		// call just before it started. Traced: programme start 30 gives the not-started notice;
		// programme start 0 with puzzle id -1 gives the result screen; a real puzzle id with
		// puzzle start 5 gives the wait notice; puzzle start 0 and end 12 opens online answering
		// with 12 passed as its time; start and end both 0 start nothing.
		main.liveStart(puzzle(30, -1, 5, 5), items);
		assertEquals(LiveNoticeActivity.TYPE_NOT_START, org.robolectric.Shadows.shadowOf(Phone.app()).getNextStartedActivity()
				.getIntExtra(LiveNoticeActivity.INTENT_EXTRA_TYPE_KEY, 0));
		main.liveStart(puzzle(0, -1, 5, 5), items);
		assertEquals(LiveCompleteActivity.class.getName(), org.robolectric.Shadows.shadowOf(Phone.app()).getNextStartedActivity()
				.getComponent().getClassName());
		main.liveStart(puzzle(0, first, 5, 0), items);
		assertEquals(LiveNoticeActivity.TYPE_LIVE_WAIT, org.robolectric.Shadows.shadowOf(Phone.app()).getNextStartedActivity()
				.getIntExtra(LiveNoticeActivity.INTENT_EXTRA_TYPE_KEY, 0));
		main.liveStart(puzzle(0, first, 0, 12), items);
		Intent answering = org.robolectric.Shadows.shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(AnswerMainActivity2.TYPE_ONLINE, answering.getIntExtra(AnswerMainActivity2.ANSWER_INTENT_EXTRA_TYPE_KEY, 0));
		assertEquals(12, answering.getIntExtra(AnswerMainActivity2.NET_DATA_TIME_KEY, 0));
		main.liveStart(puzzle(0, first, 0, 0), items);
		assertEquals(null, org.robolectric.Shadows.shadowOf(Phone.app()).getNextStartedActivity());
	}

	@Test
	public void resultPostsQueuedAnswersAndShowsTheNextProgramme() {
		Helpers.liveClockAt(40);
		ChengyuItem queued = new ChengyuItem();
		queued.setId(101);
		queued.setResult("画蛇添足");
		LiveCompleteActivity complete = (LiveCompleteActivity) phone.start(new Intent(Phone.app(), LiveCompleteActivity.class)
				.putExtra(LiveCompleteActivity.INTENT_EXTRA_KEY_PROGRAM_ID, 1));
		// The queued answer is added through the first result screen; starting a second one posts
		// it, so the queue empties and the grade becomes 10.
		complete.addNeedPostLiveGradeClass2Sp(queued);
		phone.start(new Intent(Phone.app(), LiveCompleteActivity.class).putExtra(LiveCompleteActivity.INTENT_EXTRA_KEY_PROGRAM_ID, 1));
		assertTrue(phone.waitUntil(() -> complete.getSaveNeed2PostLiveAnswerGradeClassData().isEmpty(), 10));
		assertEquals(10, complete.getAnswerGrade(1));
		assertTrue(phone.waitUntil(() -> text("activity_livecomplete_text_score").startsWith("本场得分：10 "), 10));
		assertTrue(phone.waitUntil(() -> !text("activity_livecomplete_text_time").endsWith("："), 10));
		// The first gohome tap closes the newer result screen, the second closes the older one,
		// leaving no activity.
		phone.tap("activity_livecomplete_btn_gohome");
		assertTrue(phone.top() instanceof LiveCompleteActivity);
		phone.tap("activity_livecomplete_btn_gohome");
		assertEquals(null, phone.top());
	}

	@Test
	public void refusedLiveRequestOffersARetry() {
		MainActivity main = main();
		List<String> calls = new ArrayList<String>();
		LiveDataManager manager = new LiveDataManager(main, Helpers.prefs(), phone.find("title_top_text"));
		// Each callback records its name, so the order of calls can be compared as one string.
		LiveDataManager.LiveDataListener listener = new LiveDataManager.LiveDataListener() {
			public void onStart() {
			}

			public void onFailed(String message) {
				calls.add("failed");
			}

			public void onFailed(Throwable e, String body) {
				calls.add("error");
			}

			public void onFinished(Object data) {
				calls.add("finished");
			}

			public void onRetry() {
				calls.add("retry");
			}
		};
		// For programme 999 only the message onFailed fires, and tapping resubmit in its popup
		// then calls onRetry.
		manager.getLivePuzzleData(999, -1, listener, true);
		assertTrue(phone.waitUntil(() -> calls.contains("failed"), 10));
		phone.tap("answer_no_internet_resubmit");
		assertEquals("[failed, retry]", calls.toString());
		// a failed request reports through both failure hooks; one popup is left to close
		Helpers.serverDown(true);
		try {
			manager.getLivePuzzleData(1, -1, listener, true);
			assertTrue(phone.waitUntil(() -> calls.contains("error"), 10));
		} finally {
			Helpers.serverDown(false);
		}
		phone.tap("answer_no_internet_resubmit");
		// After the second resubmit tap, no open window still holds the resubmit button.
		assertTrue(phone.windows().stream().allMatch(window -> window.findViewById(R.id.answer_no_internet_resubmit) == null));
	}
}
