/*
 * Each ticked advert's app is downloaded on its own thread, with one notification per advert keyed
 * by the advert's id. startDownloadApp reads the kept adverts, creates the channel and the target
 * folder, and starts a thread for each advert that still needs its file. Each thread writes into a
 * ".part" file and renames it to "advert_<id>.apk" only once the stream ends. It calls
 * showNotification at 0%, after each rise of at least ten points, and at 100%, so every call
 * replaces that advert's previous notification.
 */
package com.zenlanor.fz.bundle.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.zenlanor.chengyu.R;
import com.zenlanor.fz.bundle.api.IAdvert;
import com.zenlanor.fz.bundle.api.model.AdvertModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the apps of the adverts the player ticked, each with a progress notification
 * (layout bundle_notify_content). While it runs the notification opens the app's main screen;
 * once done it opens the installer.
 */
public class BundleDownloadUtil {
	/**
	 * Used both to create the channel and to build each notification on Android O and later; the
	 * two must match or the notifications are not shown there.
	 */
	private static final String CHANNEL_ID = "fz_bundle_download";

	public static void startDownloadApp(final Context context, final Class<?> mainActivityClass) {
		ArrayList<AdvertModel> adverts = IAdvert.getAllShowAdvert(context);
		// With no kept list there is nothing to download, and no channel is created.
		if (adverts == null) {
			return;
		}
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "download", NotificationManager.IMPORTANCE_LOW));
		}
		File base = context.getExternalFilesDir(null);
		// getExternalFilesDir can return null when shared storage is unavailable, so the app's
		// internal files folder is used instead; both get the subfolder "ad_img_apk".
		final File dir = new File(base != null ? base : context.getFilesDir(), Config.TMPDIRNAME + "_apk");
		for (final AdvertModel advert : adverts) {
			final File apk = new File(dir, "advert_" + advert.getId() + ".apk");
			// An existing finished apk is skipped, so a completed download is never repeated; a
			// leftover ".part" file does not count and is overwritten.
			if (!advert.isdownload() || advert.getAppUrl() == null || apk.exists()) {
				continue;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					Intent open = new Intent(context, mainActivityClass);
					showNotification(context, manager, advert, 0, open);
					// Writing to the ".part" file means the final name exists only for a complete
					// download, which is what the exists check above relies on.
					File part = new File(dir, apk.getName() + ".part");
					try {
						dir.mkdirs();
						HttpURLConnection conn = (HttpURLConnection) new URL(advert.getAppUrl()).openConnection();
						// getContentLength gives -1 when the server sends no length; progress then
						// stays 0 until the final 100% notification.
						int length = conn.getContentLength();
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(part);
						byte[] buf = new byte[8192];
						long count = 0;
						int shown = 0;
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							count += n;
							// count is a long so that count * 100 cannot overflow. For example,
							// length 2,000,000 and count 450,000 give 22.
							int progress = length > 0 ? (int) (count * 100 / length) : 0;
							// This limits updates to rises of at least ten points: with shown at
							// 0, progress 22 posts and sets shown to 22, and the next post needs
							// 32 or more.
							if (progress >= shown + 10) {
								shown = progress;
								showNotification(context, manager, advert, progress, open);
							}
						}
						out.close();
						in.close();
						conn.disconnect();
						part.renameTo(apk);
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						showNotification(context, manager, advert, 100, install);
					} catch (Exception e) {
						// On any failure the partial file is removed and the notification with
						// this advert's id is taken down, so the next call starts the download
						// over.
						part.delete();
						manager.cancel(advert.getId());
					}
				}
			}).start();
		}
	}

	private static void showNotification(Context context, NotificationManager manager, AdvertModel advert, int progress, Intent intent) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.bundle_notify_content);
		views.setImageViewResource(R.id.bundle_notify_image, android.R.drawable.stat_sys_download);
		views.setTextViewText(R.id.bundle_notify_title, advert.getAppName());
		views.setTextViewText(R.id.bundle_notify_progress, progress + "%");
		views.setProgressBar(R.id.bundle_notify_progresbar, 100, progress, false);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The advert id as request code keeps each advert's PendingIntent apart.
		// FLAG_UPDATE_CURRENT lets the final call swap the open intent for the install intent
		// under the same id.
		PendingIntent pending = PendingIntent.getActivity(context, advert.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID)
				: new Notification.Builder(context);
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContent(views).setContentIntent(pending)
				.setOngoing(progress < 100).setAutoCancel(progress >= 100);
		manager.notify(advert.getId(), builder.build());
	}
}
