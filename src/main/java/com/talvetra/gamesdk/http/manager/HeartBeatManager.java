/*
 * Keeps one daemon Timer that posts an empty token request to /2/heartbeat at once and then every
 * five minutes. startHeartBeat cancels any earlier timer first, so repeated starts never stack. A
 * failed post is logged and the schedule carries on.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * While the player is logged in, tells the server every few minutes that the game is still running.
 */
public class HeartBeatManager extends BaseAPI {
	/**
	 * 5 * 60 * 1000 = 300000 ms between beats.
	 */
	private static final long PERIOD = 5 * 60 * 1000;
	private static final HeartBeatManager INSTANCE = new HeartBeatManager();
	private Timer timer = null;

	public static HeartBeatManager defaultHeartBeatManager() {
		return INSTANCE;
	}

	public synchronized void startHeartBeat() {
		stopHeartBeat();
		timer = new Timer("mdk-heartbeat", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					doPostWithToken(GAMEAPIURL + "/2/heartbeat", new HashMap<String, String>());
				} catch (MDKException e) {
					log.e(e);
				}
			}
		}, 0, PERIOD);
	}

	public synchronized void stopHeartBeat() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
