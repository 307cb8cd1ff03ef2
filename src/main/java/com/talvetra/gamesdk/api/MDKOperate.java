/*
 * Each public method checks its callback, builds form parameters and hands them to post, which
 * runs an MDKInfo.InfoTask that sends them with the player's token to a path on GAMEAPIURL. The
 * response body is not read: a request that returns without throwing reaches doSucess with null.
 * shareToFeed's image file is read and base64-encoded inside the task, so the file work happens
 * off the main thread.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.util.Base64;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Things the logged-in player does to others: ask to be friends, share to a player, share to the
 * feed with an image. Each call checks its callback, then runs its request as a task.
 */
public class MDKOperate extends BaseAPI {

	/**
	 * 申请加为好友
	 */
	public void applyBeFriends(Activity activity, HttpCallBack<Object> applyCallBack, String userId, String msg) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(applyCallBack, "applyBeFriendsCallBack", "public_applyBeFriends");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("msg", msg);
		// null here means no image goes with this request.
		post(activity, applyCallBack, "applyBeFriendsCallBack", "/2/friend/apply", params, null);
	}

	/**
	 * 分享给好友
	 */
	public void shareToFriend(Activity activity, HttpCallBack<Object> shareCallBack, String userId, String msg, String scheme, String callbackId,
			String summary) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(shareCallBack, "shareToFriendCallBack", "public_shareToFriend");
		// shareParams returns a fresh map, so adding userid changes only this request.
		Map<String, String> params = shareParams(msg, scheme, callbackId, summary);
		params.put("userid", userId);
		post(activity, shareCallBack, "shareToFriendCallBack", "/2/share/friend", params, null);
	}

	/**
	 * 分享到广场: the image file goes with the request, base64 in the field "image".
	 */
	public void shareToFeed(Activity activity, HttpCallBack<Object> shareCallBack, String msg, File image, String scheme, String callbackId,
			String summary) throws MDKException {
		TaskErrorLogUtils.getInstance().callBackNullException(shareCallBack, "shareToFeedCallBack", "public_shareToFeed");
		post(activity, shareCallBack, "shareToFeedCallBack", "/2/share/feed", shareParams(msg, scheme, callbackId, summary), image);
	}

	/**
	 * Keys are the server's field names; a null argument is stored as a null value in the map.
	 */
	private static Map<String, String> shareParams(String msg, String scheme, String callbackId, String summary) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("msg", msg);
		params.put("scheme", scheme);
		params.put("callback_id", callbackId);
		params.put("summary", summary);
		return params;
	}

	private void post(Activity activity, HttpCallBack<Object> callBack, String backName, final String path, final Map<String, String> params,
			final File image) {
		new MDKInfo.InfoTask<Object>(activity, callBack, backName) {
			@Override
			Object fetch() throws Exception {
				// Only the feed share passes an image; the map was built for this one call, so
				// adding to it here touches no other request.
				if (image != null) {
					params.put("image", Base64.encodeToString(read(image), Base64.NO_WRAP));
				}
				doPostWithToken(GAMEAPIURL + path, params);
				// There is nothing to parse, so callers always get null in doSucess.
				return null;
			}
		}.executeTaskPool();
	}

	/**
	 * Reads the whole file into an array sized from file.length(); the loop repeats because one
	 * read may return fewer bytes than asked for.
	 */
	private static byte[] read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] bytes = new byte[(int) file.length()];
			int done = 0;
			while (done < bytes.length) {
				int n = in.read(bytes, done, bytes.length - done);
				// A read of -1 marks the end of the stream and stops the loop.
				if (n < 0) {
					break;
				}
				done += n;
			}
			return bytes;
		} finally {
			// Closed in finally so a failed read does not leave the stream open.
			in.close();
		}
	}
}
