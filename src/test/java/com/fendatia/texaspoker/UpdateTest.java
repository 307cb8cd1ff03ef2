/*
 * Checks the update flow when a system property publishes a version newer than the app. The check
 * made at start holds its answer until the login dialog has loaded, then shows a single dialog
 * whose OK starts the download. A forced update downloads straight away and reports its start,
 * progress and end to the engine. AlertMessage's static fields outlive a test, so setUp resets
 * them before each start.
 */
package com.fendatia.texaspoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorviria.AlertMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.EngineShadow;
import standin.GameHost;

/** App update with a newer version published. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private GameHost host;

	@Before
	public void setUp() throws Exception {
		// The property must be set before GameHost.start, because start runs the check.
		System.setProperty("umeng.latest.version", "1.3.0");
		AlertMessage.s_UpdateResponse = null;
		AlertMessage.s_bLoginDlgLoaded = false;
		host = GameHost.start();
	}

	@After
	public void tearDown() {
		System.clearProperty("umeng.latest.version");
		host.stop();
	}

	/** The start's answer waits for the login dialog (114), then shows once; OK downloads. */
	@Test
	public void updateDialogWaitsForLoginDialogAndShowsOnce() {
		// Nothing is shown at start because the login-dialog flag is false, yet the answer is
		// already stored for later.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(AlertMessage.s_UpdateResponse);

		AlertMessage.s_bLoginDlgLoaded = true;
		AlertMessage.onSendMessage(AlertMessage.MSG_CHECK_UMENG_UPDATED);
		// The dialog is shown through the main looper, so the looper is idled before looking for
		// it.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Showing the dialog clears the flag, so the repeated message below finds no loaded login
		// dialog and opens no second dialog.
		assertFalse(AlertMessage.s_bLoginDlgLoaded);
		AlertMessage.onSendMessage(AlertMessage.MSG_CHECK_UMENG_UPDATED);
		ShadowLooper.idleMainLooper();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(EngineShadow.await("UpdateEnd"));
	}

	/** 123 downloads at once; start, progress and end reach the engine in order. */
	@Test
	public void forcedUpdateReportsDownload() {
		AlertMessage.onSendMessage(AlertMessage.MSG_UMENG_FORCE_UPDATE);
		assertNotNull(EngineShadow.await("UpdateEnd"));
		List<String> order = new ArrayList<>();
		// Holds the list's lock during the loop so that no call is added while it is read. Each
		// name starting with "Updat" is kept once, in the order it first appears.
		synchronized (EngineShadow.calls) {
			for (EngineShadow.Call call : EngineShadow.calls) {
				if (call.name.startsWith("Updat") && !order.contains(call.name)) {
					order.add(call.name);
				}
			}
		}
		assertEquals(Arrays.asList("UpdateStart", "Updating", "UpdateEnd"), order);
		List<EngineShadow.Call> updating = EngineShadow.named("Updating");
		// The last progress report carries 100.
		assertEquals(100, updating.get(updating.size() - 1).args[0]);
	}
}
