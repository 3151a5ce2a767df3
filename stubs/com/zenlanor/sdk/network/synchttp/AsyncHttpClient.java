/*
 * Stand-in for the maker's SDK (com.zenlanor.sdk), written for this project from its callers:
 * sends a request off the UI thread and hands the answer to the handler on the main thread.
 */
package com.zenlanor.sdk.network.synchttp;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpClient {

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public void get(String url, Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		String query = encode(params);
		send("GET", query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, headers, null, handler);
	}

	public void post(String url, Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		send("POST", url, headers, encode(params), handler);
	}

	private void send(final String method, final String url, final Map<String, String> headers, final String body,
			final JsonHttpResponseHandler handler) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String text = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(15000);
					if (headers != null) {
						for (Map.Entry<String, String> header : headers.entrySet()) {
							conn.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					text = in == null ? null : read(in);
					conn.disconnect();
				} catch (Exception e) {
					error = e;
				}
				final int statusCode = status;
				final String responseBody = text;
				final Throwable failure = error;
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.sendResponse(statusCode, responseBody, failure);
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}
}
