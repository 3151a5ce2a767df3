/*
 * Robolectric tests of ZipDataManger: unzipping an archive built in the cache, parsing its level
 * data into passes and random entries saved in shared preferences, and loading the same data from
 * the app's assets. The callback records each stage as a word in calls, so a test can compare the
 * whole order of stages. unzip waits for "post" before any preferences are read. Odd subject
 * counts, a malformed entry and a missing archive are covered too.
 */
package com.zenlanor.chengyu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenlanor.chengyu.CustomsPassData;
import com.zenlanor.chengyu.Helpers;
import com.zenlanor.chengyu.callback.UnZipDataCallBack;

import host.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unpacking level data, and the data format it reads. */
@RunWith(RobolectricTestRunner.class)
public class ZipDataTest {
	private final Phone phone = new Phone(false);
	/**
	 * A copy-on-write list, because callbacks may add entries from another thread while the test
	 * thread reads the list.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	private final ZipDataManger manager = new ZipDataManger(Phone.app(), Helpers.prefs());

	private final UnZipDataCallBack callBack = new UnZipDataCallBack() {
		public void onPreExecute() {
			calls.add("pre");
		}

		public void onStartUnzip() {
			calls.add("start");
		}

		// Only the folder name is kept, so the target cache/unzip shows up as "end unzip".
		public void onEndUnzip(String path) {
			calls.add("end " + new File(path).getName());
		}

		public void onUnzipFail(Exception ex) {
			calls.add("fail");
		}

		public void onUnzipPostExecute() {
			calls.add("post");
		}
	};

	/**
	 * Builds levels.zip with the given data.txt and a fixed randomData.txt of two entries, the
	 * source of the random-data count of 2 below.
	 */
	private String zip(String data) throws IOException {
		File zip = new File(Phone.app().getCacheDir(), "levels.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("data.txt"));
		out.write(data.getBytes(StandardCharsets.UTF_8));
		out.putNextEntry(new ZipEntry("randomData.txt"));
		out.write("r1,狐假虎威;\nr2,刻舟求剑;\n".getBytes(StandardCharsets.UTF_8));
		out.close();
		return zip.getPath();
	}

	private void unzip(String data) throws Exception {
		manager.unZipData(zip(data), new File(Phone.app().getCacheDir(), "unzip").getPath(), callBack);
		assertTrue(phone.waitUntil(() -> calls.contains("post"), 10));
	}

	@Test
	public void unpacksAndSavesTwoSubjectsAPass() throws Exception {
		// The comment line and the blank line are skipped, and entries split on ';' whether or not
		// they share a line. Four subjects make two passes of two. 亡羊补牢 is the third subject
		// overall and is expected with id 2, its zero-based place in the file rather than within
		// its pass.
		unzip("# comment\n\na1,守株待兔;a2,画蛇添足;\na3,亡羊补牢;\na4,对牛弹琴;\n");
		assertEquals("[pre, start, end unzip, post]", calls.toString());
		List<CustomsPassData> passes = manager.getSaveUnzipDataFromPreference(Helpers.prefs());
		assertEquals(2, passes.size());
		assertTrue(passes.get(0).isAnswer());
		assertEquals("亡羊补牢", passes.get(1).getChengYuItemList().get(0).getResult());
		assertEquals(2, passes.get(1).getChengYuItemList().get(0).getId());
		assertEquals(2, manager.getSaveUnzipRandomDataFromPreference(Helpers.prefs()).size());
	}

	@Test
	public void levelDataLoadsFromTheAssets() throws Exception {
		manager.initDataFromAssets(callBack);
		assertTrue(phone.waitUntil(() -> calls.contains("post"), 10));
		// The asset path reports neither onPreExecute nor onEndUnzip, only the start and the post
		// stages.
		assertEquals("[start, post]", calls.toString());
		assertEquals(4, manager.getSaveUnzipDataFromPreference(Helpers.prefs()).size());
	}

	@Test
	public void oddCountOrMalformedDataSavesNoPasses() throws Exception {
		// Three subjects cannot pair into passes, so nothing is saved, and fail comes between end
		// and post.
		unzip("a1,守株待兔;a2,画蛇添足;a3,亡羊补牢;");
		assertNull(manager.getSaveUnzipDataFromPreference(Helpers.prefs()));
		assertEquals("[pre, start, end unzip, fail, post]", calls.toString());
		calls.clear();
		// A space instead of a comma in the first entry also saves nothing.
		unzip("a1 守株待兔;a2,画蛇添足;");
		assertNull(manager.getSaveUnzipDataFromPreference(Helpers.prefs()));
		assertTrue(calls.contains("fail"));
		try {
			// A missing archive is refused at the call itself with an IOException.
			manager.unZipData("/no/such.zip", "/tmp", callBack);
			fail();
		} catch (IOException expected) {
			assertEquals("the zip file is not exits", expected.getMessage());
		}
	}
}
