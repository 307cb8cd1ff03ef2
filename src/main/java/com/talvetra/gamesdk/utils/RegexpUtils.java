package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.regex.Pattern;

/**
 * Which third-party payments the game ships: the manifest meta-data "payments" lists their names,
 * separated by commas.
 */
public class RegexpUtils {

	public static boolean regexPayment(Context context, String name) {
		try {
			String payments = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("payments");
			return payments != null && Pattern.compile("(^|,)\\s*" + Pattern.quote(name) + "\\s*(,|$)").matcher(payments).find();
		} catch (Exception e) {
			return false;
		}
	}
}
