/*
 * Exposes asynchronous leaderboard queries: each public method hands its callback and query
 * arguments to a RankTask, tagged with a code from 23 to 28 that fetchRank later switches on to
 * pick the matching RankHttpManager call. The task keeps the fetched value in its result field,
 * and deliverResult passes that value to the callback's doSucess. Failures go to TaskErrorLogUtils
 * along with the callback's name. Each of RankTask's four constructors fills only the fields its
 * query needs, and the rest keep Java defaults.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;

import com.talvetra.gamesdk.bean.MDKUnion;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.BaseAPI;
import com.talvetra.gamesdk.http.BaseTask;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.RankHttpManager;
import com.talvetra.gamesdk.util.MDKUnionRankTypeType;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;

import java.util.List;
import java.util.Map;

public class MDKRank extends BaseAPI {

	/**
	 * 获取旁友排行榜
	 * 
	 * @param activity
	 * @param nearbyRankListCallBack
	 * @param scoreType
	 * @param needLoc
	 * @param rankNumber
	 * @throws MDKException
	 */
	public void getNearbyRankList(Activity activity, HttpCallBack<List<MDKUser>> nearbyRankListCallBack, int scoreType, boolean needLoc,
			int rankNumber) throws MDKException {

		TaskErrorLogUtils.getInstance().callBackNullException(nearbyRankListCallBack, "nearbyRankListCallBack", "public_getNearbyRankList");

		// Code 23 selects getNearbyRankList in fetchRank; the constructor with the boolean is used
		// so needLoc reaches the request, and rankNumber is stored as count.
		new RankTask<List<MDKUser>>(activity, nearbyRankListCallBack, "nearbyRankListCallBack", 23, scoreType, needLoc,
				rankNumber).executeTaskPool();
	}

	/**
	 * 获取同城排行榜
	 * 
	 * @param activity
	 * @param areaRankListCallBack
	 * @param scoreType
	 * @param needLoc
	 * @param rankNumber
	 * @throws MDKException
	 */
	public void getAreaRankList(Activity activity, HttpCallBack<List<MDKUser>> areaRankListCallBack, int scoreType, boolean needLoc, int rankNumber)
			throws MDKException {

		TaskErrorLogUtils.getInstance().callBackNullException(areaRankListCallBack, "areaRankListCallBack", "public_getAreaRankList");

		// Code 24 selects the area list and takes the same arguments as the nearby query.
		new RankTask<List<MDKUser>>(activity, areaRankListCallBack, "areaRankListCallBack", 24, scoreType, needLoc, rankNumber)
				.executeTaskPool();
	}

	/**
	 * 获取好友排行榜
	 * 
	 * @param activity
	 * @param friendRankListCallBack
	 * @param scoreType
	 * @param rankNumber
	 * @throws MDKException
	 */
	public void getFriendRankList(Activity activity, HttpCallBack<List<MDKUser>> friendRankListCallBack, int scoreType, int rankNumber)
			throws MDKException {

		TaskErrorLogUtils.getInstance().callBackNullException(friendRankListCallBack, "friendRankListCallBack", "public_getFriendRankList");

		// Friend and world queries (codes 25 and 26) use the constructor without needLoc; it stays
		// false, and those branches do not read it.
		new RankTask<List<MDKUser>>(activity, friendRankListCallBack, "friendRankListCallBack", 25, scoreType, rankNumber)
				.executeTaskPool();
	}

	/**
	 * 获取世界排行榜
	 * 
	 * @param activity
	 * @param worldRankListCallBack
	 * @param scoreType
	 * @param rankNumber
	 * @throws MDKException
	 */
	public void getWorldRankList(Activity activity, HttpCallBack<List<MDKUser>> worldRankListCallBack, int scoreType, int rankNumber)
			throws MDKException {

		TaskErrorLogUtils.getInstance().callBackNullException(worldRankListCallBack, "worldRankListCallBack", "public_getWorldRankList");

		new RankTask<List<MDKUser>>(activity, worldRankListCallBack, "worldRankListCallBack", 26, scoreType, rankNumber)
				.executeTaskPool();
	}

	/**
	 * 获取战团（联盟）排行榜
	 * 
	 * @param activity
	 * @param rankUnionListCallBack
	 * @param score
	 * @param unionsNum
	 *            (最多获取的战团数目)
	 * @param type
	 * @throws MDKException
	 */
	public void getRankUnionList(Activity activity,
			HttpCallBack<List<MDKUnion>> rankUnionListCallBack, int score,
			int unionsNum, MDKUnionRankTypeType type) throws MDKException {

		TaskErrorLogUtils.getInstance().callBackNullException(
				rankUnionListCallBack, "rankUnionListCallBack",
				"public_getRankUnionList");

		// Code 27 puts score into the score field rather than scoreType, and unionsNum into count,
		// which fetchRank passes on as the union limit.
		new RankTask<List<MDKUnion>>(activity, rankUnionListCallBack,
				"rankUnionListCallBack", 27, score,
				unionsNum, type).executeTaskPool();
	}

	/**
	 * 通过玩家userId获取玩家各个榜单的成绩
	 * 
	 * @param activity
	 * @param scoreListWithUserIDCallBack
	 * @param userId
	 *            （查询玩家的userId）
	 * @param rankTypes
	 *            （获取对应榜单的成绩）
	 * @throws MDKException
	 */
	public void getScoreListWithUserID(Activity activity,
			HttpCallBack<Map<String, Integer>> scoreListWithUserIDCallBack,
			String userId, String rankTypes[]) throws MDKException {

		TaskErrorLogUtils.getInstance().callBackNullException(
				scoreListWithUserIDCallBack, "scoreListWithUserIDCallBack",
				"public_getScoreListWithUserID");

		// Code 28 stores rankTypes as scoreTypes and sends it unchanged with userId; the result is
		// a map keyed by String.
		new RankTask<Map<String, Integer>>(activity,
				scoreListWithUserIDCallBack, "scoreListWithUserIDCallBack",
				28, userId, rankTypes)
				.executeTaskPool();
	}

	/**
	 * Holds one query's arguments and its result between the fetch and the callback. T must match
	 * the type the selected RankHttpManager method returns, because the casts in fetchRank are
	 * unchecked under erasure. A mismatch only shows up as a ClassCastException where the callback
	 * uses the value.
	 */
	private class RankTask<T> extends BaseTask {
		T result = null;
		HttpCallBack<T> callBack = null;
		/**
		 * Used only as a label in log calls, so errors and missing callbacks can be traced back to
		 * the public method that built the task.
		 */
		String backName = "";
		/**
		 * Selects the branch in fetchRank; a value outside 23 to 28 falls to the default branch
		 * and leaves result null.
		 */
		int typeValue = 0;
		int scoreType;
		boolean needLoc;
		int count;
		int score;
		MDKUnionRankTypeType unionRankType;
		String userId;
		String[] scoreTypes;

		public RankTask(Context context, HttpCallBack<T> callBack,
				String backName, int typeValue, int scoreType, int count) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.typeValue = typeValue;
			this.scoreType = scoreType;
			this.count = count;
		}

		public RankTask(Context context, HttpCallBack<T> callBack,
				String backName, int typeValue, int score, int unionsNum,
				MDKUnionRankTypeType rankType) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.typeValue = typeValue;
			this.score = score;
			this.count = unionsNum;
			this.unionRankType = rankType;
		}

		public RankTask(Context context, HttpCallBack<T> callBack,
				String backName, int typeValue, int scoreType, boolean needLoc,
				int count) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.typeValue = typeValue;
			this.scoreType = scoreType;
			this.needLoc = needLoc;
			this.count = count;
		}

		public RankTask(Context context, HttpCallBack<T> callBack,
				String backName, int typeValue, String userId,
				String[] scoreTypes) {
			super(context);
			this.callBack = callBack;
			this.backName = backName;
			this.typeValue = typeValue;
			this.userId = userId;
			this.scoreTypes = scoreTypes;
		}

		@Override
		protected void onPreTask() {
		}

		@Override
		protected Object executeTask(Object[] params) throws Exception {
			return fetchRank(params);
		}

		@Override
		protected void onTaskSuccess(Object data) {
			deliverResult((Void) data);
		}

		@Override
		protected void onTaskError(Exception e) {
			// The exception, backName and the callback go to the error logger; deliverResult is
			// not reached on this path.
			TaskErrorLogUtils.getInstance().taskerrorLog(e, "MDKRankTask", backName, callBack);
		}

		@Override
		protected void onTaskFinish() {
		}

		/**
		 * Returns null in every branch, because the fetched value travels through the result field
		 * instead, so deliverResult ignores its argument. Only the nearby and area calls receive
		 * getContext.
		 */
		protected Void fetchRank(Object[] params) throws MDKException {
			switch (typeValue) {
			case 23:
				result = (T) new RankHttpManager().getNearbyRankList(scoreType, needLoc, count, getContext());
				break;
			case 24:
				result = (T) new RankHttpManager().getAreaRankList(scoreType, needLoc, count, getContext());
				break;
			case 25:
				result = (T) new RankHttpManager().getFriendRankList(scoreType, count);
				break;
			case 26:
				result = (T) new RankHttpManager().getWorldRankList(scoreType, count);
				break;
			case 27:
				result = (T) new RankHttpManager().getRankUnionList(score, count, unionRankType);
				break;
			case 28:
				result = (T) new RankHttpManager().getScoreListWithUserID(
						userId, scoreTypes);
				break;

			default:
				break;
			}
			return null;
		}

		protected void deliverResult(Void data) {
			// A null callback is logged by name instead of being dereferenced.
			if (callBack != null) {
				callBack.doSucess(result);
			} else {
				TaskErrorLogUtils.getInstance().taskCallBackNullLog(backName, "MDKRankTask");
			}
		}
	}
}
