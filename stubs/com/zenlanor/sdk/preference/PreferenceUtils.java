/*
 * Stand-in for the maker's SDK (com.zenlanor.sdk), written for this project from its callers:
 * strings and serialized objects kept in SharedPreferences.
 */
package com.zenlanor.sdk.preference;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PreferenceUtils {

	public static String getString(SharedPreferences sp, String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static boolean putString(SharedPreferences sp, String key, String value) {
		return sp.edit().putString(key, value).commit();
	}

	/**
	 * Serializes the object into the preferences. False when it cannot be serialized or written.
	 */
	public static boolean putObject(SharedPreferences sp, String key, Object object) {
		String text = serialize(object);
		return text != null && sp.edit().putString(key, text).commit();
	}

	/**
	 * The object saved under key, or defValue when there is none or it cannot be read.
	 */
	public static Object getObject(SharedPreferences sp, String key, Object defValue) {
		String text = sp.getString(key, null);
		if (text == null) {
			return defValue;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * True when the object serializes to exactly what is saved under key.
	 */
	public static boolean isObjectEqual(SharedPreferences sp, String key, Object object) {
		String text = serialize(object);
		return text != null && text.equals(sp.getString(key, null));
	}

	private static String serialize(Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		}
	}
}
