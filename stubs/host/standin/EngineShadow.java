/*
 * STAND-IN for the game's native engine (C++, not part of this repo): a Robolectric shadow of the
 * native* methods of com.dorviria.MomoCallBack that the Java side calls, its answers to the engine.
 * It prints each call with its arguments and keeps it for reading back.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@Implements(className = "com.dorviria.MomoCallBack")
public class EngineShadow {
	/** One native call: its name without "native" and its arguments. */
	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args);
		}
	}

	public static final List<Call> calls = new ArrayList<>();

	private static void record(String name, Object... args) {
		Call call = new Call(name, args);
		synchronized (calls) {
			calls.add(call);
		}
		System.out.println("[engine] " + call);
	}

	/** The calls named so, oldest first. */
	public static List<Call> named(String name) {
		List<Call> found = new ArrayList<>();
		synchronized (calls) {
			for (Call call : calls) {
				if (call.name.equals(name)) {
					found.add(call);
				}
			}
		}
		return found;
	}

	/**
	 * Runs the main looper (and so the background tasks' results) until a call with this name
	 * arrives or 10 s pass; returns the newest such call, or null.
	 */
	public static Call await(String name) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			List<Call> found = named(name);
			if (!found.isEmpty()) {
				return found.get(found.size() - 1);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	@Implementation
	protected static void nativeLoginSuccess(String userID, String strDispName, String strSign, String strCity, int nConstellationFlag, int nSex, int nAge, String[] kSmallPhotoUrls, String[] kLargePhotoUrls, boolean bMomoVip, int nProfileVersion, String strToken, int nUserType) {
		record("LoginSuccess", userID, strDispName, strSign, strCity, nConstellationFlag, nSex, nAge, kSmallPhotoUrls, kLargePhotoUrls, bMomoVip, nProfileVersion, strToken, nUserType);
	}

	@Implementation
	protected static void nativeLoginFail() {
		record("LoginFail");
	}

	@Implementation
	protected static void nativeLoadUserData(int nType, String strDesc, String userID, String strDispName, String strSign, String strCity, int nConstellationFlag, int nSex, int nAge, String[] kSmallPhotoUrls, String[] kLargePhotoUrls, boolean bMomoVip, String strRange, String strCurScore, boolean bMyFriend) {
		record("LoadUserData", nType, strDesc, userID, strDispName, strSign, strCity, nConstellationFlag, nSex, nAge, kSmallPhotoUrls, kLargePhotoUrls, bMomoVip, strRange, strCurScore, bMyFriend);
	}

	@Implementation
	protected static void nativeLoadUserDataSuccessed(int nType, String strDesc) {
		record("LoadUserDataSuccessed", nType, strDesc);
	}

	@Implementation
	protected static void nativeLoadUserDataFail(int nType, String strDesc, int nErrorCode, String strErrorMsg) {
		record("LoadUserDataFail", nType, strDesc, nErrorCode, strErrorMsg);
	}

	@Implementation
	protected static void nativeRequestAddFriendSuccess() {
		record("RequestAddFriendSuccess");
	}

	@Implementation
	protected static void nativeRequestAddFriendFail() {
		record("RequestAddFriendFail");
	}

	@Implementation
	protected static void nativeShareSuccess() {
		record("ShareSuccess");
	}

	@Implementation
	protected static void nativeShareFail() {
		record("ShareFail");
	}

	@Implementation
	protected static void nativeSavePhotoSuccess() {
		record("SavePhotoSuccess");
	}

	@Implementation
	protected static void nativeSavePhotoFail() {
		record("SavePhotoFail");
	}

	@Implementation
	protected static void nativeUpdateStart() {
		record("UpdateStart");
	}

	@Implementation
	protected static void nativeUpdating(int nProgress) {
		record("Updating", nProgress);
	}

	@Implementation
	protected static void nativeUpdateEnd() {
		record("UpdateEnd");
	}

	@Implementation
	protected static void nativePaySuccess() {
		record("PaySuccess");
	}

	@Implementation
	protected static void nativePayFail() {
		record("PayFail");
	}

	@Implementation
	protected static void nativeSetDeviceToken(String strDeviceToken) {
		record("SetDeviceToken", strDeviceToken);
	}

	@Implementation
	protected static void nativeSetAppVersion(String strVersion) {
		record("SetAppVersion", strVersion);
	}

	@Implementation
	protected static void nativeApplicationActive(boolean bActive) {
		record("ApplicationActive", bActive);
	}
}
