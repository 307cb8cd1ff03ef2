package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKError;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * What trade requests tell the server about the app and the phone: the digest of the app's
 * signing certificate, and the SIM card's operator.
 */
class RequestSigner {

	/**
	 * @return the MD5 of the app's first signing certificate in hex, "" when it has none
	 */
	static String getSignature() throws MDKException {
		Context context = SDKKit.defaultkit().getContext();
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new MDKException(MDKError.CLIENT_OTHER, "获取签名失败", e);
		}
	}

	/**
	 * @return 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 no or another SIM card
	 */
	static int getOperatorType(Context context) {
		String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		if (Arrays.asList("46000", "46002", "46007", "46008").contains(operator)) {
			return 1;
		} else if (Arrays.asList("46001", "46006", "46009").contains(operator)) {
			return 2;
		} else if (Arrays.asList("46003", "46005", "46011").contains(operator)) {
			return 3;
		}
		return 0;
	}
}
