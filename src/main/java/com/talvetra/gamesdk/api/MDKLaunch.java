package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.activity.MDKPersionalCenterActivity;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKUserType;

/**
 * Intents for the SDK's screens and the client app's forum.
 */
public class MDKLaunch {

	/**
	 * @throws MDKSupportException without a client app that supports the SDK
	 * @throws MDKException 40213 for a quick-login (guest) account
	 */
	public Intent getMomobaActivityIntent(Context context) throws MDKException {
		if (!MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
			throw new MDKSupportException();
		}
		if (MDKMomo.defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {
			throw new MDKException(MDKError.CLIENT_GUEST_USER, MDKError.EMSG_GUEST_MSG_MOMOBA);
		}
		Intent intent = new Intent("com.talvetra.momo.action.MOMOBA");
		intent.setPackage(VersionInfo.MomoPackageName);
		intent.putExtra("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		return intent;
	}

	public Intent getPersionalCenterActivityIntet(Context context) {
		return new Intent(context, MDKPersionalCenterActivity.class);
	}
}
