/*
 * Routes requests from the game, given as integer message codes with optional int or string
 * arguments, onto one Android Handler whose switch carries out each action: confirmation dialogs,
 * login, friend, nearby and ranking list requests, sharing, payment, vibration, update prompts and
 * activity launches. onCreateHandleMessage must run first, because it stores the activity, login
 * and user-list helpers and builds the Handler that every onSendMessage overload posts to. A
 * message that carries a second string parks it in s_messageMap under the first string, and the
 * handler reads that entry and then removes it. Other-user-data requests are sent one at a time
 * through s_requestOtherUserList, and getScreenShot writes the activity's window to an image file.
 */
package com.dorviria;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.api.MDKMomo;
import com.fendatia.texaspoker.OGUtilities;
import com.fendatia.texaspoker.TexasPoker;
import com.dorviria.util.StringUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertMessage 
{
	static TexasPoker s_activity = null;
	static MomoLogin  s_momoLogin = null;
	static UserList s_momoUserList = null;
	/**
	 * Side data for SHARE_TO_USER, SHARE_TO_SHEET and PAY, keyed by the string sent as msg.obj;
	 * each of those cases removes its own key once handled.
	 */
	static Map<String, String> s_messageMap = null;
	/**
	 * User ids for other-user-data requests, oldest first: the head's request is in flight, the
	 * rest wait.
	 */
	static List<String> s_requestOtherUserList = null;
	/**
	 * Last update response passed to onSetUmengUpdated; it stays set after the dialog has been
	 * shown.
	 */
	public static UpdateResponse s_UpdateResponse = null;
	/**
	 * Gate for the update dialog: MSG_CHECK_UMENG_UPDATED shows the dialog only while this is
	 * true, then resets it to false.
	 */
	public static boolean s_bLoginDlgLoaded = false; 
	
	/**
	 * Message codes handled by the switch in onCreateHandleMessage; a code with no case there
	 * falls to the default branch and is ignored.
	 */
	public static final int MSG_REQUEST_EXITGAME = 90;
	public static final int MSG_REQUEST_LOGIN = 91;
	public static final int MSG_REQUEST_LOGOUT = 92;
	public static final int MSG_REQUEST_GETFRIEND_LIST = 102;
	public static final int MSG_REQUEST_GETNEARBY_LIST = 103;
	public static final int MSG_REQUEST_GET_RANK_FRIEND_LIST = 104;
	public static final int MSG_REQUEST_GET_RANK_WORLD_LIST = 105;
	public static final int MSG_REQUEST_GET_RANK_AREA_LIST = 106;
	public static final int MSG_REQUEST_GET_OTHER_USERDATA = 107;
	public static final int MSG_REQUEST_REQUEST_OTHER_USERDATA_FINISHED = 108;
	public final static int MSG_REQUEST_ADD_FRIEND = 109;
	public static final int MSG_REQUEST_SHARE_TO_USER = 110; 
	public static final int MSG_REQUEST_SHARE_TO_SHEET = 111; 
	public static final int MSG_REQUEST_SAVE_PHOTO = 112;
	public static final int MSG_REQUEST_SHAKE = 113; 
	public static final int MSG_CHECK_UMENG_UPDATED = 114; 
	public static final int MSG_REQUEST_GOTO_TIEBA = 117; 
	public static final int MSG_REQUEST_GOTO_FEED_BACK = 118; 
	public static final int MSG_REQUEST_PAY = 120; 
	public static final int MSG_GET_DEVICE_TOKEN = 121; 
	public static final int MSG_READ_VERSION = 122; 
	public static final int MSG_UMENG_FORCE_UPDATE = 123; 
	public static final int MSG_PERSONAL_CENTER_UPDATE = 124; 
	
	/**
	 * Created in onCreateHandleMessage; every send method dereferences it, so sending before that
	 * call throws NullPointerException.
	 */
	private static Handler s_handleMessage = null;
	
	/**
	 * Posts a code with no arguments, which suits cases that read nothing from the message, such
	 * as MSG_REQUEST_SHAKE.
	 */
	public static void onSendMessage(int nMessage)
	{
		s_handleMessage.sendEmptyMessage(nMessage);
	}

	/**
	 * Same as the one-argument form, but delivered after nDelayTime milliseconds.
	 */
	public static void onSendMessageDelayTime(int nMessage, int nDelayTime)
	{
		s_handleMessage.sendEmptyMessageDelayed(nMessage, nDelayTime);
	}
	
	public static void onSendMessage(int nMessage, int nParam)
	{
		Message msg = new Message();
		msg.what = nMessage;
		msg.arg1 = nParam;
		s_handleMessage.sendMessage(msg);
	}
	
	/**
	 * Fills arg1 and arg2, the pair that MSG_REQUEST_GETNEARBY_LIST passes to
	 * onRequestGetNearByList.
	 */
	public static void onSendMessage(int nMessage, int nParam1, int nParam2)
	{
		Message msg = new Message();
		msg.what = nMessage;
		msg.arg1 = nParam1;
		msg.arg2 = nParam2;
		s_handleMessage.sendMessage(msg);
	}
	
	/**
	 * Fills arg1 and obj, the form the three ranking-list cases read.
	 */
	public static void onSendMessage(int nMessage, int nParam, String strParam)
	{
		Message msg = new Message();
		msg.what = nMessage;
		msg.arg1 = nParam;
		msg.obj = strParam;
		s_handleMessage.sendMessage(msg);
	}

	public static void onSendMessage(int nMessage,String strParam)
	{
		Message msg = new Message();
		msg.what = nMessage;
		msg.obj = strParam;
		s_handleMessage.sendMessage(msg);
	}
	
	/**
	 * Stores strData under strParam before posting, so the handler can fetch it through msg.obj.
	 * If the same strParam is sent twice before the first is handled, the second strData
	 * overwrites the first; the first message then uses the second value and removes the key, and
	 * the second message finds nothing and does nothing.
	 */
	public static void onSendMessage(int nMessage, String strParam,String strData)
	{
		Message msg = new Message();
		msg.what = nMessage;
		msg.obj = strParam;
		s_messageMap.put(strParam,strData);
		s_handleMessage.sendMessage(msg);
	}
	
	static Context getContext()
	{
		return TexasPoker.getContext();
	}
	
	public static void onLogOut()
	{
		MDKMomo.defaultMDKMomo().logout();
	}
	
	/**
	 * Keeps the response for MSG_CHECK_UMENG_UPDATED and posts that check, so the dialog is shown
	 * on the handler's thread.
	 */
	public static void onSetUmengUpdated(UpdateResponse updateInfo)	
	{
		s_UpdateResponse = updateInfo;
		onSendMessage(AlertMessage.MSG_CHECK_UMENG_UPDATED);
	}
	
	/**
	 * Renders the activity's decor view through its drawing cache and writes it to sFileName, as
	 * JPEG when sType is exactly "jpg" and as PNG otherwise. Returns false only when the cache
	 * yields no bitmap; a null activity or a failed write still returns true.
	 */
	public static boolean getScreenShot(String sFileName, String sType, int id) 
	{
		boolean bRet = true;
		
		Log.d("getScreenShot:"+sFileName +","+sType,"getScreenShot:"+sFileName+","+sType);
		if(s_activity != null)
		{
			View view = s_activity.getWindow().getDecorView();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
	        final Bitmap bitmap = view.getDrawingCache();
	        if(bitmap != null)
	        {
			    try(FileOutputStream out = new FileOutputStream(sFileName)){
	
	                if ("jpg".equals(sType)) {
	                	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);	
	                } else 
	                {
	                	bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	                }
	                
	                if (out != null) 
	                {
	                    out.flush();
	                	out.close();
	                }	                
	                System.out.println("file"+sFileName+"output done.");
          
	            }catch (Exception e)
	            {
	              e.printStackTrace();
	            }	
	        }
	        else
	        {
	        	System.out.println("bitmap is NULL!");
	        	bRet = false;
	        }

		}
		return bRet;
	}
	
	/**
	 * Must be called before any send. The Handler is built without a Looper argument, so it binds
	 * to the calling thread's Looper and runs every case on that thread; construction throws if
	 * that thread has no Looper.
	 */
	public static void onCreateHandleMessage(TexasPoker activity, MomoLogin momoLogin, UserList momoUserList)
	{
		s_activity = activity;
		s_momoLogin = momoLogin;
		s_momoUserList = momoUserList;
		s_messageMap = new HashMap<String, String>();
		s_requestOtherUserList = new ArrayList<String>();
		
		s_handleMessage = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_REQUEST_EXITGAME:
					// Asks for confirmation; the negative button only dismisses the dialog, and
					// the positive one ends the whole process through OGUtilities.shutDown.
					new AlertDialog.Builder(AlertMessage.getContext())
					.setTitle("提示") 
					.setMessage("确定要退出游戏吗？")
					.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							OGUtilities.shutDown();						
						}
					}).show();					
					break;
				case MSG_REQUEST_LOGIN:
					Log.d("umeng", "onCreateHandleMessage onRequestMomoLogin");							
					s_momoLogin.onRequestMomoLogin();
					break;
				case MSG_REQUEST_LOGOUT:
					// Same confirmation flow as exit: confirming kills the process through
					// OGUtilities.shutDown.
					new AlertDialog.Builder(AlertMessage.getContext())
					.setTitle("提示") 
					.setMessage("确定要注销吗？")
					.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							OGUtilities.shutDown();						
						}
					}).show();					
					break;
				case MSG_REQUEST_GETFRIEND_LIST:
					s_momoUserList.onRequestGetFriendList();
					break;
				case MSG_REQUEST_GETNEARBY_LIST:
					// arg1 and arg2 come from onSendMessage(int, int, int).
					s_momoUserList.onRequestGetNearByList(msg.arg1, msg.arg2);
					break;
				case MSG_REQUEST_GET_RANK_FRIEND_LIST:
					// arg1 and the string in obj come from onSendMessage(int, int, String).
					s_momoUserList.onRequestGetRankFriendList(msg.arg1, (String)msg.obj);
					break;
				case MSG_REQUEST_GET_RANK_WORLD_LIST:
					s_momoUserList.onRequestGetRankWorldList(msg.arg1, (String)msg.obj);
					break;
				case MSG_REQUEST_GET_RANK_AREA_LIST:
					s_momoUserList.onRequestGetRankAreaList(msg.arg1, (String)msg.obj);
					break;
				case MSG_REQUEST_GET_OTHER_USERDATA:
					// The queue's head is the id being requested. With an empty queue the id is
					// requested at once; otherwise it waits until a FINISHED message sends it.
					s_requestOtherUserList.add((String)msg.obj);
					if(s_requestOtherUserList.size() == 1) {
						s_momoUserList.onRequestGetOtherUserData((String)msg.obj);
					}
					break;
				// Example: ids "a" then "b" arrive; the queue becomes [a] and a is requested, then
				// [a, b] and b waits. The first FINISHED leaves [b] and requests b; the second
				// leaves [] and requests nothing.
				case MSG_REQUEST_REQUEST_OTHER_USERDATA_FINISHED:
					// Drops the finished head, then sends the oldest waiting id. An empty queue
					// makes this do nothing.
					if(!s_requestOtherUserList.isEmpty()) {
						s_requestOtherUserList.remove(0);
					}
					if(!s_requestOtherUserList.isEmpty()) {
						String strUserID = s_requestOtherUserList.get(0);
						s_momoUserList.onRequestGetOtherUserData(strUserID);
					}
					break;
				case MSG_REQUEST_ADD_FRIEND:
					s_momoUserList.onRequestAddFriend((String)msg.obj);
					break;
				case MSG_REQUEST_SHARE_TO_USER:
				{
					// The key also names the target: it is split on commas, and with two or more
					// parts the first and second parts go to onRequestShareToUser around the
					// stored message; with fewer, the whole key is passed and the last argument is
					// empty. With no stored message nothing is shared, but the key is still
					// removed.
					String strText = (String)msg.obj;
					if(strText != null)
					{
						String[] text = StringUtils.str2Arr(strText, ",");					
						String strMessage = s_messageMap.get(strText);
						if(strMessage != null)
						{
							if(text.length >= 2) { 
								s_momoUserList.onRequestShareToUser(text[0], strMessage, text[1]);
							} else {
								s_momoUserList.onRequestShareToUser(strText, strMessage, "");
							}
						}
						s_messageMap.remove(msg.obj);
					}
				}
					break;
				case MSG_REQUEST_SHARE_TO_SHEET:
				{
					String strText = (String)msg.obj;
					if(strText != null)
					{
						// The stored message is shared with the key itself as the second argument.
						String strMessage = s_messageMap.get(strText);
						if(strMessage != null)
							s_momoUserList.onRequestShareToSheet(strMessage, strText);
						
						s_messageMap.remove(msg.obj);
					}
				}	
					break;
				case MSG_REQUEST_SAVE_PHOTO:
					s_momoUserList.onRequestSavePhoto((String)msg.obj);
					break;
				case MSG_REQUEST_SHAKE:
					try {
						// Vibrates for 300 milliseconds; any failure, such as a null service, is
						// printed and ignored.
						Vibrator vibrator = (Vibrator)s_activity.getSystemService(Context.VIBRATOR_SERVICE);  
				        vibrator.vibrate(300);  
					} catch(Exception exp) {
						exp.printStackTrace();
					}
					break;
				case MSG_CHECK_UMENG_UPDATED:
					// Shows the update dialog only when a response is stored and the flag is true.
					// The flag is then cleared, so a later check shows nothing until the flag is
					// set again; a dialog failure is logged and still clears the flag.
					if (s_UpdateResponse != null && s_bLoginDlgLoaded) {
						
						try
						{
							Log.d("umeng", s_UpdateResponse.version);
							UmengUpdateAgent.showUpdateDialog(s_activity, s_UpdateResponse);
							Log.d("umeng", s_UpdateResponse.version);
						}catch(Exception ex)
						{
							Log.d("umeng", "update:" + ex.getMessage());
						}
						s_bLoginDlgLoaded = false;
					}

					break;
				case MSG_REQUEST_GOTO_TIEBA:					
					try
					{
						// Both SDK exceptions lead to the same long toast and a printed stack
						// trace.
						MDKLaunch launch = new MDKLaunch();
						Intent it = launch.getMomobaActivityIntent(getContext());
						getContext().startActivity(it);
					}catch(MDKSupportException e)
					{
						Toast.makeText(AlertMessage.getContext(), "陌陌客户端版本过低或未安装", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}catch(MDKException e)
					{
						Toast.makeText(AlertMessage.getContext(), "陌陌客户端版本过低或未安装", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					
					break;
				case MSG_REQUEST_GOTO_FEED_BACK:
					{
						// Launches the same activity intent as MSG_PERSONAL_CENTER_UPDATE, with no
						// exception handling.
						MDKLaunch launch = new MDKLaunch();
						Intent it = launch.getPersionalCenterActivityIntet(getContext());
						getContext().startActivity(it);
					}

					break;
				case MSG_REQUEST_PAY:
				{
					// obj is the key and the stored value is the trade id. The lookup uses the key
					// as sent, while buyPayment receives it trimmed.
					String strText = (String)msg.obj;
					if(strText != null)
					{
						String strTradeID = s_messageMap.get(strText);
						if(strTradeID != null) {
							Log.d("request momo pay...", strText.trim() + "..." + strTradeID);
							s_momoLogin.buyPayment(strText.trim(), strTradeID);
						}
						s_messageMap.remove(msg.obj);
					}
				}
					break;
				case MSG_GET_DEVICE_TOKEN:
					// Reads the token and hands it to MomoCallBack.onGetDeviceToken on the
					// handler's thread.
					String deviceToken = TexasPoker.getDeviceToken();
					MomoCallBack.onGetDeviceToken(deviceToken);
					break;
				case MSG_READ_VERSION:
				{
					String strVersion = TexasPoker.getVerion();
					MomoCallBack.onGetAppVersion(strVersion);	
				}
					break;
				case MSG_UMENG_FORCE_UPDATE:
					UmengUpdateAgent.forceUpdate(AlertMessage.getContext());
					break;
				case MSG_PERSONAL_CENTER_UPDATE:
					MDKLaunch launch = new MDKLaunch();
					Intent it = launch.getPersionalCenterActivityIntet(getContext());
					getContext().startActivity(it);
					break;
				default:
					break;
				}
			}
		};
	}	
}
