package com.zenlanor.chengyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

/** J2 the update and J21 the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final Phone phone = new Phone(false);

	@Before
	public void setUp() {
		Helpers.standIn();
	}

	private Intent update(JSONObject version) throws Exception {
		return new Intent(Phone.app(), UpdateDialogActivity.class).putExtra(UpdateDialogActivity.KEY, version.getString("download"))
				.putExtra(UpdateDialogActivity.MESSAGE, version.getString("info"));
	}

	@Test
	public void updateDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
		String current = UpgradeManager.getVersion(Phone.app());
		JSONObject version = Helpers.get("/system/version?version=" + current, "update").getJSONObject("data");
		assertTrue(new UpgradeManager(Phone.app(), null).checkUpdateInfo(version.getString("version")));
		assertFalse(new UpgradeManager(Phone.app(), null).checkUpdateInfo(current));
		phone.start(update(version));
		assertEquals(version.getString("info"), ((TextView) phone.find("activity_main_dialog_update_content")).getText().toString());
		phone.tap("activity_main_update_dialog_exit_btn");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(phone.waitUntil(() -> phone.exitStatus() != null, 10));
		Intent installer = phone.external().get(0);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new File(installer.getData().getPath()).length() > 0);
		assertTrue(installer.getData().getPath().endsWith("chengyu-1.1.apk"));
	}

	@Test
	public void cancelClosesTheUpdate() throws Exception {
		phone.start(update(Helpers.get("/system/version?version=1.0", "update").getJSONObject("data")));
		phone.tap("activity_main_update_dialog_cancle_btn");
		assertNull(phone.top());
	}

	@Test
	public void updateDialogTakesItsTitleMessageAndButtons() {
		UpdateDialog dialog = new UpdateDialog(phone.start(MainActivity.class));
		dialog.show();
		dialog.setTitle("新版本");
		dialog.setMsg("修正了问题");
		dialog.setTitle("");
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
