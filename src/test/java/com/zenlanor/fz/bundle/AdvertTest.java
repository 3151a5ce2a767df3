package com.zenlanor.fz.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zenlanor.chengyu.Helpers;
import com.zenlanor.fz.bundle.activity.AdvertActivity;
import com.zenlanor.fz.bundle.activity.HomeActivity;
import com.zenlanor.fz.bundle.activity.MainActivity;
import com.zenlanor.fz.bundle.api.IAdvert;
import com.zenlanor.fz.bundle.api.model.AdvertModel;
import com.zenlanor.fz.bundle.util.AsyncImageLoader;
import com.zenlanor.fz.bundle.util.Config;

import host.Phone;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The advert flow and the bundle's entry. */
@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
	private final Phone phone = new Phone(false);

	@Before
	public void setUp() {
		Helpers.standIn();
	}

	@Test
	public void entryShowsTheCachedAdvertsThenHomeAndDownloadsTheTickedApp() {
		// a first start finds nothing cached: home at once, the adverts kept and cached meanwhile
		phone.start(MainActivity.class);
		assertTrue(phone.waitUntil(() -> phone.top() instanceof HomeActivity, 10));
		// This loader reads the Config.TMPDIRNAME cache, so it can see whether the first two
		// advert images are stored there.
		AsyncImageLoader cache = new AsyncImageLoader(Phone.app(), true, Config.TMPDIRNAME, false);
		assertTrue(phone.waitUntil(() -> {
			List<AdvertModel> kept = IAdvert.getAllShowAdvert(Phone.app());
			return kept != null && cache.get(kept.get(0).getImgUrl()) != null && cache.get(kept.get(1).getImgUrl()) != null;
		}, 10));
		assertEquals(3, IAdvert.getAllShowAdvert(Phone.app()).size());
		phone.start(MainActivity.class);
		assertTrue(phone.waitUntil(() -> phone.top() instanceof AdvertActivity, 10));
		assertEquals(8, phone.top().getIntent().getIntExtra("showSec", 0));
		assertNotNull(((ImageView) phone.find("bundle_ad_index")).getDrawable());
		CheckBox install = (CheckBox) phone.find("bundle_ad_download_check");
		assertTrue(install.isShown());
		phone.tap("bundle_ad_download_check");
		// The tick marks the first kept advert for download straight away, before home opens.
		assertTrue(IAdvert.getAllShowAdvert(Phone.app()).get(0).isdownload());
		// Home must follow on its own after the tick, since no further tap is made.
		assertTrue(phone.waitUntil(() -> phone.top() instanceof HomeActivity, 15));
		NotificationManager notifications = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The download ends as ad_img_apk/advert_1.apk under the external files folder, together
		// with exactly one notification.
		File apk = new File(Phone.app().getExternalFilesDir(null), "ad_img_apk/advert_1.apk");
		assertTrue(phone.waitUntil(apk::exists, 10));
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void withoutShowableAdvertsTheTargetOpensAtOnce() {
		// With showSec 0 and HomeActivity as the target, the top activity is checked straight
		// after the start, with no wait.
		phone.start(new Intent(Phone.app(), AdvertActivity.class).putExtra("showSec", 0)
				.putExtra("mainActivityClass", HomeActivity.class).putExtra("bundleKey", "portal_bundle"));
		assertTrue(phone.top() instanceof HomeActivity);
	}
}
