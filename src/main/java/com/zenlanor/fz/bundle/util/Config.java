package com.zenlanor.fz.bundle.util;

public class Config {
	/**
	 * The folder, under the app's cache, where advert images are kept.
	 */
	public static final String TMPDIRNAME = "ad_img";
	/**
	 * Whether the apps of the adverts the player ticked are downloaded on leaving the adverts.
	 */
	public static boolean IS_DOWMLOAD_ADVERT_APP = true;
	/**
	 * The ad service's list of adverts.
	 */
	public static final String ADVERT_LIST_URL = "http://ad.example/advert/list";
}
