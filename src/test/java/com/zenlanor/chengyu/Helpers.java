package com.zenlanor.chengyu;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import static org.robolectric.Shadows.shadowOf;

import host.Phone;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * What the tests share: the stand-in server (started once per JVM, outside Robolectric's
 * sandbox) and the app's preferences and network.
 */
public final class Helpers {

	private static Class<?> server() throws ReflectiveOperationException {
		return Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader());
	}

	public static void standIn() {
		try {
			server().getMethod("ensureStarted").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the stand-in's live clock to that many seconds after the server's start. */
	public static void liveClockAt(long secondsAfterStart) {
		try {
			server().getMethod("setLiveClock", long.class).invoke(null, secondsAfterStart);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes the stand-in fail every request (503) while down. */
	public static void serverDown(boolean down) {
		try {
			server().getMethod("setDown", boolean.class).invoke(null, down);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** How many requests to the path the stand-in refused while down. */
	public static int refused(String path) {
		try {
			return (Integer) server().getMethod("refused", String.class).invoke(null, path);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Phone.app());
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** A GET to the stand-in with the given consumer key. */
	public static JSONObject get(String path, String consumerKey) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://chengyu.example" + path).openConnection();
		conn.setRequestProperty("consumer_key", consumerKey);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return new JSONObject(out.toString("UTF-8"));
	}

	/** A private field of the app's object, for what its screens do not show. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) {
		try {
			java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Loads the level data from the assets as the start screen does. */
	public static void loadLevels(Phone phone) {
		com.zenlanor.chengyu.manager.ZipDataManger data = new com.zenlanor.chengyu.manager.ZipDataManger(Phone.app());
		new com.zenlanor.chengyu.manager.AsyncNativeDataTask(Phone.app()).loadNativeData(prefs());
		if (!phone.waitUntil(() -> data.getSaveUnzipDataFromPreference(prefs()) != null
				&& data.getSaveUnzipRandomDataFromPreference(prefs()) != null, 10)) {
			throw new AssertionError("level data not loaded");
		}
	}

	/** Taps the answer grid's candidates that spell text, one by one, as a player would. */
	public static void spell(Phone phone, com.zenlanor.chengyu.activity.AnswerMainActivity2 game, String text) {
		// the grid must show this subject's candidates first
		android.widget.GridView grid = (android.widget.GridView) phone.find("answer_main_all_result");
		phone.waitUntil(() -> {
			try {
				java.util.List<GuessCharacter> candidates = field(game, "mCurrentCharacterData");
				boolean shown = candidates != null && !candidates.isEmpty() && grid.getAdapter().getCount() == candidates.size();
				for (int i = 0; shown && i < candidates.size(); i++) {
					shown = grid.getAdapter().getItem(i) == candidates.get(i);
				}
				return shown;
			} catch (RuntimeException filling) {
				return false;
			}
		}, 10);
		for (char c : text.toCharArray()) {
			java.util.List<GuessCharacter> candidates = field(game, "mCurrentCharacterData");
			for (int i = 0; i < candidates.size(); i++) {
				if (candidates.get(i).isShow() && candidates.get(i).getCharacter().equals(String.valueOf(c))) {
					phone.tapItem("answer_main_all_result", i);
					phone.pass(0.4, false);
					break;
				}
			}
		}
	}

	/** The subject the game shows now. */
	public static ChengyuItem subject(com.zenlanor.chengyu.activity.AnswerMainActivity2 game) {
		return field(game, "mCurrentChengyuItem");
	}
}
