/*
 * Stand-in for the maker's SDK (com.zenlanor.sdk), written for this project from its callers:
 * receives an HTTP answer as JSON. AsyncHttpClient calls it on the main thread.
 */
package com.zenlanor.sdk.network.synchttp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHttpResponseHandler {

	public void onSuccess(int statusCode, JSONObject response) {
	}

	public void onSuccess(int statusCode, JSONArray response) {
	}

	public void onFailure(Throwable e, JSONObject errorResponse) {
	}

	public void onFailure(Throwable e, JSONArray errorResponse) {
	}

	/**
	 * A failed request or an answer that is not JSON. The body, when it parses, goes on to
	 * onFailure; otherwise onFailure gets a null JSONObject.
	 */
	protected void handleFailureMessage(Throwable e, String responseBody) {
		Object body = parse(responseBody);
		if (body instanceof JSONArray) {
			onFailure(e, (JSONArray) body);
		} else {
			onFailure(e, body instanceof JSONObject ? (JSONObject) body : null);
		}
	}

	void sendResponse(int statusCode, String body, Throwable error) {
		if (error == null && statusCode / 100 != 2) {
			error = new java.io.IOException("HTTP " + statusCode);
		}
		Object json = error == null ? parse(body) : null;
		if (json instanceof JSONObject) {
			onSuccess(statusCode, (JSONObject) json);
		} else if (json instanceof JSONArray) {
			onSuccess(statusCode, (JSONArray) json);
		} else {
			handleFailureMessage(error != null ? error : new java.io.IOException("not JSON"), body);
		}
	}

	private static Object parse(String body) {
		if (body == null) {
			return null;
		}
		try {
			Object value = new JSONTokener(body).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray ? value : null;
		} catch (Exception e) {
			return null;
		}
	}
}
