/*
 * Tests the share window on the answer screen and how WXEntryActivity handles a WeChat reply. The
 * first test opens pass 0, checks that the clock holds while the share window is open, shares to
 * Qzone, then tries WeChat. The second starts WXEntryActivity with an error code extra and checks
 * the toast and that the activity finishes itself. Unlike the other suites, setUp stores no
 * cusumer_key.
 */
package com.zenlanor.chengyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlanor.chengyu.Helpers;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.views.SharedWindow;
import com.zenlanor.chengyu.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sharing and the WeChat reply. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final Phone phone = new Phone(false);

	@Before
	public void setUp() {
		Helpers.standIn();
	}

	/**
	 * Reads the countdown shown in the title.
	 */
	private String clock() {
		return ((TextView) phone.find("title_top_text")).getText().toString();
	}

	@Test
	public void shareWindowPausesTheClockAndSharesThroughTheStandIns() {
		Helpers.loadLevels(phone);
		phone.start(CustomsPassActivity.class);
		phone.tapItem("customs_pass_gridview", 0);
		AnswerMainActivity2 game = (AnswerMainActivity2) phone.top();
		assertTrue(phone.waitUntil(() -> ((GridView) phone.find("answer_main_all_result")).getCount() == 24, 10));
		phone.tap("answer_main_share");
		SharedWindow window = Helpers.field(game, "mSharedWindow");
		assertTrue(phone.waitUntil(window::isShowing, 10));
		String shown = clock();
		phone.pass(3, false);
		assertEquals(shown, clock());
		phone.tap("shared_qzone_btn");
		assertFalse(window.isShowing());
		assertEquals(Phone.app().getString(R.string.sns_share_start), Phone.latestToast());
		// the share's loading dialog showed while it ran, and closed with its result
		android.app.Dialog loading = Helpers.field(window, "loadDialog");
		// getLatestDialog returns the last dialog shown, so matching loadDialog proves it was
		// shown, and it is closed once the share has finished.
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertFalse(loading.isShowing());
		// With the window closed, the clock runs again.
		phone.pass(2, false);
		assertFalse(shown.equals(clock()));
		phone.tap("answer_main_share");
		assertTrue(phone.waitUntil(window::isShowing, 10));
		phone.tap("shared_weixin_btn");
		// The WeChat button here toasts notice_no_weixin and closes the window as well.
		assertEquals(Phone.app().getString(R.string.notice_no_weixin), Phone.latestToast());
		assertFalse(window.isShowing());
	}

	@Test
	public void weChatReplyShowsItsResultAndCloses() {
		phone.start(new Intent(Phone.app(), WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE,
				BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals(Phone.app().getString(R.string.errcode_cancel), Phone.latestToast());
		assertNull(phone.top());
		// A code such as -9 is expected to give the errcode_unknown toast.
		phone.start(new Intent(Phone.app(), WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, -9));
		assertEquals(Phone.app().getString(R.string.errcode_unknown), Phone.latestToast());
	}
}
