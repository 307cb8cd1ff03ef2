/*
 * Runs four server calls for a game SDK on top of BaseAPI: login verification, account binding,
 * notice retrieval and a domain lookup. Each asynchronous entry point creates a private BaseTask
 * subclass and starts it with executeTaskPool. That task's executeTask calls an outer private
 * method, which posts a parameter map, parses the JSON "data" object, and then either fills holder
 * objects or throws MDKException. The task's onTaskSuccess or onTaskError then reports to the
 * HttpCallBack. debugDomain runs directly in its caller and can replace GAMEAPIURL, the base that
 * all four request paths here are appended to.
 */
package com.talvetra.gamesdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttpManager extends BaseAPI {
	private HttpCallBack<MDKPersional> loginCallBack = null;
	/**
	 * The outcome arrives only through the callback: doSucess gets the filled profile and the
	 * vtoken, and doFailure gets the error.
	 */
	public void login(Context context,HttpCallBack<MDKPersional> mdkmomologinCallBack){
		loginCallBack = mdkmomologinCallBack;
		LoginTask task = new LoginTask(context, mdkmomologinCallBack);
		task.executeTaskPool();
	}

	/**
	 * Throws before any request when the default authentication is not authorized. Otherwise it
	 * posts device identifiers, model, SDK level and market source, copies "data" into persional
	 * and stores "vtoken" in mapresult. Because optString is used, a missing vtoken becomes an
	 * empty string rather than a parse error.
	 */
	private void verifyLogin(MDKPersional persional,Map<String, String> mapresult) throws MDKException{
		
		if(!MDKAuthentication.defaultAuthentication().isAuthorized()){
			throw new MDKException(MDKError.CLIENT_AUTH_UNKNOWN, "权限验证失败");
		}
		log.i("login..." );
		DeviceIdUtils deviceIdUtils = new DeviceIdUtils(SDKKit.defaultkit().getContext());
		String model = Build.MODEL;
		int osversion = Build.VERSION.SDK_INT;
		Map<String, String> map = new HashMap<String,String>();
		map.put("uid", deviceIdUtils.getDeviceIdSP());
		map.put("kid", deviceIdUtils.getDeviceIdFile());
		map.put("model", model);
		// The API level is sent as text, for example 30 becomes "30".
		map.put("rom", osversion+"");
		map.put("market", SDKKit.defaultkit().getMarketSource());
		log.i("统计信息"+map.toString());

		String resultString = doPostWithToken(GAMEAPIURL+"/2/auth/verify", map);
		
			try{
				// Fails with JSONException, and so goes to the catch, when "data" is absent or is
				// not an object.
				JSONObject data = new JSONObject(resultString).getJSONObject("data");
				JsonParser.json2Persional(data,persional);
				String loginCode = data.optString("vtoken");
				mapresult.put("vtoken",loginCode);
			}catch(JSONException e){
				// The thrown exception reaches LoginTask.onTaskError, which tells the callback.
				DBManager.insertDBbugLog("table_bug", 0, "private_login", "50030", "服务器信息");
				throw new MDKException(MDKError.CLIENT_JSONFORMAT,"服务器数据解析失败",e);
			}

	}
	/**
	 * Keeps the profile and result map as fields because loginInBackground returns null.
	 * handleLoginSuccess reads these fields, so it relies on that method having finished first.
	 */
	private class LoginTask extends BaseTask{
		HttpCallBack<MDKPersional> loginCallBack = null;
		MDKPersional loginPersional = null;
		Map<String, String> resultMap = null;
		public LoginTask(Context context,HttpCallBack<MDKPersional> mdkmomoHttpCallBack) {
			super(context);
			loginCallBack = mdkmomoHttpCallBack;
		}

		@Override
		protected void onPreTask() {

		}

		@Override
		protected Object executeTask(Object... params) throws Exception{
			return loginInBackground(params);
		}

		protected Void loginInBackground(Object... params) throws MDKException {
			// Fresh holders on each run, so a run cannot report data left from an earlier one.
			loginPersional = new MDKPersional();
			resultMap = new HashMap<String, String>();
			log.i("异步任务进行登录");
			// Any MDKException from here leaves executeTask and reaches onTaskError.
			verifyLogin(loginPersional, resultMap);
			return null;
		}

		protected void handleLoginSuccess(Void loginResult) {
			if(null != loginCallBack){
				String loginCode = resultMap.get("vtoken");
				loginCallBack.doSucess(loginPersional, loginCode);
			}else{
				log.iDebug("loginListener 为null");
				DBManager.insertDBbugLog("table_bug", 0, "LoginWithTokenTask", "50132", "登录监听器为空");
			}
		}

		@Override
		protected void onTaskSuccess(Object result) {
			handleLoginSuccess((Void) result);
		}

		@Override
		protected void onTaskFinish() {

		}

		@Override
		protected void onTaskError(Exception e) {
			// An expired or invalidated server token clears the stored authentication before the
			// callback hears of the failure.
			if (null != e && e instanceof MDKException) {
				MDKException el = (MDKException) e;
				if (el.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED
						|| el.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE) {
					MDKAuthentication.defaultAuthentication().clearAuth();
				}
				if(loginCallBack!=null){
					// Reports the fixed code CLIENT_OTHER whatever the exception's own code is.
					// BindTask instead forwards getErrorCode.
					loginCallBack.doFailure(e, MDKError.CLIENT_OTHER);
				}else{
					log.iDebug("loginListener 为null");
					DBManager.insertDBbugLog("table_bug", 0, "LoginWithTokenTask", "50132", "登录监听器为空");
				}
			} else {
				e.printStackTrace();
				if(loginCallBack!=null){
					// Any other exception is wrapped, so the callback always receives an
					// MDKException.
					loginCallBack.doFailure(new MDKException(e), MDKError.CLIENT_OTHER);
				}else{
					log.iDebug("loginListener 为null");
					DBManager.insertDBbugLog("table_bug", 0, "LoginWithTokenTask", "50132", "登录监听器为空");
				}
			}
			log.iDebug("登录失败");
			// Records the failure in the bug table on every error path, whether or not a callback
			// was present.
			DBManager.insertDBbugLog(new BugService("table_bug"), 0, "LoginWithTokenTask", "50031", e);
		}

	}
	
	
	public void bind(Activity activity,String sso_token , HttpCallBack<MDKPersional> bindCallBack){
		BindTask bindTask = new BindTask(activity, sso_token, bindCallBack);
		bindTask.executeTaskPool();
	}
	/**
	 * Uses plain doPost with the SSO token, quick token and app key, where login uses
	 * doPostWithToken. Returns the profile's "sex", which becomes the second success argument.
	 */
	private String requestBind(MDKPersional persional,String sso_token) throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", sso_token);
		map.put("fast_token", MDKAuthentication.defaultAuthentication().getAuthTokenQuick());
		map.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		String resultString = doPost(GAMEAPIURL + "/2/bind",map);
			try {
				JSONObject data = new JSONObject(resultString).getJSONObject("data");
				JSONObject profileJson = data.getJSONObject("profile");
				JsonParser.json2Persional(profileJson, persional);
				// "profile" and its "sex" are required; if either is missing, the bind fails with
				// 40104 rather than succeeding with a null value.
				return profileJson.getString("sex");
			} catch (JSONException e) {
				log.d("bind=40104");
				log.d("bind服务器数据解析失败");
				throw new MDKException(MDKError.CLIENT_JSONFORMAT,"服务器数据解析失败", e);
			}
	}
	
	private class BindTask extends BaseTask{
		HttpCallBack<MDKPersional> bindCallBack = null;
		MDKPersional bindPersional = null;
		String ssoToken = null;
		String bindSex = null;
		public BindTask(Context context,String sso_token,HttpCallBack<MDKPersional> bindCallBack) {
			super(context);
			this.bindCallBack = bindCallBack;
			ssoToken = sso_token;
		}

		@Override
		protected void onPreTask() {

		}

		@Override
		protected Object executeTask(Object... params)
				throws Exception {
			return bindInBackground(params);
		}
		
		protected String bindInBackground(Object... params) throws MDKException {
			bindPersional = new MDKPersional();
			bindSex = requestBind(bindPersional, ssoToken);
			log.i("sex =========" + bindSex);
			// This string is the task result; onTaskSuccess casts it back to String.
			return bindSex;
		}
		protected void handleBindSuccess(String sex) {
			log.i("bind======dosuccess");
			// The second argument here is the sex value, whereas login passes the vtoken in the
			// same position.
			bindCallBack.doSucess(bindPersional, sex);
		}
		@Override
		protected void onTaskSuccess(Object result) {
			handleBindSuccess((String) result);
		}

		@Override
		protected void onTaskFinish() {
			
		}

		@Override
		protected void onTaskError(Exception e) {
			log.i("bind=======error" + e.getMessage());
			if (null != e && e instanceof MDKException) {
				MDKException e1 = (MDKException) e;
				// Forwards the exception's own code, for example CLIENT_JSONFORMAT when
				// requestBind cannot parse the reply.
				bindCallBack.doFailure(e,e1.getErrorCode());
			} else {
				bindCallBack.doFailure(new MDKException(e), MDKError.CLIENT_OTHER);
			}
		}
		
	}
	
	/**
	 * Synchronous. A non-empty "domain" replaces both DomainHolder.domain and GAMEAPIURL, so later
	 * requests go to that base. An empty value leaves both unchanged, and a missing "data" or
	 * "domain" throws CLIENT_JSONFORMAT.
	 */
	public void debugDomain() throws MDKException{
		Map<String,String> map = new HashMap<String,String>();
		// 生成ticket
		map.put("ticket", StringUtils.getStricket());
		// 应用程序ID
		map.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		// ua(用户代理)
		map.put("ua", SDKKit.defaultkit().getUserAgentStr());
		// api接口
		String resultString = doPost(GAMEAPIURL+"/2/debug/domain", map);
		// 请求接口之后的结果，做了处理
			try {
				// getString fails when "domain" is absent, so only a present value reaches the
				// emptiness check.
				String domain = new JSONObject(resultString).getJSONObject("data").getString("domain");
				if(!StringUtils.isEmpty(domain)){
					DomainHolder.domain = domain;
					GAMEAPIURL = domain;
					log.i(domain);
					log.i(DomainHolder.domain);
				}
			} catch (JSONException e) {
				DBManager.insertDBbugLog("table_bug", 0, "private_debugDomain", "50030", "服务器信息");
				throw new MDKException(MDKError.CLIENT_JSONFORMAT,"服务器数据解析失败",e);
			}
	}

	
	
	 //获取公告的接口
	 public void gameNotice(Activity activity,HttpCallBack<Object> gameNoticeCallBack){
		NoticeTask task = new NoticeTask(activity, gameNoticeCallBack);
		task.executeTaskPool();
	 }
	  /**
	   * Fills map with the notice text and type, the type turned into text, for example 2 becomes
	   * "2". Both fields are required: a missing one fails the whole parse.
	   */
	  private void fetchNotice(Map<String,String> map,HttpCallBack<Object> gameNoticeCallBack) throws MDKException{
		Map<String, String> params = new HashMap<String,String>();
		params.put("ticket", StringUtils.getStricket());
		params.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
		final String resultString = doPost(GAMEAPIURL + "/2/notice/index", params);
		try {
			JSONObject jsonObject =  new JSONObject(resultString);
			JSONObject data = jsonObject.getJSONObject("data");
			String content = data.getString("notice_content");
			int noticeType = data.getInt("notice_type");
			map.put("notice_content", content);
			map.put("notice_type", noticeType+"");
		} catch (JSONException e) {
			// The thrown exception reaches NoticeTask.onTaskError, which tells the callback.
			log.d("notice=40104");
			log.d("notice服务器数据解析失败");
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器数据解析失败", e);
		}
	}
	private class NoticeTask extends BaseTask { // 定义获取公告的任务

		HttpCallBack<Object> noticeCallBack = null;
		/**
		 * Filled by fetchNotice during executeTask and read afterwards by handleNoticeSuccess.
		 */
		Map<String, String> noticeResultMap = null;

		public NoticeTask(Context context,
				HttpCallBack<Object> getNoticeCallBack) {
			super(context);
			noticeCallBack = getNoticeCallBack;
		}

		@Override
		protected void onPreTask() {

		}

		@Override
		protected Object executeTask(Object... params) throws Exception {
			return fetchNoticeInBackground(params);
		}

		protected Void fetchNoticeInBackground(Object... params) throws MDKException {
			// A new map on each run, so stale notice values are never reported.
			noticeResultMap = new HashMap<String, String>();
			fetchNotice(noticeResultMap, noticeCallBack);
			return null;
		}

		protected void handleNoticeSuccess(Void result) {
			if (null != noticeCallBack) {
				String content = noticeResultMap.get("notice_content");
				String noticeType = noticeResultMap.get("notice_type");
				// No profile applies here, so the first argument is null; content and type follow
				// as extra arguments.
				noticeCallBack.doSucess(null, content, noticeType);
			}
		}

		@Override
		protected void onTaskSuccess(Object result) {
			handleNoticeSuccess((Void) result);
		}

		@Override
		protected void onTaskFinish() {

		}

		@Override
		protected void onTaskError(Exception e) {
			if(noticeCallBack!=null){
				// Even an MDKException is wrapped in a new one and reported as CLIENT_OTHER, and
				// nothing happens when the callback is null.
				noticeCallBack.doFailure(new MDKException(e), MDKError.CLIENT_OTHER);
			}
		}

	}
	
	
}
