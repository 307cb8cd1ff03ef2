/*
 * Part of the API server stand-in: login, notices, tokens, binding, the app's debug domain (its
 * entry's "debug_domain", none: "") and the SDK's own reports.
 * Web-login codes and bindings are kept in the seed object ("codes": code -> user id, "bindings":
 * guest id -> account id). The web login pages are other programs: issueCode does what their
 * form does (a code for a player on the app's redirect URL), and /2/auth/quick_code serves it.
 */
package standin;

import standin.ApiServer.ApiError;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthRoutes {
	private static final String[] PROFILE_KEYS = {"userid", "name", "sign", "city", "constellation", "sex", "age", "photos", "large_photos", "vip", "profile_version", "type"};

	static void register(ApiServer api) {
		api.route("/2/notice/index", r -> {
			app(api, r.param("appid"));
			JSONArray notices = api.seed.getJSONArray("notices");
			for (int i = 0; i < notices.length(); i++) {
				JSONObject notice = notices.getJSONObject(i);
				if (notice.getString("appid").equals(r.param("appid"))) {
					return new JSONObject().put("notice_content", notice.getString("notice_content")).put("notice_type", notice.getInt("notice_type"));
				}
			}
			return new JSONObject().put("notice_content", "").put("notice_type", 0);
		});
		api.route("/2/auth/quick_code", r -> new JSONObject().put("url", issueCode(api, r.param("appid"), r.param("userid"))));
		api.route("/2/auth/access_token", r -> {
			JSONObject app = app(api, r.param("appid"));
			if (!app.getString("secret").equals(r.param("app_secret")) || !app.getString("redirect_uri").equals(r.param("redirect_uri"))) {
				throw new ApiError(30006, "权限验证失败");
			}
			Object userId = map(api, "codes").remove(r.param("code"));
			if (userId == null) {
				throw new ApiError(30003, "授权失败");
			}
			return new JSONObject().put("token", api.issueToken((String) userId));
		});
		api.route("/2/auth/verify", r -> {
			JSONObject account = account(api, r.user());
			account.put("vtoken", "vt" + Long.toHexString(Double.doubleToLongBits(Math.random())));
			return profile(account).put("vtoken", account.getString("vtoken"));
		});
		api.route("/2/auth/unauth", r -> {
			api.tokens.remove(r.param("token"));
			return null;
		});
		api.route("/2/bind", r -> {
			JSONObject account = r.user();
			String guestId = api.tokens.get(r.param("fast_token"));
			if (guestId == null) {
				throw new ApiError(30001, "token无效");
			}
			JSONObject bindings = map(api, "bindings");
			if (!"quick".equals(api.user(guestId).getString("type")) || bindings.has(guestId)) {
				throw new ApiError(30020, "该游客账号已被绑定");
			}
			for (Iterator<String> guests = bindings.keys(); guests.hasNext();) {
				if (bindings.getString(guests.next()).equals(account.getString("userid"))) {
					throw new ApiError(30008, "陌陌账号已绑定，请更换陌陌账号");
				}
			}
			bindings.put(guestId, account.getString("userid"));
			return new JSONObject().put("profile", profile(account));
		});
		api.route("/2/debug/domain", r -> new JSONObject().put("domain", app(api, r.param("appid")).optString("debug_domain")));
		api.route("/2/statis/log", r -> null);
		for (String path : new String[] {"/2/dc/fake_verify", "/2/log", "/2/heartbeat"}) {
			api.route(path, r -> {
				r.user();
				return null;
			});
		}
		api.route("/2/location/update", r -> {
			r.user().put("lat", Double.parseDouble(r.param("lat"))).put("lng", Double.parseDouble(r.param("lng")));
			return null;
		});
		api.route("/2/push/register", r -> {
			r.user().put("push_uid", r.param("uid"));
			return null;
		});
	}

	/**
	 * The web login page's answer: the app's redirect URL with a new code for the player (a new
	 * guest when userId is empty).
	 */
	public static String issueCode(ApiServer api, String appid, String userId) throws ApiError, JSONException {
		JSONObject app = app(api, appid);
		synchronized (api) {
			if (userId.isEmpty()) {
				JSONArray users = api.seed.getJSONArray("users");
				userId = String.valueOf(30001 + users.length());
				users.put(new JSONObject().put("userid", userId).put("name", "Guest " + userId).put("sex", "").put("type", "quick"));
			}
			api.user(userId);
			String code = "c" + Long.toHexString(Double.doubleToLongBits(Math.random()));
			map(api, "codes").put(code, userId);
			return app.getString("redirect_uri") + "?code=" + code;
		}
	}

	private static JSONObject app(ApiServer api, String appid) throws ApiError, JSONException {
		JSONArray apps = api.seed.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("appid").equals(appid)) {
				return apps.getJSONObject(i);
			}
		}
		throw new ApiError(30101, "客户端参数设置错误");
	}

	private static JSONObject map(ApiServer api, String name) throws JSONException {
		if (!api.seed.has(name)) {
			api.seed.put(name, new JSONObject());
		}
		return api.seed.getJSONObject(name);
	}

	/** A bound guest logs in as the account it is bound to. */
	private static JSONObject account(ApiServer api, JSONObject user) throws ApiError, JSONException {
		JSONObject bindings = map(api, "bindings");
		return bindings.has(user.getString("userid")) ? api.user(bindings.getString(user.getString("userid"))) : user;
	}

	private static JSONObject profile(JSONObject user) throws JSONException {
		return new JSONObject(user, PROFILE_KEYS);
	}
}
