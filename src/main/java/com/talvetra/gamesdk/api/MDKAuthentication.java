package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.talvetra.gamesdk.util.MDKUserType;

/**
 * The game's registration (app key, redirect URL, scheme, and the app secret from the manifest's
 * "mdk_app_secret" meta-data) and the player's stored authorization.
 */
public class MDKAuthentication {
	private static final String PREFS = "mdk_auth";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_TYPE = "type";
	private static final String KEY_TOKEN_QUICK = "token_quick";
	private static final String KEY_AUTH_TIME = "auth_time";
	private static final MDKAuthentication INSTANCE = new MDKAuthentication();

	private String appKey = "";
	private String redirectUrl = "";
	private String scheme = "";
	private Context context;

	public static MDKAuthentication defaultAuthentication() {
		return INSTANCE;
	}

	public void register(String appid, String redirectUrl, String scheme, Context context) {
		this.appKey = appid;
		this.redirectUrl = redirectUrl;
		this.scheme = scheme;
		this.context = context;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getScheme() {
		return scheme;
	}

	public String getAppSecret() {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("mdk_app_secret");
		} catch (Exception e) {
			return "";
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private String read(String key) {
		return context == null ? "" : prefs().getString(key, "");
	}

	/**
	 * @param type "quick" for a quick-login (guest) token, "commom" for one from the client app
	 */
	public void setAuthToken(String token, String type) {
		prefs().edit().putString(KEY_TOKEN, token).putString(KEY_TYPE, type).commit();
	}

	public String getAuthToken() {
		return read(KEY_TOKEN);
	}

	public String getType() {
		return read(KEY_TYPE);
	}

	public boolean isAuthorized() {
		return getAuthToken().length() > 0;
	}

	public MDKUserType getUserType() {
		return "quick".equals(getType()) ? MDKUserType.MDKUserTypeQuickLogin : MDKUserType.MDKUserTypeNormal;
	}

	public void setAuthTokenQuick(String token) {
		prefs().edit().putString(KEY_TOKEN_QUICK, token).commit();
	}

	public String getAuthTokenQuick() {
		return read(KEY_TOKEN_QUICK);
	}

	public void setAuthTime(String seconds) {
		prefs().edit().putString(KEY_AUTH_TIME, seconds).commit();
	}

	/**
	 * Logs the player out here; the guest account's quick token is kept for the next login.
	 */
	public void clearAuth() {
		if (context != null) {
			prefs().edit().remove(KEY_TOKEN).remove(KEY_TYPE).commit();
		}
	}

	/**
	 * Forgets the guest account too.
	 */
	public void clearToken() {
		if (context != null) {
			prefs().edit().remove(KEY_TOKEN_QUICK).remove(KEY_AUTH_TIME).commit();
		}
	}

	/**
	 * Drops the login pages' cookies.
	 */
	public void clearTokenCache() {
		if (context != null) {
			SDKKit.defaultkit().clearCookies(context);
		}
	}
}
