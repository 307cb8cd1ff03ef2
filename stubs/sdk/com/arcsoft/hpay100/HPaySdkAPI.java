/*
 * STAND-IN for the HPay (youyifu) SDK's HPaySdkAPI (no registry serves the SDK). Payment is not
 * rebuilt: startHPaySdk answers through the callback at once, failed (status 2, not queried) unless
 * initHPaySdk ran and a test has set HPaySdkAPI.paid (status 1).
 */
package com.arcsoft.hpay100;

import android.app.Activity;
import android.content.Context;

public class HPaySdkAPI {
	/** Set by a test's own call to have the next payments succeed. */
	public static boolean paid = false;
	private static boolean initialized = false;

	public static void initHPaySdk(Context context) {
		initialized = true;
	}

	public static void unInitHPaySdk(Context context) {
		initialized = false;
	}

	public static void setLogDebug(boolean debug) {
	}

	public static void startHPaySdk(Activity activity, int payType, String tradeNo, String appId, int fee, String productName,
			String notifyUrl, int orientation, HPaySdkCallback callback) {
		if (!initialized) {
			callback.payResult(new HPaySdkResult(2, "支付未初始化"));
		} else if (paid) {
			callback.payResult(new HPaySdkResult(1, ""));
		} else {
			callback.payResult(new HPaySdkResult(2, "未支付"));
		}
	}
}
