/*
 * Reports the device location on a schedule. startAutoLoc replaces any running timer with a daemon
 * Timer that fires at once and then every ten minutes. Each round it reads the first last-known
 * fix among the enabled providers and posts its latitude and longitude with the player's token. A
 * missing fix or missing permission skips that round, and a failed post is logged. The singleton
 * uses whichever context was last passed to defaultLocationManager.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;
import android.location.Location;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * While the player is logged in, sends the device's last known location to the server every few
 * minutes (for nearby players and area ranks).
 */
public class LocationManager extends BaseAPI {
	private static final long PERIOD = 10 * 60 * 1000;
	private static LocationManager instance = null;
	private Context context;
	private Timer timer = null;

	public static synchronized LocationManager defaultLocationManager(Context context) {
		if (instance == null) {
			instance = new LocationManager();
		}
		instance.context = context;
		return instance;
	}

	public synchronized void startAutoLoc() {
		stopAutoLoc();
		timer = new Timer("mdk-location", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Location location = lastKnownLocation();
				// No fix this round, so nothing is posted until the next period.
				if (location == null) {
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("lat", String.valueOf(location.getLatitude()));
				params.put("lng", String.valueOf(location.getLongitude()));
				try {
					doPostWithToken(GAMEAPIURL + "/2/location/update", params);
				} catch (MDKException e) {
					log.e(e);
				}
			}
		}, 0, PERIOD);
	}

	public synchronized void stopAutoLoc() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private Location lastKnownLocation() {
		android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Providers are tried in the order getProviders returns them, and the first one with a
			// cached fix wins, whatever its age or accuracy.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			log.i("no location permission");
		}
		return null;
	}
}
