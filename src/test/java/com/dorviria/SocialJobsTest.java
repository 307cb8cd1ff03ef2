/*
 * Drives the SDK's social features through AlertMessage's engine messages and checks two things:
 * what reaches the engine, as recorded by EngineShadow, and what the API server behind GameHost
 * stored. Each test starts a fresh GameHost, usually logs in as user 10001 with token-alice, sends
 * a message and then waits for the matching engine callback. List results arrive as LoadUserData
 * calls whose first argument is the list type (1 friends, 2 nearby, 3 to 5 ranks, 6 profiles) and
 * whose third is a user id, and each list ends with a LoadUserDataSuccessed of the same type. The
 * last test calls MDKRank directly and collects its answers through Answer.
 */
package com.dorviria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKRank;
import com.talvetra.gamesdk.bean.MDKUnion;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKUnionRankTypeType;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EngineShadow;
import standin.GameHost;

/**
 * Friends, nearby, ranks, profiles, add friend and shares as the engine starts them, and
 * MDKRank's other calls, against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	/**
	 * A new host for every test: setUp starts it and tearDown stops it, so no engine calls or
	 * server data carry over.
	 */
	private GameHost host;

	@Before
	public void setUp() throws Exception {
		host = GameHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Logs in as 10001; a null answer from host.login fails the test before any social message is
	 * sent.
	 */
	private void login() {
		assertNotNull(host.login("token-alice"));
	}

	/** Ids of the LoadUserData rows of this list type, in arrival order. */
	private static List<String> rows(int type) {
		// Filters the recorded LoadUserData calls on args[0], so the list keeps the order in which
		// the SDK reported its rows; a type with no rows gives an empty list.
		List<String> ids = new ArrayList<>();
		for (EngineShadow.Call call : EngineShadow.named("LoadUserData")) {
			if ((Integer) call.args[0] == type) {
				ids.add((String) call.args[2]);
			}
		}
		return ids;
	}

	/**
	 * Returns the first recorded row for that type and id, or null; a test that reads args from a
	 * missing row fails with a NullPointerException.
	 */
	private static EngineShadow.Call row(int type, String userId) {
		for (EngineShadow.Call call : EngineShadow.named("LoadUserData")) {
			if ((Integer) call.args[0] == type && call.args[2].equals(userId)) {
				return call;
			}
		}
		return null;
	}

	private static void awaitDone(int type) {
		// The test fails when GameHost.until returns false, that is, when no completion of this
		// type was recorded in time.
		assertTrue(GameHost.until(() -> {
			for (EngineShadow.Call call : EngineShadow.named("LoadUserDataSuccessed")) {
				if ((Integer) call.args[0] == type) {
					return true;
				}
			}
			return false;
		}));
	}

	private int requests(String path) {
		// Reads the request log under host.api's monitor, the same lock the tests take before
		// changing host.api.tokens.
		synchronized (host.api) {
			int n = 0;
			for (standin.ApiServer.Request request : host.api.requests) {
				n += request.path.equals(path) ? 1 : 0;
			}
			return n;
		}
	}

	@Test
	public void friendListReportsEachFriendThenCompletes() {
		login();
		// The friend-list message takes no arguments.
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GETFRIEND_LIST);
		awaitDone(1);
		// Friends 10002 and 10004 come in this order, and the list holds no one else.
		assertEquals(Arrays.asList("10002", "10004"), rows(1));
		// For 10002, args[3] is the name, args[9] is a one-element array of picture URLs and
		// args[14] is true.
		EngineShadow.Call bob = row(1, "10002");
		assertEquals("Bob", bob.args[3]);
		assertArrayEquals(new String[] {"http://img.example/10002_s.jpg"}, (String[]) bob.args[9]);
		assertEquals(true, bob.args[14]);
		// The last engine call of all must be the completion, so no row may arrive after it.
		List<EngineShadow.Call> calls = EngineShadow.calls;
		assertEquals("LoadUserDataSuccessed", calls.get(calls.size() - 1).name);
	}

	@Test
	public void nearbyPlayersComeNearestFirstInPages() {
		login();
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GETNEARBY_LIST, 1, 2);
		awaitDone(2);
		// Alice (31.23,121.47): Bob ~2.9 km, Dana ~4.4 km, Chen in Beijing; page from index 1.
		assertEquals(Arrays.asList("10004", "10003"), rows(2));
		// args[12] holds the distance as a decimal string in metres, so the player about 4.4 km
		// away must fall between 3000 and 6000.
		long dana = Long.parseLong((String) row(2, "10004").args[12]);
		assertTrue(dana > 3000 && dana < 6000);
		// args[14] is false for 10003, who is not among 10001's friends in the friend-list test.
		assertEquals(false, row(2, "10003").args[14]);
	}

	@Test
	public void rankListsComeInScoreOrderCutToCount() {
		login();
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GET_RANK_FRIEND_LIST, 10, "1");
		// The first argument is the count: 3 cuts the world list to its top three, so 10004, the
		// fourth player, is left out.
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GET_RANK_WORLD_LIST, 3, "1");
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GET_RANK_AREA_LIST, 10, "2");
		// The three rank messages go out back to back, so the test waits for each type's
		// completion on its own.
		awaitDone(3);
		awaitDone(4);
		awaitDone(5);
		assertEquals(Arrays.asList("10002", "10001", "10004"), rows(3));
		assertEquals(Arrays.asList("10003", "10002", "10001"), rows(4));
		assertEquals(Arrays.asList("10004", "10001", "10002"), rows(5));
		// For 10003 in the world list, args[1] echoes the rank list id "1" and args[13] holds the
		// score as a string.
		EngineShadow.Call chen = row(4, "10003");
		assertEquals("1", chen.args[1]);
		assertEquals("12500", chen.args[13]);
		assertEquals(false, chen.args[14]);
		assertEquals(true, chen.args[11]);
		assertEquals(true, row(4, "10002").args[14]);
		// Rank list "2" gives 10004 a score of "55", which puts it ahead of 10001 and 10002 in the
		// area list.
		assertEquals("55", row(5, "10004").args[13]);
	}

	@Test
	public void otherProfilesAreQueuedUntilTheEngineFinishesEach() {
		login();
		// The second profile request is made while the first is still open, so it waits in a queue
		// instead of going to the server.
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GET_OTHER_USERDATA, "10003");
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GET_OTHER_USERDATA, "99999");
		awaitDone(6);
		assertEquals(Arrays.asList("10003"), rows(6));
		// Only one profile request so far, which shows that 99999 is still queued.
		assertEquals(1, requests("/2/user/profile"));
		assertEquals("Beijing", row(6, "10003").args[5]);

		// Finishing the first profile releases 99999; the server knows no such user, so the engine
		// gets a type 6 failure with an empty id and code 30400.
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_REQUEST_OTHER_USERDATA_FINISHED);
		EngineShadow.Call fail = EngineShadow.await("LoadUserDataFail");
		assertEquals(Arrays.asList((Object) 6, "", 30400), Arrays.asList(fail.args).subList(0, 3));
		// Finishing with nothing waiting sends nothing; the next id goes out at once.
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_REQUEST_OTHER_USERDATA_FINISHED);
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_REQUEST_OTHER_USERDATA_FINISHED);
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GET_OTHER_USERDATA, "10004");
		assertTrue(GameHost.until(() -> rows(6).size() == 2));
		assertEquals(Arrays.asList("10003", "10004"), rows(6));
		// Three profile requests in all (10003, 99999 and 10004), which shows the two extra
		// finishes asked for no profile.
		assertEquals(3, requests("/2/user/profile"));
	}

	@Test
	public void addFriendRecordsTheRequestOrFailsForAnUnknownPlayer() throws Exception {
		login();
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_ADD_FRIEND, "10003");
		EngineShadow.await("RequestAddFriendSuccess");
		// The server records the friend request in its seed data with from and to ids; index 0 is
		// this test's only request.
		JSONObject request = host.api.seed.getJSONArray("friend_requests").getJSONObject(0);
		assertEquals("10001", request.getString("from"));
		assertEquals("10003", request.getString("to"));
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_ADD_FRIEND, "99999");
		assertNotNull(EngineShadow.await("RequestAddFriendFail"));
		// Still only one record, because the failed add for 99999 stored nothing.
		assertEquals(1, host.api.seed.getJSONArray("friend_requests").length());
	}

	@Test
	public void shareToPlayerSendsTheStoredPayloadOnlyOnce() throws Exception {
		login();
		// No payload stored: nothing is sent.
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_SHARE_TO_USER, "10004,share.png");
		// The first argument packs the target id and the image name, separated by a comma; the
		// third argument is what the server stores as msg.
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_SHARE_TO_USER, "10002,share.png", "hello");
		assertNotNull(EngineShadow.await("ShareSuccess"));
		JSONArray shares = host.api.seed.getJSONArray("shares");
		assertEquals(1, shares.length());
		assertEquals("10002", shares.getJSONObject(0).getString("to"));
		assertEquals("hello", shares.getJSONObject(0).getString("msg"));
		// The pending message map is empty again once the share has been sent.
		assertTrue(AlertMessage.s_messageMap.isEmpty());
	}

	@Test
	public void shareToFeedUploadsAnAssetOrAnExistingFile() throws Exception {
		login();
		// A bare file name is read from the game's assets and sent to the server Base64-encoded as
		// image.
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_SHARE_TO_SHEET, "share.png", "my table");
		assertNotNull(EngineShadow.await("ShareSuccess"));
		byte[] asset;
		try (InputStream in = host.activity.getAssets().open("share.png")) {
			asset = in.readAllBytes();
		}
		JSONObject post = host.api.seed.getJSONArray("feed").getJSONObject(0);
		assertEquals("my table", post.getString("msg"));
		assertArrayEquals(asset, Base64.getDecoder().decode(post.getString("image")));
		// The asset is also copied into the app's files directory.
		assertTrue(new File(host.activity.getFilesDir(), "share.png").exists());

		File shot = new File(host.activity.getCacheDir(), "shot.png");
		Files.write(shot.toPath(), new byte[] {1, 2, 3});
		// A full path to an existing file is uploaded as it is, with no asset lookup.
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_SHARE_TO_SHEET, shot.getPath(), "again");
		// Waits for a second ShareSuccess, because the first one is still in the record.
		assertTrue(GameHost.until(() -> EngineShadow.named("ShareSuccess").size() == 2));
		post = host.api.seed.getJSONArray("feed").getJSONObject(1);
		assertArrayEquals(new byte[] {1, 2, 3}, Base64.getDecoder().decode(post.getString("image")));
	}

	@Test
	public void tokenErrorReachesTheFailCallbackAndClearsTheLogin() {
		// With no login, the friend list fails with type 1, an empty id and code 30001.
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GETFRIEND_LIST);
		EngineShadow.Call fail = EngineShadow.await("LoadUserDataFail");
		assertEquals(Arrays.asList((Object) 1, "", 30001), Arrays.asList(fail.args).subList(0, 3));
		// A rank failure echoes its rank list id "1" in args[1], where the friend-list failure had
		// "".
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GET_RANK_FRIEND_LIST, 10, "1");
		assertTrue(GameHost.until(() -> EngineShadow.named("LoadUserDataFail").size() == 2));
		fail = EngineShadow.named("LoadUserDataFail").get(1);
		assertEquals(Arrays.asList((Object) 3, "1", 30001), Arrays.asList(fail.args).subList(0, 3));

		login();
		assertTrue(MDKAuthentication.defaultAuthentication().isAuthorized());
		synchronized (host.api) {
			// Removing the token on the server makes the next call fail: the add-friend request
			// fails and the SDK drops its own authorization.
			host.api.tokens.remove("token-alice");
		}
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_ADD_FRIEND, "10003");
		assertNotNull(EngineShadow.await("RequestAddFriendFail"));
		assertFalse(MDKAuthentication.defaultAuthentication().isAuthorized());
	}

	/** Collects one callback answer. */
	private static class Answer<T> implements HttpCallBack<T> {
		/**
		 * value stays null until a success and code stays 0 until a failure.
		 */
		T value;
		int code;

		@Override
		public void doSucess(T t, String... orther) {
			value = t;
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			code = errorCode;
		}

		@Override
		public void doCancel() {
		}

		T await() {
			// Ends when value is non-null or code is non-zero, then returns value, which is null
			// after a failure.
			assertTrue(GameHost.until(() -> value != null || code != 0));
			return value;
		}
	}

	/**
	 * Keeps the callback's order, so list comparisons check the ranking too.
	 */
	private static List<String> ids(List<MDKUser> users) {
		List<String> ids = new ArrayList<>();
		for (MDKUser user : users) {
			ids.add(user.getUserId());
		}
		return ids;
	}

	@Test
	public void rankNearbyUnionsAndScoresByUser() throws Exception {
		login();
		MDKRank rank = new MDKRank();
		Answer<List<MDKUser>> nearby = new Answer<>();
		rank.getNearbyRankList(host.activity, nearby, 1, false, 10);
		// Within 50 km of Alice: Bob, Alice, Dana; Chen is in Beijing.
		assertEquals(Arrays.asList("10002", "10001", "10004"), ids(nearby.await()));

		Answer<List<MDKUnion>> all = new Answer<>();
		rank.getRankUnionList(host.activity, all, 1, 1, MDKUnionRankTypeType.All);
		// A count of 1 keeps only the top union, 501, whose score comes back as the string
		// "17100".
		assertEquals(1, all.await().size());
		assertEquals("501", all.value.get(0).getUnionId());
		assertEquals("17100", all.value.get(0).getScore());
		Answer<List<MDKUnion>> week = new Answer<>();
		// The weekly ranking puts 502 first, where the all-time list puts 501 first.
		rank.getRankUnionList(host.activity, week, 1, 5, MDKUnionRankTypeType.Week);
		assertEquals("502", week.await().get(0).getUnionId());

		Answer<Map<String, Integer>> scores = new Answer<>();
		// Scores for 10003 in rank lists "1" and "2" come back as a map from list id to an integer
		// score; 12500 matches that player's world-rank row above.
		rank.getScoreListWithUserID(host.activity, scores, "10003", new String[] {"1", "2"});
		Map<String, Integer> expected = new HashMap<>();
		expected.put("1", 12500);
		expected.put("2", 40);
		assertEquals(expected, scores.await());
	}
}
