/*
 * Keeps event records in the event table and supplies static helpers for MD5 hex digests,
 * connectivity checks, timestamps in seconds and form-encoded HTTP posts. Each instance method
 * opens the writable database itself and closes it before returning, so callers hold no handle
 * between calls. Rows are read oldest first by their autoincrement id but deleted by matching
 * every text column, which lets CYAgent fetch a batch, upload it and then remove it.
 */
package com.zenlanor.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class EventStore {

	private EventDbHelper dbHelper;

	public EventStore(Context context) {
		this.dbHelper = new EventDbHelper(context);
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the string's default-charset bytes, or an
	 * empty string if hashing throws.
	 */
	static String md5(String input) {
		String output = "";
		try {
			MessageDigest digester = MessageDigest.getInstance("md5");
			digester.update(input.getBytes());

			byte[] messageDigest = digester.digest();
			StringBuilder md5str = new StringBuilder();
			for (byte b : messageDigest) {
				// Masking with 0xFF maps a negative byte into 0..255, e.g. -1 becomes ff and not a
				// sign-extended value.
				md5str.append(String.format("%02x", b & 0x0FF));
			}
			return md5str.toString();
		} catch (Exception e) {

		}
		return output;
	}

	/**
	 * True as soon as any network reports CONNECTED; a missing service or network list gives
	 * false.
	 */
	static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The body is the form field content= holding the URL-encoded Base64 of the text. Only HTTP
	 * 200 counts as success. Any exception, including the 3 s connect and 5 s read timeouts, gives
	 * false.
	 */
	protected static boolean postContent(String url, String content) {
		boolean result = false;
		HttpPost post = new HttpPost(url);
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 3000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpClient plainClient = new DefaultHttpClient(params);

			StringEntity stringEntity = new StringEntity("content="
					+ URLEncoder.encode(Base64.encodeToString(content.getBytes(), Base64.DEFAULT), "UTF-8"),
					"UTF-8");
			stringEntity
					.setContentType("application/x-www-form-urlencoded");
			post.setEntity(stringEntity);
			HttpResponse response = plainClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			plainClient.getConnectionManager().shutdown();
			if (statusCode == HttpStatus.SC_OK) {
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Unix time in whole seconds as text, the unit that every eventtime and the session timeout
	 * use.
	 */
	static String currentTimestamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * Builds and sends the same request as postContent, with the same timeouts, encoding and rule
	 * that only 200 counts as success.
	 */
	protected static boolean postContentAgain(String url, String content) {
		boolean result = false;
		HttpPost post = new HttpPost(url);
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 3000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpClient plainClient = new DefaultHttpClient(params);

			StringEntity stringEntity = new StringEntity("content="
					+ URLEncoder.encode(Base64.encodeToString(content.getBytes(), Base64.DEFAULT), "UTF-8"),
					"UTF-8");
			stringEntity
					.setContentType("application/x-www-form-urlencoded");
			post.setEntity(stringEntity);
			HttpResponse response = plainClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			plainClient.getConnectionManager().shutdown();
			if (statusCode == HttpStatus.SC_OK) {
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Counts by loading every row into a cursor; the database is closed afterwards, so the next
	 * call reopens it.
	 */
	final int countEvents() {
		int count = 0;
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query("event", null, null, null, null, null,
				null);

		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
			database.close();
		} else {
			database.close();
		}

		return count;
	}

	/**
	 * Returns up to count rows, lowest eventid first; an empty table gives an empty list, and null
	 * comes only when the query returns no cursor.
	 */
	final ArrayList<EventRecord> fetchEvents(int count) {
		ArrayList<EventRecord> eventList = null;
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query("event", null, null, null, null, null,
				"eventid asc", String.valueOf(count));

		if (cursor != null) {
			eventList = new ArrayList<EventRecord>();
			while (cursor.moveToNext()) {
				EventRecord event = new EventRecord();
				event.setId(cursor.getInt(0));
				event.setEventType(cursor.getString(1));
				event.setIsFirst(cursor.getString(2));
				event.setEventTime(cursor.getString(3));
				event.setDuration(cursor.getString(4));
				event.setDefineId(cursor.getString(5));
				event.setActivityId(cursor.getString(6));
				event.setSessionId(cursor.getString(7));
				eventList.add(event);
			}
			cursor.close();
			database.close();
		} else {
			database.close();
		}

		return eventList;
	}

	/**
	 * Returns true for a null or empty list; otherwise it stops at the first failed insert and
	 * returns false, and rows inserted before that stay, since no transaction wraps them.
	 */
	final boolean insertEvents(ArrayList<EventRecord> events) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		boolean isOk = true;
		if ((events != null) && (events.size() > 0)) {
			for (EventRecord event : events) {
				ContentValues values = new ContentValues();
				values.put("currevent", event.getEventType());
				values.put("isfirst", event.getIsFirst());
				values.put("eventtime", event.getEventTime());
				values.put("duration", event.getDuration());
				values.put("defineid", event.getDefineId());
				values.put("activityid", event.getActivityId());
				values.put("sessionid", event.getSessionId());
				long rowId = database.insert("event", null, values);
				if (rowId == -1) {
					database.close();
					return false;
				}
			}
		}

		database.close();
		return isOk;
	}

	/**
	 * Matches all seven value columns, not the id, so every stored row equal to an event is
	 * removed, and success means the total removed equals the list size; an empty list removes
	 * nothing and returns true because 0 equals its size.
	 */
	final boolean deleteEvents(ArrayList<EventRecord> events) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		boolean deleteOK = false;
		int updateCount = 0;

		if ((events != null) && (events.size() > 0)) {
			for (EventRecord event : events) {
				String whereClause = "currevent = ? and isfirst = ? and eventtime = ? and duration = ? and defineid = ? and activityid = ? and sessionid = ?";
				updateCount += database.delete("event", whereClause,
						new String[] { event.getEventType(),
								event.getIsFirst(), event.getEventTime(),
								event.getDuration(), event.getDefineId(),
								event.getActivityId(), event.getSessionId() });
			}
		}

		if (updateCount == events.size()) {
			Logger2.logDebug("clear data success");
			deleteOK = true;
		} else {
			Logger2.logDebug("clear data failed");
		}

		database.close();
		return deleteOK;
	}

}
