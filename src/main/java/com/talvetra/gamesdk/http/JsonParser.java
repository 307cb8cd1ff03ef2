/*
 * Copies player JSON into MDKUser beans. json2Persional fills the shared fields through json2User,
 * then adds profile version, VIP level and user type. Only "userid" is read with getString, so a
 * row lacking it throws JSONException; every other field takes an opt default.
 */
package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.util.MDKVipType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the API server's player objects into beans.
 */
public class JsonParser {

	/**
	 * "userid" is required; the other fields fall back to empty values.
	 */
	public static void json2User(JSONObject json, MDKUser user) throws JSONException {
		user.setUserId(json.getString("userid"));
		user.setName(json.optString("name"));
		// This runs after setName, so a missing display_name falls back to the name just set.
		user.setDisplayName(json.optString("display_name", user.getName()));
		user.setSign(json.optString("sign"));
		user.setCity(json.optString("city"));
		user.setConstellation(MDKConstellationType.fromFlag(json.optInt("constellation")));
		user.setSexType(MDKSexType.fromFlag(json.optString("sex")));
		user.setAge(json.optInt("age"));
		user.setSmallPhotoUrls(strings(json.optJSONArray("photos")));
		user.setLargePhotoUrls(strings(json.optJSONArray("large_photos")));
		// The same "vip" number is a yes/no flag here (above 0) and a level in json2Persional.
		user.setMomoVip(json.optInt("vip") > 0);
		user.setDistance(json.optString("distance"));
		user.setScore(json.optString("score"));
		user.setAuthorized(json.optBoolean("is_friend"));
	}

	public static void json2Persional(JSONObject json, MDKPersional persional) throws JSONException {
		json2User(json, persional);
		persional.setProfileVersion(json.optInt("profile_version"));
		persional.setMomoVipLevel(MDKVipType.fromLevel(json.optInt("vip")));
		// Any type other than "quick", including a missing one, gives a normal user.
		persional.setUserType("quick".equals(json.optString("type")) ? MDKUserType.MDKUserTypeQuickLogin : MDKUserType.MDKUserTypeNormal);
	}

	private static String[] strings(JSONArray array) {
		// A missing photo array becomes an empty array rather than null.
		if (array == null) {
			return new String[0];
		}
		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = array.optString(i);
		}
		return result;
	}
}
