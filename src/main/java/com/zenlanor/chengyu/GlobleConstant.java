package com.zenlanor.chengyu;

public class GlobleConstant {
	/**
	 * This install's consumer key, set by WelcomeActivity from Utils.getConsumerKey.
	 */
	public static String CONSUMER_KEY = "";
}
