/*
 * Builds the string maps the game server's requests carry. The headers always hold the install's
 * consumer key. Each parameter builder passes alternating key and value arguments through one
 * helper that turns every value into text. The upload builder first encodes the bitmap as PNG and
 * then Base64.
 */
package com.zenlanor.chengyu.net;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zenlanor.chengyu.GlobleConstant;
import com.zenlanor.chengyu.User;
import com.zenlanor.sdk.preference.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Headers and parameters of the game server's requests.
 */
public class ParamUtils {
	/**
	 * Where Utils.getConsumerKey keeps this install's key.
	 */
	public static final String CONSUMER_KEY_PREF = "cusumer_key";
	/**
	 * The fixed count asked of the question bank on each request.
	 */
	private static final int QUESTION_BANK_LIMIT = 6;

	/**
	 * Every request names this install by its consumer key.
	 */
	public static Map<String, String> getRequestHeaders(SharedPreferences sp) {
		Map<String, String> headers = new HashMap<String, String>();
		// Falls back to GlobleConstant.CONSUMER_KEY when no key has been stored under
		// CONSUMER_KEY_PREF yet.
		headers.put("consumer_key", PreferenceUtils.getString(sp, CONSUMER_KEY_PREF, GlobleConstant.CONSUMER_KEY));
		return headers;
	}

	private static Map<String, String> params(Object... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		// Arguments are read in pairs, so an odd final argument is dropped; a repeated key keeps
		// its last value. For example, ("id", 7, "answer", "x") gives id=7 and answer=x.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			// String.valueOf turns a null value into the text "null", and turns numbers into their
			// decimal text.
			params.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
		}
		return params;
	}

	public static Map<String, String> getQuestionBankParams() {
		return params("limit", QUESTION_BANK_LIMIT);
	}

	public static Map<String, String> getSupportParams(int id) {
		return params("id", id);
	}

	public static Map<String, String> getReportParams(int id) {
		return params("id", id);
	}

	public static Map<String, String> getPostLoaclGradeParams(int integral) {
		return params("integral", integral);
	}

	public static Map<String, String> getPostNetGradeParams(int id, String answer) {
		return params("id", id, "answer", answer);
	}

	public static Map<String, String> bindParams(User user) {
		// The int type is sent as text, for example 2 becomes "2".
		return params("nickname", user.getNickname(), "image_url", user.getImage_url(), "type", user.getType());
	}

	public static Map<String, String> subjectParams(int limit) {
		return params("limit", limit);
	}

	/**
	 * The drawing goes as Base64 of its PNG bytes.
	 */
	public static Map<String, String> upLoadImageParams(Bitmap bitmap, String subject) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value does not shrink the image.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// NO_WRAP keeps the Base64 text on one line with no line breaks.
		return params("subject", subject, "image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
	}

	public static Map<String, String> getNetLivePuzzleParams(int programId, int puzzleId) {
		return params("program_id", programId, "puzzle_id", puzzleId);
	}

	public static Map<String, String> getPostNetLiveAnswerParams(int puzzleId, String answer) {
		return params("puzzle_id", puzzleId, "answer", answer);
	}

	public static Map<String, String> getNextProgramParams(int programId) {
		return params("program_id", programId);
	}
}
