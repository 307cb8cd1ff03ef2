/*
 * STAND-IN for the China Telecom egame pay SDK's EgamePay (no registry serves the SDK). Payment is
 * not rebuilt: pay answers through the listener at once, failed (-1 not initialized, -2 not paid)
 * unless init ran and a test has set EgamePay.paid.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EgamePay {
	/** Set by a test's own call to have the next payments succeed. */
	public static boolean paid = false;
	private static boolean initialized = false;

	public static void init(Context context) {
		initialized = true;
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		if (!initialized) {
			listener.payFailed(params, -1);
		} else if (paid) {
			listener.paySuccess(params);
		} else {
			listener.payFailed(params, -2);
		}
	}
}
