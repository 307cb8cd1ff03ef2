/*
 * Part of the API server stand-in: friends, nearby players, profiles, ranks and shares. Every
 * answer is computed from the seed data (users with scores per score type, lat/lng and city;
 * friend pairs; unions) and the request. Player rows carry the distance from the caller, the
 * score of the asked score type and whether the row is the caller's friend.
 */
package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SocialRoutes {
	private static final String[] PROFILE_KEYS = {"userid", "name", "sign", "city", "constellation", "sex", "age", "photos", "large_photos", "vip"};
	/** Players within this many metres are "nearby" for the nearby rank. */
	private static final double NEARBY_RANK_METRES = 50000;

	static void register(ApiServer api) {
		api.route("/2/friend/list", r -> {
			JSONObject caller = r.user();
			return list(rows(api, caller, friends(api, caller), null));
		});
		api.route("/2/user/nearby", r -> {
			JSONObject caller = r.user();
			List<JSONObject> near = new ArrayList<>();
			for (JSONObject user : users(api)) {
				if (user != caller && metres(caller, user) >= 0 && (r.param("sex").isEmpty() || r.param("sex").equals(user.optString("sex")))) {
					near.add(user);
				}
			}
			near.sort(Comparator.comparingDouble(u -> metres(caller, u)));
			int from = Math.min(number(r, "index"), near.size());
			return list(rows(api, caller, near.subList(from, Math.min(near.size(), from + number(r, "count"))), null));
		});
		api.route("/2/user/profile", r -> new JSONObject().put("profile", row(api, r.user(), api.user(r.param("userid")), null)));
		api.route("/2/rank/friend", r -> {
			JSONObject caller = r.user();
			List<JSONObject> players = friends(api, caller);
			players.add(caller);
			return rank(api, r, caller, players);
		});
		api.route("/2/rank/world", r -> rank(api, r, r.user(), users(api)));
		api.route("/2/rank/area", r -> {
			JSONObject caller = r.user();
			List<JSONObject> players = new ArrayList<>();
			for (JSONObject user : users(api)) {
				if (!caller.optString("city").isEmpty() && caller.optString("city").equals(user.optString("city"))) {
					players.add(user);
				}
			}
			return rank(api, r, caller, players);
		});
		api.route("/2/rank/nearby", r -> {
			JSONObject caller = r.user();
			List<JSONObject> players = new ArrayList<>();
			for (JSONObject user : users(api)) {
				double metres = metres(caller, user);
				if (metres >= 0 && metres <= NEARBY_RANK_METRES) {
					players.add(user);
				}
			}
			return rank(api, r, caller, players);
		});
		api.route("/2/rank/union", r -> {
			r.user();
			String scoreType = r.param("score_type");
			JSONArray unions = api.seed.optJSONArray("unions");
			List<JSONObject> rows = new ArrayList<>();
			for (int i = 0; unions != null && i < unions.length(); i++) {
				JSONObject union = unions.getJSONObject(i);
				long score = 0;
				if ("1".equals(r.param("type"))) {
					score = union.getJSONObject("week").optLong(scoreType);
				} else {
					JSONArray members = union.getJSONArray("members");
					for (int m = 0; m < members.length(); m++) {
						score += api.user(members.getString(m)).getJSONObject("scores").optLong(scoreType);
					}
				}
				rows.add(new JSONObject().put("unionid", union.getString("unionid")).put("name", union.optString("name")).put("score", score));
			}
			rows.sort(Comparator.comparingLong((JSONObject u) -> u.optLong("score")).reversed());
			return list(rows.subList(0, Math.min(rows.size(), number(r, "count"))));
		});
		api.route("/2/rank/user_scores", r -> {
			r.user();
			JSONObject scores = api.user(r.param("userid")).getJSONObject("scores");
			JSONObject asked = new JSONObject();
			for (String type : r.param("types").split(",")) {
				if (scores.has(type)) {
					asked.put(type, scores.getInt(type));
				}
			}
			return new JSONObject().put("scores", asked);
		});
		api.route("/2/friend/apply", r -> {
			JSONObject caller = r.user();
			JSONObject target = api.user(r.param("userid"));
			record(api, "friend_requests", new JSONObject().put("from", caller.getString("userid")).put("to", target.getString("userid")).put("msg", r.param("msg")));
			return null;
		});
		api.route("/2/share/friend", r -> {
			JSONObject caller = r.user();
			JSONObject target = api.user(r.param("userid"));
			record(api, "shares", share(r).put("from", caller.getString("userid")).put("to", target.getString("userid")));
			return null;
		});
		api.route("/2/share/feed", r -> {
			JSONObject caller = r.user();
			byte[] image;
			try {
				image = Base64.getDecoder().decode(r.param("image"));
			} catch (IllegalArgumentException e) {
				image = new byte[0];
			}
			if (image.length == 0) {
				throw new ApiServer.ApiError(30101, "图片无效");
			}
			record(api, "feed", share(r).put("from", caller.getString("userid")).put("image", Base64.getEncoder().encodeToString(image)));
			return null;
		});
	}

	/** Players who have a score of the asked type, highest first, at most "count" of them. */
	private static JSONObject rank(ApiServer api, ApiServer.Request r, JSONObject caller, List<JSONObject> players) throws ApiServer.ApiError, JSONException {
		String scoreType = r.param("score_type");
		List<JSONObject> ranked = new ArrayList<>();
		for (JSONObject user : players) {
			if (user.getJSONObject("scores").has(scoreType)) {
				ranked.add(user);
			}
		}
		ranked.sort(Comparator.comparingLong((JSONObject u) -> u.optJSONObject("scores").optLong(scoreType)).reversed());
		return list(rows(api, caller, ranked.subList(0, Math.min(ranked.size(), number(r, "count"))), scoreType));
	}

	private static List<JSONObject> rows(ApiServer api, JSONObject caller, List<JSONObject> users, String scoreType) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject user : users) {
			rows.add(row(api, caller, user, scoreType));
		}
		return rows;
	}

	/** A player as the caller sees it. */
	private static JSONObject row(ApiServer api, JSONObject caller, JSONObject user, String scoreType) throws JSONException {
		JSONObject row = new JSONObject();
		for (String key : PROFILE_KEYS) {
			row.put(key, user.opt(key));
		}
		double metres = metres(caller, user);
		row.put("distance", metres < 0 ? "" : String.valueOf(Math.round(metres)));
		row.put("score", scoreType == null ? "" : String.valueOf(user.getJSONObject("scores").optLong(scoreType)));
		row.put("is_friend", isFriend(api, caller.getString("userid"), user.getString("userid")));
		return row;
	}

	private static JSONObject list(List<JSONObject> rows) throws JSONException {
		return new JSONObject().put("list", new JSONArray(rows));
	}

	private static List<JSONObject> users(ApiServer api) throws JSONException {
		List<JSONObject> users = new ArrayList<>();
		JSONArray all = api.seed.getJSONArray("users");
		for (int i = 0; i < all.length(); i++) {
			users.add(all.getJSONObject(i));
		}
		return users;
	}

	private static List<JSONObject> friends(ApiServer api, JSONObject caller) throws ApiServer.ApiError, JSONException {
		List<JSONObject> friends = new ArrayList<>();
		String me = caller.getString("userid");
		JSONArray pairs = api.seed.getJSONArray("friends");
		for (int i = 0; i < pairs.length(); i++) {
			JSONArray pair = pairs.getJSONArray(i);
			if (pair.getString(0).equals(me)) {
				friends.add(api.user(pair.getString(1)));
			} else if (pair.getString(1).equals(me)) {
				friends.add(api.user(pair.getString(0)));
			}
		}
		return friends;
	}

	private static boolean isFriend(ApiServer api, String a, String b) throws JSONException {
		JSONArray pairs = api.seed.getJSONArray("friends");
		for (int i = 0; i < pairs.length(); i++) {
			JSONArray pair = pairs.getJSONArray(i);
			if (pair.getString(0).equals(a) && pair.getString(1).equals(b) || pair.getString(0).equals(b) && pair.getString(1).equals(a)) {
				return true;
			}
		}
		return false;
	}

	/** Great-circle distance in metres, or -1 when either player has no location. */
	private static double metres(JSONObject a, JSONObject b) {
		if (!a.has("lat") || !b.has("lat")) {
			return -1;
		}
		double lat1 = Math.toRadians(a.optDouble("lat")), lat2 = Math.toRadians(b.optDouble("lat"));
		double dLng = Math.toRadians(b.optDouble("lng") - a.optDouble("lng"));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static int number(ApiServer.Request r, String name) throws ApiServer.ApiError {
		try {
			return Math.max(0, Integer.parseInt(r.param(name)));
		} catch (NumberFormatException e) {
			throw new ApiServer.ApiError(30101, "参数错误: " + name);
		}
	}

	private static JSONObject share(ApiServer.Request r) throws JSONException {
		return new JSONObject().put("msg", r.param("msg")).put("scheme", r.param("scheme")).put("callback_id", r.param("callback_id")).put("summary", r.param("summary"));
	}

	/** Appends an entry to a list kept in the server state (the seed object), for reading back. */
	private static void record(ApiServer api, String name, JSONObject entry) throws JSONException {
		if (!api.seed.has(name)) {
			api.seed.put(name, new JSONArray());
		}
		api.seed.getJSONArray(name).put(entry);
	}
}
