package com.zenlanor.chengyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.Helpers;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.Register;
import com.zenlanor.chengyu.manager.RegisterManager;
import com.zenlanor.chengyu.manager.ZipDataManger;
import com.zenlanor.sdk.preference.PreferenceUtils;

import host.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private final Phone phone = new Phone(false);

	@Before
	public void setUp() {
		Helpers.standIn();
	}

	@Test
	public void startLoadsDataRegistersConfiguresThenOpensMain() {
		phone.start(WelcomeActivity.class);
		ChengyuApp app = (ChengyuApp) Phone.app();
		SharedPreferences sp = Helpers.prefs();
		ZipDataManger data = new ZipDataManger(app);
		// The wait ends only when all four results are in: the live URL, the register flag, the
		// saved passes and the saved random data.
		assertTrue(phone.waitUntil(() -> app.getLive_url() != null && app.isRegister()
				&& data.getSaveUnzipDataFromPreference(sp) != null && data.getSaveUnzipRandomDataFromPreference(sp) != null, 10));
		assertEquals("http://chengyu.example/web/history", app.getHistory_url());
		assertNotNull(app.getPromotion_url());
		assertNotNull(app.getRanking_url());
		assertTrue(PreferenceUtils.getObject(sp, "score_key", null) instanceof Register);
		String key = sp.getString("cusumer_key", null);
		assertNotNull(key);
		// The asset data yields four passes; ZipDataTest's asset test expects the same count.
		assertEquals(4, data.getSaveUnzipDataFromPreference(sp).size());
		assertTrue(data.getSaveUnzipRandomDataFromPreference(sp).size() > 0);
		// the main menu opens beneath the update screen (UpdateTest cancels down to it)
		assertTrue(phone.waitUntil(() -> phone.top() instanceof UpdateDialogActivity, 30));
		assertEquals("http://chengyu.example/images/startup.png", sp.getString("welcome_image_url", null));
		// a second start keeps the key
		phone.start(WelcomeActivity.class);
		assertEquals(key, sp.getString("cusumer_key", null));
	}

	@Test
	public void backOnTheSplashScreenOpensNoOtherScreen() {
		WelcomeActivity welcome = (WelcomeActivity) phone.start(WelcomeActivity.class);
		phone.pass(2, true);
		// the newer version has arrived, so the update screen is due too
		assertTrue(Helpers.<Boolean>field(welcome, "hasNewVersion"));
		// Back must stop both pending screens, so this wait has to run out with no activity on
		// top.
		phone.back();
		assertFalse(phone.waitUntil(() -> phone.top() != null, 3));
	}

	@Test
	public void withoutNetworkToastsAndDoesNotRegister() {
		Helpers.offline();
		phone.start(WelcomeActivity.class);
		phone.pass(1, false);
		// With the network off, one second is enough for the network_error toast, and registration
		// is never marked done.
		assertEquals(Phone.app().getString(R.string.network_error), Phone.latestToast());
		assertFalse(((ChengyuApp) Phone.app()).isRegister());
	}

	@Test
	public void failedRegisterIsRetriedTwiceFiveSecondsApart() {
		// refused counts the server's refusals of /user/register. Its value before the start is
		// the baseline, because earlier requests need not leave it at zero.
		int before = Helpers.refused("/user/register");
		Helpers.serverDown(true);
		try {
			phone.start(WelcomeActivity.class);
			String fail = Phone.app().getString(R.string.request_fail);
			assertTrue(phone.waitUntil(() -> fail.equals(Phone.latestToast()), 10));
			assertEquals(before + 1, Helpers.refused("/user/register"));
			// Timing trace: the first try fails at once (before + 1). At 4.5 s no second try has
			// come, so the retry waits the full five seconds. Then come before + 2 and before + 3,
			// and two more seconds bring no fourth, so there are three tries in all.
			phone.pass(4.5, false);
			assertEquals(before + 1, Helpers.refused("/user/register"));
			assertTrue(phone.waitUntil(() -> Helpers.refused("/user/register") == before + 2, 10));
			assertTrue(phone.waitUntil(() -> Helpers.refused("/user/register") == before + 3, 10));
			phone.waitUntil(() -> false, 2);
			assertEquals(before + 3, Helpers.refused("/user/register"));
			assertFalse(((ChengyuApp) Phone.app()).isRegister());
		} finally {
			Helpers.serverDown(false);
		}
	}

	@Test
	public void registerRefusedByTheServerFails() {
		// the server refuses a request without a consumer key
		Helpers.prefs().edit().putString("cusumer_key", "").commit();
		ChengyuApp app = (ChengyuApp) Phone.app();
		// The flag is set true first, so the final assertion shows that a refused register sets it
		// back to false.
		app.setRegister(true);
		List<String> calls = new ArrayList<String>();
		new RegisterManager(app, Helpers.prefs(), app).register(new RegisterManager.RegisterListener() {
			public void onStart() {
			}

			public void onSuccess(org.json.JSONObject response) {
				calls.add("success");
			}

			public void onFail() {
				calls.add("fail");
			}

			public void onEnd() {
				calls.add("end");
			}
		});
		assertTrue(phone.waitUntil(() -> calls.contains("end"), 10));
		// Only onFail and then onEnd are recorded: onSuccess must not run for the refused request,
		// and onStart adds nothing by design of this listener.
		assertEquals("[fail, end]", calls.toString());
		assertEquals(app.getString(R.string.request_fail), Phone.latestToast());
		assertFalse(app.isRegister());
	}
}
