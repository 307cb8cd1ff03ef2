package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.utils.StringUtils;

/**
 * Chooses the API base: the default host, or the one the system property mdk.api.host names.
 */
public class RefereeService {
	static final String DEFAULT_API_HOST = "https://game-api.talvetra.com";
	private static final RefereeService INSTANCE = new RefereeService();

	public static RefereeService getInstance() {
		return INSTANCE;
	}

	public void initApiHosts() {
		String host = System.getProperty("mdk.api.host");
		DomainHolder.domain = StringUtils.isEmpty(host) ? DEFAULT_API_HOST : host;
		BaseAPI.GAMEAPIURL = DomainHolder.domain;
	}

	/**
	 * Back in the foreground: asks the server again which domain to use.
	 */
	public void checkReflush() {
		if (SDKKit.defaultkit().getContext() == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new LoginHttpManager().debugDomain();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
