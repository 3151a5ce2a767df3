package com.zenlanor.chengyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.zenlanor.chengyu.Helpers;
import com.zenlanor.chengyu.manager.UpgradeManager;
import com.zenlanor.chengyu.views.UpdateDialog;

import host.Phone;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update and the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final Phone phone = new Phone(false);

	@Before
	public void setUp() {
		Helpers.standIn();
	}

	/** The start screen against the stand-in, which reports a newer version: the update screen opens on top. */
	private void startToUpdate() throws InterruptedException {
		Activity welcome = phone.start(WelcomeActivity.class);
		// the clock stands still until the version answer is in, as it is long before 5 s on a phone
		for (int i = 0; i < 500 && !Helpers.<Boolean>field(welcome, "hasNewVersion"); i++) {
			// Each round sleeps 20 ms of real time before settling the phone, so the 500 rounds
			// cap the wait at about 10 s; the loop ends as soon as hasNewVersion reads true.
			Thread.sleep(20);
			phone.settle();
		}
		assertTrue(phone.waitUntil(() -> phone.top() instanceof UpdateDialogActivity, 30));
	}

	@Test
	public void updateDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
		String current = UpgradeManager.getVersion(Phone.app());
		assertFalse(new UpgradeManager(Phone.app(), null).checkUpdateInfo(current));
		// The version record is fetched here directly, so its info text can be compared with the
		// dialog's content.
		JSONObject version = Helpers.get("/system/version?channel=standin&version=" + current, "update").getJSONObject("data");
		startToUpdate();
		assertEquals(version.getString("info"), ((TextView) phone.find("activity_main_dialog_update_content")).getText().toString());
		phone.tap("activity_main_update_dialog_exit_btn");
		// After the exit_btn tap the latest dialog must be a ProgressDialog. The test then waits
		// for an exit status before it reads the first external intent.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(phone.waitUntil(() -> phone.exitStatus() != null, 10));
		Intent installer = phone.external().get(0);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new File(installer.getData().getPath()).length() > 0);
		assertTrue(installer.getData().getPath().endsWith("chengyu-1.1.apk"));
	}

	@Test
	public void cancelLeadsToTheMainMenu() throws Exception {
		startToUpdate();
		phone.tap("activity_main_update_dialog_cancle_btn");
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void updateDialogTakesItsTitleMessageAndButtons() {
		UpdateDialog dialog = new UpdateDialog(phone.start(MainActivity.class));
		dialog.show();
		dialog.setTitle("新版本");
		dialog.setMsg("修正了问题");
		// An empty title set after 新版本 must leave 新版本 in place, as the assertion below checks.
		dialog.setTitle("");
		// One flag per button, each set by its own listener, so a single assertion shows that both
		// taps reached their listeners.
		boolean[] clicked = new boolean[2];
		dialog.setOkButtonClick(v -> clicked[0] = true);
		dialog.setCancleButtonClick(v -> clicked[1] = true);
		assertEquals("新版本", dialog.title.getText().toString());
		assertEquals("修正了问题", dialog.message.getText().toString());
		phone.tap("update_dialog_btn_ok");
		phone.tap("update_dialog_btn_cancle");
		assertTrue(clicked[0] && clicked[1]);
	}
}
