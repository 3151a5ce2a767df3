/*
 * Supplies the upload endpoint as uploadUrl, taken from defaultUrl.
 */
package com.zenlanor.statistics;

final class UrlConfig {
	private static String defaultUrl = "http://stats.example/pd?appkey=APP_KEY";
	final static String uploadUrl = UrlConfig.defaultUrl;
}
