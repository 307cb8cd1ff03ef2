package com.talvetra.gamesdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ApiServer;
import standin.GameHost;

/**
 * The rules the login jobs rest on: error codes of BaseAPI, the debug domain, the device-id file's
 * format.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Test
	public void serverAndNetworkFailuresBecomeMdkCodes() throws Exception {
		ApiServer api = ApiServer.start();
		String url = api.url();
		try {
			// The /2/log route looks up the token's user, so the unknown token gets ec 30001 from
			// Request.user, and BaseAPI reports it unchanged.
			assertEquals(30001, failure(url + "/2/log"));
			assertEquals(40107, failure(url + "/2/no_such_path"));
		} finally {
			api.stop();
		}
		// After stop, the same URL refuses the connection, which gives 40106.
		assertEquals(40106, failure(url + "/2/log"));
	}

	/** The server's debug domain, when it names one, is the base of the later requests. */
	@Test
	public void debugDomainMovesLaterRequests() throws Exception {
		GameHost host = GameHost.start();
		ApiServer debug = ApiServer.start();
		try {
			// The seed's first app is edited in place, and the /2/debug/domain route reads its
			// debug_domain on every request.
			host.api.seed.getJSONArray("apps").getJSONObject(0).put("debug_domain", debug.url());
			new LoginHttpManager().debugDomain();
			assertEquals(debug.url(), BaseAPI.GAMEAPIURL);
		} finally {
			debug.stop();
			host.stop();
		}
	}

	@Test
	public void deviceIdFileHoldsTwoHexDigitsPerCharacter() {
		String id = UUID.randomUUID().toString();
		String file = Utils.L1Encrypt(id, 19);
		// A UUID string has 36 characters, so two hex digits each gives 72.
		assertEquals(72, file.length());
		assertEquals("52", Utils.L1Encrypt("A", 19));
		assertEquals(id, Utils.L1Decrypt(file, 19));
		// Input that is not in the encoded form comes back unchanged.
		assertEquals(id, Utils.L1Decrypt(id, 19));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceIdUtils ids = new DeviceIdUtils(RuntimeEnvironment.getApplication());
		assertEquals(ids.getDeviceIdSP(), ids.getDeviceIdFile());
	}

	private static int failure(String url) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", "token-unknown");
		try {
			new BaseAPI().doPost(url, params);
		} catch (MDKException e) {
			return e.getErrorCode();
		}
		// fail throws, so this return only satisfies the compiler.
		fail("no failure from " + url);
		return 0;
	}
}
