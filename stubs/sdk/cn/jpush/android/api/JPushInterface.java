/*
 * STAND-IN for the JPush SDK's JPushInterface (no registry serves the SDK). The push service is not
 * rebuilt: init gives the install a registration id once and keeps it, and the alias and tags set
 * for this device are kept, all in the SharedPreferences file "jpush" (keys registration_id,
 * alias, tags).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains("registration_id")) {
			prefs.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "").substring(0, 20)).apply();
		}
	}

	/** The registration id, or "" before init. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registration_id", "");
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		prefs(context).edit().putString("alias", alias).putStringSet("tags", new HashSet<String>(tags)).apply();
	}
}
