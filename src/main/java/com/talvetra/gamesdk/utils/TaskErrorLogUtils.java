package com.talvetra.gamesdk.utils;

import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKError;

/**
 * Reports a task's failure to its callback and logs it, and refuses a missing callback.
 */
public class TaskErrorLogUtils {
	private static final TaskErrorLogUtils INSTANCE = new TaskErrorLogUtils();

	public static TaskErrorLogUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * @throws MDKException 40105 when the callback is null
	 */
	public void callBackNullException(HttpCallBack<?> callBack, String name, String where) throws MDKException {
		if (callBack == null) {
			taskCallBackNullLog(name, where);
			throw new MDKException(MDKError.CLIENT_PARAMETERS, name + "为空");
		}
	}

	/**
	 * The callback gets the MDKException's code, or 40201 for any other failure.
	 */
	public void taskerrorLog(Exception e, String where, String name, HttpCallBack<?> callBack) {
		MDKException error = e instanceof MDKException ? (MDKException) e : new MDKException(MDKError.CLIENT_OTHER, MDKError.EMSG_UNKNOWN, e);
		if (callBack != null) {
			callBack.doFailure(error, error.getErrorCode());
		} else {
			taskCallBackNullLog(name, where);
		}
		DBManager.insertDBbugLog(new BugService("table_bug"), 0, where, String.valueOf(error.getErrorCode()), e);
	}

	public void taskCallBackNullLog(String name, String where) {
		DBManager.insertDBbugLog("table_bug", 0, where, "50132", name + "为空");
	}
}
