package com.talvetra.gamesdk.http;

import android.content.Context;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.DeviceIdUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports one step of a login or pay flow to the statistics endpoint, in the background.
 */
public class StatisticsLogHttpManager extends BaseAPI {

	/**
	 * @param withToken whether the player's token is sent too (once logged in)
	 * @param type the flow ("1" login, "6" pay)
	 * @param step the step within it
	 */
	public void uploadStatisLog(Context context, boolean withToken, String type, String step) {
		uploadStatisLog(context, withToken, type, step, "");
	}

	public void uploadStatisLog(final Context context, final boolean withToken, String type, String step, String tag) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("step", step);
		params.put("tag", tag);
		params.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					params.put("uid", new DeviceIdUtils(context).getDeviceIdSP());
					if (withToken) {
						doPostWithToken(GAMEAPIURL + "/2/statis/log", params);
					} else {
						doPost(GAMEAPIURL + "/2/statis/log", params);
					}
				} catch (MDKException e) {
					log.e(e);
				}
			}
		}).start();
	}
}
