/*
 * Holds a user's name, picture address, username and an integer type, as plain fields behind
 * getters and setters. Being Serializable lets save write the whole object into preferences
 * through PreferenceUtils.putObject.
 */
package com.zenlanor.chengyu;

import android.content.SharedPreferences;

import com.zenlanor.sdk.preference.PreferenceUtils;

import java.io.Serializable;

/**
 * A signed-in user (type 1 Sina, 2 QZone) or a puzzle's drawer (username).
 */
public class User implements Serializable {
	/**
	 * A fixed version id keeps copies already stored by save readable after compatible changes to
	 * the fields.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The one preference key every user is stored under, so each save replaces the one stored
	 * before.
	 */
	public static final String SAVE_KEY = "user";
	private String nickname;
	private String image_url;
	private String username;
	private int type;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns what PreferenceUtils.putObject reports, so false means the user was not written.
	 */
	public boolean save(SharedPreferences sp) {
		return PreferenceUtils.putObject(sp, SAVE_KEY, this);
	}

	@Override
	public String toString() {
		// Null fields print as the text "null".
		return "User[nickname=" + nickname + ", image_url=" + image_url + ", username=" + username + ", type=" + type + "]";
	}
}
