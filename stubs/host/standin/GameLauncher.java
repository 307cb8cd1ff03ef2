/*
 * STAND-IN launcher for the native engine: starts the game through GameHost (Robolectric), logs in
 * first if the system property game.login names a token, then sends the engine requests in the
 * system property game.requests and lets their answers arrive; EngineShadow prints each native
 * callback. Run it with -Dtest=GameLauncher (README).
 *
 * game.requests: items separated by commas, each what[:part[:part]]; a number part is arg1, then
 * arg2; a part in double quotes is the string obj, a second one the payload
 * (onSendMessage(what, obj, payload)). Commas inside quotes stay in the string. Examples:
 * 122   121   103:0:10   105:3:"1"   109:"10002"   110:"10002,share.png":"Nice hand!"
 */
package standin;

import com.dorviria.AlertMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	@Test
	public void run() throws Exception {
		GameHost host = GameHost.start();
		try {
			String token = System.getProperty("game.login", "");
			if (!token.isEmpty()) {
				System.out.println("[launcher] login " + token);
				host.login(token);
			}
			for (String item : split(System.getProperty("game.requests", ""), ',')) {
				if (!item.trim().isEmpty()) {
					System.out.println("[launcher] request " + item.trim());
					send(split(item.trim(), ':'));
					settle();
				}
			}
		} finally {
			host.stop();
		}
	}

	private static void send(List<String> parts) {
		int what = Integer.parseInt(parts.get(0));
		List<Integer> ints = new ArrayList<>();
		List<String> strs = new ArrayList<>();
		for (String part : parts.subList(1, parts.size())) {
			if (part.startsWith("\"")) {
				strs.add(part.substring(1, part.length() - 1));
			} else {
				ints.add(Integer.parseInt(part));
			}
		}
		if (strs.size() == 2) {
			AlertMessage.onSendMessage(what, strs.get(0), strs.get(1));
		} else if (strs.size() == 1) {
			if (ints.isEmpty()) {
				AlertMessage.onSendMessage(what, strs.get(0));
			} else {
				AlertMessage.onSendMessage(what, ints.get(0), strs.get(0));
			}
		} else if (ints.size() == 2) {
			AlertMessage.onSendMessage(what, ints.get(0), ints.get(1));
		} else if (ints.size() == 1) {
			AlertMessage.onSendMessage(what, ints.get(0));
		} else {
			AlertMessage.onSendMessage(what);
		}
	}

	/** Splits at sep outside double quotes. */
	private static List<String> split(String s, char sep) {
		List<String> out = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (char c : s.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			}
			if (c == sep && !quoted) {
				out.add(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		out.add(cur.toString());
		return out;
	}

	/** Runs the main looper until no native callback has come for 1 s (at most 10 s). */
	private static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		long quietSince = System.currentTimeMillis();
		int seen = -1;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
			ShadowLooper.idleMainLooper();
			int now;
			synchronized (EngineShadow.calls) {
				now = EngineShadow.calls.size();
			}
			if (now != seen) {
				seen = now;
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}
}
