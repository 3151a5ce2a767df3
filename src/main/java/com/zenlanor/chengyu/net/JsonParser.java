/*
 * Turns the question bank JSON response into a GuessNetCustomPass holding one ChengyuItem per
 * entry in the data array.
 */
package com.zenlanor.chengyu.net;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.GuessNetCustomPass;
import com.zenlanor.chengyu.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * A question bank answer: {success, data: [{id, image, answer, grade, user: {username,
	 * nickname, image_url}}]}. The answer is both the item's result and its name.
	 */
	public static GuessNetCustomPass parserGuessNetCustomPass(JSONObject response) throws JSONException {
		GuessNetCustomPass pass = new GuessNetCustomPass();
		// A null response or a missing or false success flag gives a pass marked unsuccessful
		// whose item list is never set.
		pass.setSuccess(response != null && response.optBoolean("success"));
		if (!pass.isSuccess()) {
			return pass;
		}
		List<ChengyuItem> items = new ArrayList<ChengyuItem>();
		// getJSONArray throws JSONException when data is missing, as getInt and getString do for a
		// missing id or answer, so one bad entry fails the whole parse.
		JSONArray data = response.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject json = data.getJSONObject(i);
			ChengyuItem item = new ChengyuItem();
			item.setId(json.getInt("id"));
			item.setResult(json.getString("answer"));
			item.setName(json.getString("answer"));
			// A missing image leaves the photo URL null, and a missing grade reads as 0.
			item.setPhotoUrl(json.optString("image", null));
			item.setGrade(json.optInt("grade"));
			JSONObject drawer = json.optJSONObject("user");
			// An entry without a user object leaves the item's user unset.
			if (drawer != null) {
				User user = new User();
				user.setUsername(drawer.optString("username", null));
				user.setNickname(drawer.optString("nickname", null));
				user.setImage_url(drawer.optString("image_url", null));
				item.setUser(user);
			}
			items.add(item);
		}
		pass.setChengyuItems(items);
		return pass;
	}
}
