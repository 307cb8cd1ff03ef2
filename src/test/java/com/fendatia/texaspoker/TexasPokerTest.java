/*
 * Starts the game under Robolectric through GameHost and checks what start wires up: the activity
 * as the shared context, the SDK's app id, the stored update answer, and the engine calls for app
 * version, device token and foreground changes. Each test owns one host, which tearDown stops, and
 * EngineShadow records the engine calls that the tests wait for and read.
 */
package com.fendatia.texaspoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import cn.jpush.android.api.JPushInterface;

import com.dorviria.AlertMessage;
import com.talvetra.gamesdk.api.MDKMomo;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EngineShadow;
import standin.GameHost;

@RunWith(RobolectricTestRunner.class)
public class TexasPokerTest {
	private GameHost host;

	@After
	public void tearDown() {
		System.clearProperty("umeng.latest.version");
		// host stays null if GameHost.start threw, so the stop is guarded.
		if (host != null) {
			host.stop();
		}
	}

	/** The started game answers the engine's requests, SDK registered, update checked. */
	@Test
	public void startWiresRequestsSdkAndUpdateCheck() throws Exception {
		// This is set before start so that the update check made at start reads it. The response
		// is cleared so the assertion below passes only if start filled it.
		System.setProperty("umeng.latest.version", "1.3.0");
		AlertMessage.s_UpdateResponse = null;
		host = GameHost.start();
		assertSame(host.activity, TexasPoker.getContext());
		assertEquals("texaspoker", MDKMomo.defaultMDKMomo().getAppid());
		assertEquals("1.3.0", AlertMessage.s_UpdateResponse.version);

		AlertMessage.onSendMessage(AlertMessage.MSG_READ_VERSION);
		assertEquals("1.2.0", EngineShadow.await("SetAppVersion").args[0]);
		AlertMessage.onSendMessage(AlertMessage.MSG_GET_DEVICE_TOKEN);
		// The engine must get the push library's own registration id, and it must not be empty.
		String id = JPushInterface.getRegistrationID(host.activity);
		assertFalse(id.isEmpty());
		assertEquals(id, EngineShadow.await("SetDeviceToken").args[0]);
	}

	/** Resume and pause reach the engine. */
	@Test
	public void foregroundChangesReachEngine() throws Exception {
		host = GameHost.start();
		assertEquals(true, EngineShadow.await("ApplicationActive").args[0]);
		host.controller.pause();
		// ApplicationActive can be reported more than once, so only the latest call is read after
		// the pause.
		List<EngineShadow.Call> active = EngineShadow.named("ApplicationActive");
		assertEquals(false, active.get(active.size() - 1).args[0]);
	}
}
