/*
 * Each public call checks its callback through TaskErrorLogUtils, then builds an anonymous
 * InfoTask whose fetch posts form parameters with the player's token to a path on GAMEAPIURL and
 * turns the response's data object into users. InfoTask runs fetch in the background, wraps JSON
 * errors in MDKException, and on the main thread passes a result to the callback's doSucess or an
 * error to the error log together with the callback's name. MDKOperate reuses InfoTask for its own
 * posts.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.JsonParser;
import com.talvetra.gamesdk.http.RankHttpManager;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in player's friends, the players near them and other players' profiles. Each call
 * checks its callback, then runs its request as a task; the result reaches the callback on the
 * main thread.
 */
public class MDKInfo extends BaseAPI {

	/**
	 * 获取好友列表
	 */
	public void getFriendList(Activity activity, HttpCallBack<List<MDKUser>> friendListCallBack, final MDKAuthType type) throws MDKException {
		// The check runs on the caller's thread, before the task is built or any request starts.
		TaskErrorLogUtils.getInstance().callBackNullException(friendListCallBack, "friendListCallBack", "public_getFriendList");
		new InfoTask<List<MDKUser>>(activity, friendListCallBack, "friendListCallBack") {
			@Override
			List<MDKUser> fetch() throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				// The auth type is sent as its flag value turned into text.
				params.put("type", String.valueOf(type.getFlag()));
				return RankHttpManager.users(data("/2/friend/list", params).getJSONArray("list"));
			}
		}.executeTaskPool();
	}

	/**
	 * 获取附近的人: page index (from 0) of count players, nearest first.
	 */
	public void getNearbyPlayerList(Activity activity, HttpCallBack<List<MDKUser>> nearbyListCallBack, final MDKSexType sex, final MDKTimeType time,
			final boolean needLoc, final int index, final int count) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(nearbyListCallBack, "nearbyListCallBack", "public_getNearbyPlayerList");
		new InfoTask<List<MDKUser>>(activity, nearbyListCallBack, "nearbyListCallBack") {
			@Override
			List<MDKUser> fetch() throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sex", sex.getFlag());
				params.put("minutes", String.valueOf(time.getMinutes()));
				// Booleans go as "1" or "0"; for example needLoc true, index 2 and count 20 send
				// need_loc=1, index=2, count=20, the third page of 20.
				params.put("need_loc", needLoc ? "1" : "0");
				params.put("index", String.valueOf(index));
				params.put("count", String.valueOf(count));
				return RankHttpManager.users(data("/2/user/nearby", params).getJSONArray("list"));
			}
		}.executeTaskPool();
	}

	/**
	 * 获取其他用户资料
	 */
	public void getUserInfo(Activity activity, HttpCallBack<MDKUser> userInfoCallBack, final String userId) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(userInfoCallBack, "userInfoCallBack", "public_getUserInfo");
		new InfoTask<MDKUser>(activity, userInfoCallBack, "userInfoCallBack") {
			@Override
			MDKUser fetch() throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				MDKUser user = new MDKUser();
				// json2User fills the fresh user from the "profile" object; any field it leaves
				// alone keeps MDKUser's default, such as an empty string.
				JsonParser.json2User(data("/2/user/profile", params).getJSONObject("profile"), user);
				return user;
			}
		}.executeTaskPool();
	}

	/**
	 * Posts with the token and returns the response's "data" object; a missing key or a body that
	 * is not JSON throws JSONException, which executeTask wraps.
	 */
	private JSONObject data(String path, Map<String, String> params) throws Exception {
		return new JSONObject(doPostWithToken(GAMEAPIURL + path, params)).getJSONObject("data");
	}

	/**
	 * One request (here and in MDKOperate): fetch runs in the background; its result goes to
	 * doSucess, a failure to the error log, which hands it to doFailure with its code.
	 */
	static abstract class InfoTask<T> extends BaseTask {
		/**
		 * Read on the main thread by onTaskSuccess and onTaskError after fetch has finished.
		 */
		final HttpCallBack<T> callBack;
		/**
		 * The callback's name as the error log reports it, so failures from different calls can be
		 * told apart.
		 */
		final String backName;

		InfoTask(Context context, HttpCallBack<T> callBack, String backName) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
		}

		abstract T fetch() throws Exception;

		@Override
		protected Object executeTask(Object... params) throws Exception {
			// Only JSONException is wrapped in MDKException here; any other exception leaves fetch
			// unchanged.
			try {
				return fetch();
			} catch (JSONException e) {
				throw new MDKException(e);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onTaskSuccess(Object result) {
			// The cast is unchecked; it holds because fetch is declared to return T.
			callBack.doSucess((T) result);
		}

		@Override
		protected void onTaskError(Exception e) {
			// "MDKInfoTask" tags failures from this class and from MDKOperate alike; backName is
			// what tells the calls apart.
			TaskErrorLogUtils.getInstance().taskerrorLog(e, "MDKInfoTask", backName, callBack);
		}
	}
}
