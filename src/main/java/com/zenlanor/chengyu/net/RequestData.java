/*
 * An ordered set of query parameters that NetTask turns into a query string.
 */
package com.zenlanor.chengyu.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters of a NetTask request.
 */
public class RequestData {
	/**
	 * Insertion order sets the query order, and putting a key again replaces its value but keeps
	 * its first place.
	 */
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void putParam(String key, String value) {
		mParams.put(key, value);
	}

	public Map<String, String> getParams() {
		return mParams;
	}
}
