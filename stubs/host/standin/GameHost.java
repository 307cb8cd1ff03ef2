/*
 * STAND-IN host for runs and tests: starts the API server stand-in, launches TexasPoker the way
 * Android does (Robolectric), and plays the client app (package VersionInfo.MomoPackageName)
 * where a job hands over to it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.fendatia.texaspoker.TexasPoker;
import com.dorviria.AlertMessage;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public class GameHost {
	public final ApiServer api;
	public final ActivityController<TexasPoker> controller;
	public final TexasPoker activity;

	private GameHost(ApiServer api, ActivityController<TexasPoker> controller) {
		this.api = api;
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Starts the server stand-in, then the game as its launcher would. */
	public static GameHost start() throws Exception {
		synchronized (EngineShadow.calls) {
			EngineShadow.calls.clear();
		}
		ApiServer api = ApiServer.start();
		return new GameHost(api, Robolectric.buildActivity(TexasPoker.class).setup());
	}

	public void stop() {
		api.stop();
	}

	/** Runs the main looper until the condition holds or 10 s pass. */
	public static boolean until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Installs the client app with this versionCode in the package manager. */
	public void installClient(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.talvetra.momo";
		info.versionCode = versionCode;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/**
	 * Waits for the next activity started for a result from this activity and returns it, or null.
	 */
	public ShadowActivity.IntentForResult nextStartedForResult(Activity from) {
		ShadowActivity shadow = shadowOf(from);
		ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		until(() -> (found[0] = shadow.getNextStartedActivityForResult()) != null);
		return found[0];
	}

	/**
	 * Logs the player with this token in through the client app: the engine sends 91, the client
	 * answers the SSO request with the token. Returns the engine's LoginSuccess call, or null.
	 */
	public EngineShadow.Call login(String token) {
		installClient(80);
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_LOGIN);
		ShadowActivity.IntentForResult sso = nextStartedForResult(activity);
		if (sso == null) {
			return null;
		}
		shadowOf(activity).receiveResult(sso.intent, Activity.RESULT_OK, new Intent().putExtra("token", token));
		return EngineShadow.await("LoginSuccess");
	}
}
