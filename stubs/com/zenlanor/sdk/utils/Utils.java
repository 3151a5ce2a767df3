/*
 * Stand-in for the maker's SDK (com.zenlanor.sdk), written for this project from its callers:
 * string checks.
 */
package com.zenlanor.sdk.utils;

public class Utils {

	/**
	 * True for null or a string of only white space.
	 */
	public static boolean isStringEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True when every string has text; false as soon as one is empty.
	 */
	public static boolean isStringsEmpty(String... strs) {
		if (strs == null) {
			return false;
		}
		for (String str : strs) {
			if (isStringEmpty(str)) {
				return false;
			}
		}
		return true;
	}
}
