/*
 * Runs each GET on its own new thread and builds the query string from RequestData. It reads a 200
 * body as UTF-8 text and posts one callback back to the main thread through a shared Handler. The
 * status code chooses the callback, with -1 standing for any exception.
 */
package com.zenlanor.chengyu.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A GET whose text answer comes back to the listener on the UI thread: onSuccess for HTTP 200,
 * onFails for another status, onException when the request could not be made.
 */
public class NetTask {

	public interface NetListener {
		void onSuccess(String content);

		void onFails();

		void onException();
	}

	/**
	 * Bound to the main looper, so every listener call runs on the UI thread whichever thread made
	 * the request.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public void doGet(final String url, final RequestData data, final NetListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = null;
				// -1 is not a real HTTP status, so it marks a request that threw before or while
				// reading.
				int status = -1;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url + query(data)).openConnection();
					// Timeouts are in milliseconds: 10 seconds to connect and 15 to read.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(15000);
					status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						// Only a 200 response has its body read, and for other statuses the text
						// stays null.
						content = read(conn.getInputStream());
					}
					conn.disconnect();
				} catch (Exception e) {
					// Any failure, including one while reading the body of a 200, is reported as
					// an exception and not as a success.
					status = -1;
				}
				final int code = status;
				final String text = content;
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						// For example, 200 calls onSuccess with the body, 404 calls onFails, and a
						// timeout calls onException.
						if (code == HttpURLConnection.HTTP_OK) {
							listener.onSuccess(text);
						} else if (code == -1) {
							listener.onException();
						} else {
							listener.onFails();
						}
					}
				});
			}
		}).start();
	}

	private static String query(RequestData data) throws java.io.UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (data != null) {
			for (Map.Entry<String, String> param : data.getParams().entrySet()) {
				// The first pair starts with '?' and later ones with '&'; keys and values are
				// URL-encoded as UTF-8. For example, a=1 and b=x y give ?a=1&b=x+y.
				sb.append(sb.length() == 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Copies 4096 bytes at a time until read reports the end of the stream.
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
