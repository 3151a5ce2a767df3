package com.zenlanor.fz.bundle.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlanor.fz.bundle.api.model.AdvertModel;
import com.zenlanor.sdk.preference.PreferenceUtils;

import java.util.ArrayList;

/**
 * The adverts kept from the ad service, with the player's "install" ticks.
 */
public class IAdvert {
	private static final String PREFS = "fz_bundle";
	private static final String ADVERTS_KEY = "adverts";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Every kept advert, or null when none were fetched yet.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<AdvertModel> getAllShowAdvert(Context context) {
		return (ArrayList<AdvertModel>) PreferenceUtils.getObject(prefs(context), ADVERTS_KEY, null);
	}

	/**
	 * Keeps a newly fetched list; an advert kept before keeps its tick.
	 */
	public static boolean saveAdverts(Context context, ArrayList<AdvertModel> adverts) {
		ArrayList<AdvertModel> old = getAllShowAdvert(context);
		if (old != null) {
			for (AdvertModel advert : adverts) {
				for (AdvertModel kept : old) {
					if (kept.getId() == advert.getId()) {
						advert.setIsdownload(kept.isdownload());
					}
				}
			}
		}
		return PreferenceUtils.putObject(prefs(context), ADVERTS_KEY, adverts);
	}

	/**
	 * Saves the advert's tick into the kept list.
	 */
	public static boolean modifyIdentity(Context context, AdvertModel advert) {
		ArrayList<AdvertModel> adverts = getAllShowAdvert(context);
		if (adverts == null) {
			return false;
		}
		for (AdvertModel kept : adverts) {
			if (kept.getId() == advert.getId()) {
				kept.setIsdownload(advert.isdownload());
			}
		}
		return PreferenceUtils.putObject(prefs(context), ADVERTS_KEY, adverts);
	}
}
