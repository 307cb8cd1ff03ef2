/*
 * A process-wide helper that keeps one Context and an optional GameServer, and answers device, app
 * and network questions from them. getUserAgentStr gathers most of these answers into one JSON
 * string: versions, market source, two device ids, model, detailed network type and the game
 * server value. setContext must run before the instance methods that read context. Most of those
 * methods return null or -1 when the context is missing, but isNetworkAvailable dereferences it
 * directly. The static helpers take their own Context or go through defaultkit.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talvetra.gamesdk.utils.DeviceIdUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKKit {

	/**
	 * Null until setGameServer is called; getUserAgentStr checks it on every call.
	 */
	private GameServer gameServer = null;
	private Context context = null;
	
	private SDKKit() {
	}

	/**
	 * Holder idiom: INSTANCE is built when defaultkit first touches this class, and JVM class
	 * initialization makes sure it is created once, even across threads.
	 */
	private static class SingletonHolder {
		private static final SDKKit INSTANCE = new SDKKit();
	}

	public static SDKKit defaultkit() {
		return SingletonHolder.INSTANCE;
	}

	void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	public SharedPreferences getPreference(String name, int mode) {
		return context != null ? context.getSharedPreferences(name, mode) : null;
	}

	/**
	 * Checks every network the system reports, not just the active one, and returns true as soon
	 * as one is CONNECTED.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取UserAgent字符串
	 */
	public String getUserAgentStr() {

		DeviceIdUtils id = new DeviceIdUtils(context);
		JSONObject ua = new JSONObject();

		try {
			ua.put("sversion", VersionInfo.MDKVersionCode);
			ua.put("gversion", getGameVersion());
			ua.put("client", "android");
			ua.put("rom", Build.VERSION.SDK_INT);
			ua.put("market", getMarketSource());
			ua.put("uid", id.getDeviceIdSP());
			ua.put("kid", id.getDeviceIdFile());
			ua.put("model", Build.MODEL);
			// org.json drops a key whose value is null, so network is absent when offline or on a
			// type that is neither Wi-Fi nor mobile, and market is absent when context is null.
			ua.put("network", SDKKit.defaultkit().getNetworkTypeDetail());
			// There are three outcomes for gameserver: with no GameServer registered it is "1", a
			// registered one returning null gives an empty string, and otherwise its value is
			// sent.
			if (getGameServer() != null) {
				String server = getGameServer().gameServer();
				if (server != null) {
					ua.put("gameserver", server);
				}else{
					ua.put("gameserver", "");
				}

			}else{
				ua.put("gameserver", "1");
			}
		} catch (JSONException e) {
			// On a JSON error the keys added so far are kept, and the partial object is still
			// returned.
			e.printStackTrace();
		}
		return ua.toString();
	}

	/**
	 * 手机上客户端的版本号
	 */
	int getMomoVersionCode() {
		// Stays -1 when the package named by VersionInfo.MomoPackageName is not installed.
		int version = -1;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(VersionInfo.MomoPackageName, 0);
			version = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * 游戏版本号
	 */
	public int getGameVersion() {
		// Stays -1 when context is null or the lookup fails; getGameVersionName returns null in
		// the same cases.
		int version = -1;

		if (context != null) {
			try {
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = pinfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// should not happen!
			}
		}

		return version;
	}

	/**
	 * 游戏版本号名
	 */
	public String getGameVersionName() {
		String versionName = null;

		if (context != null) {
			try {
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionName = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// should not happen!
			}
		}

		return versionName;
	}

	/**
	 * 打包MF来源渠道
	 */
	public String getMarketSource() {
		String marketSource = null;

		if (context == null) {
			marketSource = null;
		} else {
			try {
				// A missing market value gives "". If the app has no meta-data at all, metaData is
				// null and the resulting NullPointerException is caught, which also gives "". Only
				// a null context yields null.
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				marketSource = ai.metaData.getString("market");
				if (marketSource == null) {
					marketSource = "";
				}
			} catch (Exception e) {
				marketSource = "";
			}
		}

		return marketSource;
	}

	/**
	 * 获取当前app packagename
	 */

	public String getPackageName() {
		return context == null ? null : context.getPackageName();
	}

	/**
	 * 是否是wifi网络
	 * 
	 * @return
	 */
	public static boolean isWifi() {
		// Also false when offline, since getNetworkType then returns null.
		return "wifi".equals(SDKKit.defaultkit().getNetworkType());
	}

	/**
	 * 判断App是否在前台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) {
		if (context != null) {
			ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			String packageName = context.getApplicationContext().getPackageName();
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			if (appProcesses == null)
				return false;
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// Only the process named exactly after the package counts, so a secondary process
				// such as package:remote does not match; its importance must also be
				// IMPORTANCE_FOREGROUND.
				if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取屏幕宽
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getWidth(Activity context) {
		// The deprecated Display getters are used, hence the SuppressWarnings; the Activity must
		// be non-null, and the same holds for getHeight.
		Display mDisplay = context.getWindowManager().getDefaultDisplay();
		return mDisplay.getWidth();
	}

	/**
	 * 获取屏幕高
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getHeight(Activity context) {
		Display mDisplay = context.getWindowManager().getDefaultDisplay();
		return mDisplay.getHeight();
	}

	/**
	 * 设置game server callback
	 * 
	 * @param gameServer
	 */
	void setGameServer(GameServer gameServer) {
		this.gameServer = gameServer;
	}

	/**
	 * 获取game server callback
	 * 
	 * @return
	 */
	GameServer getGameServer() {
		return this.gameServer;
	}

	/**
	 * 清除WebView Cookies
	 * 
	 * @param context
	 */
	public void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// Removes every WebView cookie of the app, not only those of one site.
		cookieManager.removeAllCookie();
	}
	
	/**
	 * Gives the coarse type: "wifi", "mobile", or null when there is no active network or it is
	 * another type such as Ethernet.
	 */
	String getNetworkType() {
		String type = null;
		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
					type = "wifi";
				}else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
					type = "mobile";
				}
			}
		}
		return type;
	}
	
	String getNetworkTypeDetail() {
		String type = null;
		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
					type = "wifi";
				}else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
					// Mobile networks are refined by subtype; for example, an LTE subtype becomes
					// "4g" through networkTypeName.
					type = networkTypeName(activeNetInfo.getSubtype());
				}
			}
		}
		return type;
	}

	private static String networkTypeName(int type) {
		String typeName;
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			typeName = "2g";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			typeName = "3g";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			typeName = "4g";
			break;
		default:
			// Any subtype not listed, including newer radio types, lands here as "unknown".
			typeName = "unknown";
		}
		return typeName;
	}
}
