package com.zenlanor.fz.bundle.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenlanor.fz.bundle.activity.AdvertActivity;
import com.zenlanor.fz.bundle.api.IAdvert;
import com.zenlanor.fz.bundle.api.model.AdvertModel;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The advert flow in front of a target screen: at once, show the kept showable adverts whose image
 * is cached in AdvertActivity, which opens the target, or open the target when none can show; the
 * starting screen is closed. Meanwhile fetch and keep the ad service's list and cache its images
 * for the next start.
 */
public class BundleUtil {
	public static final String BUNDLE_KEY = "portal_bundle";

	private Context mContext;
	private Class<?> mTargetClass;
	private Bundle mBundle;
	private String mDirName;
	private volatile boolean mDestroyed = false;

	public BundleUtil(Context context, Class<?> targetClass) {
		this(context, targetClass, new Bundle(), Config.TMPDIRNAME);
	}

	public BundleUtil(Context context, Class<?> targetClass, Bundle bundle, String dirName) {
		mContext = context;
		mTargetClass = targetClass;
		mBundle = bundle;
		mDirName = dirName;
	}

	public void startAdvertisement() {
		final AsyncImageLoader loader = new AsyncImageLoader(mContext, true, mDirName, false);
		int showSec = 0;
		ArrayList<AdvertModel> kept = IAdvert.getAllShowAdvert(mContext);
		if (kept != null) {
			for (AdvertModel advert : kept) {
				if (advert.isCanShow() && loader.get(advert.getImgUrl()) != null) {
					showSec += advert.getShowSec();
				}
			}
		}
		enter(showSec);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<AdvertModel> fetched = fetchAdverts();
				if (fetched != null) {
					IAdvert.saveAdverts(mContext, fetched);
					for (AdvertModel advert : fetched) {
						if (advert.isCanShow()) {
							loader.download(advert.getImgUrl());
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Keeps a later startAdvertisement from opening a screen.
	 */
	public void destoryAdvertisement() {
		mDestroyed = true;
	}

	private void enter(int showSec) {
		if (mDestroyed) {
			return;
		}
		Intent intent;
		if (showSec > 0) {
			intent = new Intent(mContext, AdvertActivity.class);
			intent.putExtra("showSec", showSec);
			intent.putExtra("mainActivityClass", mTargetClass);
			intent.putExtra("bundleKey", BUNDLE_KEY);
			intent.putExtra("bundleValue", mBundle);
		} else {
			intent = new Intent(mContext, mTargetClass);
			intent.putExtra(BUNDLE_KEY, mBundle);
		}
		if (mContext instanceof Activity) {
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	/**
	 * The ad service's list: {success, data: [{id, img_url, show_sec, can_show, app_url,
	 * app_name}]}; null when it cannot be had.
	 */
	private ArrayList<AdvertModel> fetchAdverts() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Config.ADVERT_LIST_URL).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			byte[] bytes = AsyncImageLoader.readAll(conn.getInputStream());
			conn.disconnect();
			JSONObject response = new JSONObject(new String(bytes, "UTF-8"));
			if (!response.optBoolean("success")) {
				return null;
			}
			JSONArray data = response.getJSONArray("data");
			ArrayList<AdvertModel> adverts = new ArrayList<AdvertModel>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);
				adverts.add(new AdvertModel(json.getInt("id"), json.getString("img_url"), json.optInt("show_sec", 3),
						json.optBoolean("can_show", true), json.optString("app_url", null), json.optString("app_name", "")));
			}
			return adverts;
		} catch (Exception e) {
			return null;
		}
	}
}
