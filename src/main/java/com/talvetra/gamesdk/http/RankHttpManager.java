/*
 * Fetches rank data with the player's token. The four player rank methods share rankParams and
 * userList, which post to a path under GAMEAPIURL and read data.list from the answer. users then
 * turns each row into an MDKUser. Union ranks and per-player scores parse their own shapes. Each
 * JSONException here becomes an MDKException with CLIENT_JSONFORMAT through the Throwable
 * constructor, while server and network errors come through from doPostWithToken unchanged. The
 * calls block, so they belong off the main thread.
 */
package com.talvetra.gamesdk.http;

import android.content.Context;

import com.talvetra.gamesdk.bean.MDKUnion;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKUnionRankTypeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rank requests of MDKRank, run on the calling (background) thread. Player lists come back
 * ordered by score, at most count rows.
 */
public class RankHttpManager extends BaseAPI {

	public List<MDKUser> getNearbyRankList(int scoreType, boolean needLoc, int count, Context context) throws MDKException {
		log.i("获取附近排行榜");
		return userList("/2/rank/nearby", rankParams(scoreType, count, needLoc));
	}

	public List<MDKUser> getAreaRankList(int scoreType, boolean needLoc, int count, Context context) throws MDKException {
		log.i("获取同城排行榜");
		return userList("/2/rank/area", rankParams(scoreType, count, needLoc));
	}

	/**
	 * Friend and world ranks always send need_loc as "0".
	 */
	public List<MDKUser> getFriendRankList(int scoreType, int count) throws MDKException {
		log.i("获取好友排行榜");
		return userList("/2/rank/friend", rankParams(scoreType, count, false));
	}

	public List<MDKUser> getWorldRankList(int scoreType, int count) throws MDKException {
		log.i("获取世界排行榜");
		return userList("/2/rank/world", rankParams(scoreType, count, false));
	}

	public List<MDKUnion> getRankUnionList(int score, int count, MDKUnionRankTypeType type) throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("score_type", String.valueOf(score));
		params.put("count", String.valueOf(count));
		params.put("type", String.valueOf(type.getFlag()));
		try {
			// Each union row needs "unionid", or the whole call fails; name and score default to
			// empty strings.
			JSONArray rows = data(doPostWithToken(GAMEAPIURL + "/2/rank/union", params)).getJSONArray("list");
			List<MDKUnion> unions = new ArrayList<MDKUnion>();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				MDKUnion union = new MDKUnion();
				union.setUnionId(row.getString("unionid"));
				union.setName(row.optString("name"));
				union.setScore(row.optString("score"));
				unions.add(union);
			}
			return unions;
		} catch (JSONException e) {
			throw new MDKException(e);
		}
	}

	/**
	 * The player's score on each of the given rank types, keyed by rank type.
	 */
	public Map<String, Integer> getScoreListWithUserID(String userId, String[] types) throws MDKException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		// Types are sent comma-joined, e.g. {"a","b"} becomes "a,b"; a null array sends an empty
		// string.
		params.put("types", types == null ? "" : join(types));
		try {
			JSONObject scores = data(doPostWithToken(GAMEAPIURL + "/2/rank/user_scores", params)).getJSONObject("scores");
			Map<String, Integer> result = new HashMap<String, Integer>();
			Iterator<String> keys = scores.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// getInt throws on a non-numeric score, which fails the whole call instead of
				// skipping that entry.
				result.put(key, scores.getInt(key));
			}
			return result;
		} catch (JSONException e) {
			throw new MDKException(e);
		}
	}

	private static Map<String, String> rankParams(int scoreType, int count, boolean needLoc) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("score_type", String.valueOf(scoreType));
		params.put("count", String.valueOf(count));
		// need_loc is sent as "1" or "0", not as true/false.
		params.put("need_loc", needLoc ? "1" : "0");
		return params;
	}

	private List<MDKUser> userList(String path, Map<String, String> params) throws MDKException {
		try {
			return users(data(doPostWithToken(GAMEAPIURL + path, params)).getJSONArray("list"));
		} catch (JSONException e) {
			throw new MDKException(e);
		}
	}

	/** The "data" object of a server answer. */
	static JSONObject data(String answer) throws JSONException {
		// The answer is parsed a second time; doPost already checked ec, so only the data object
		// is read here.
		return new JSONObject(answer).getJSONObject("data");
	}

	/** Player rows in server order. */
	public static List<MDKUser> users(JSONArray rows) throws JSONException {
		List<MDKUser> users = new ArrayList<MDKUser>();
		for (int i = 0; i < rows.length(); i++) {
			MDKUser user = new MDKUser();
			JsonParser.json2User(rows.getJSONObject(i), user);
			users.add(user);
		}
		return users;
	}

	private static String join(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			// The check is on the builder's length, so an empty leading part adds no comma:
			// {"","b"} gives "b" and an empty array gives "".
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
