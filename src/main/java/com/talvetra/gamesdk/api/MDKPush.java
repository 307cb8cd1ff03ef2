/*
 * startPush sends the device id to the push register path on a new thread, with the player's
 * token; a failure is only logged, so the caller never hears of it.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.utils.DeviceIdUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the logged-in player's device for the SDK's push messages.
 */
public class MDKPush extends BaseAPI {
	private static final MDKPush INSTANCE = new MDKPush();

	public static MDKPush defaultMDKPush() {
		return INSTANCE;
	}

	public void startPush(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// Read on the worker thread, just before the request.
				params.put("uid", new DeviceIdUtils(context).getDeviceIdSP());
				try {
					doPostWithToken(GAMEAPIURL + "/2/push/register", params);
				} catch (MDKException e) {
					log.e(e);
				}
			}
		}).start();
	}
}
