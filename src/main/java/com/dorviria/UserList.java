/*
 * Connects the game's social features to the MDK SDK. Each public onRequest method starts an
 * MDKInfo, MDKRank or MDKOperate call with a callback, and that callback reports the outcome
 * through static MomoCallBack methods. User-list results go out one user at a time with an integer
 * tag, followed by one completion call with the same tag: 1 friends, 2 nearby, 3 friend rank, 4
 * world rank, 5 area rank, 6 single user. Every failure path first calls MomoLogin.clearAuth when
 * the error code is one of the two token errors, then reports the failure. Feed sharing may first
 * copy an asset image into internal storage, and photo saving runs as a BaseTask subclass held in
 * one field.
 */
package com.dorviria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.MDKRank;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.fendatia.texaspoker.TexasPoker;
import com.dorviria.synctask.BaseTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class UserList 
{
	/**
	 * m_Scheme and m_CallBackId are fixed values that both share calls pass to the SDK together
	 * with m_Summ.
	 */
	private static final String m_Scheme = "com.wemomo.game.mahjong";
	private static final String m_CallBackId = "U123";
	/**
	 * Set once in the constructor and used as the context for every SDK call and for file, asset
	 * and broadcast access, so it must not be null.
	 */
	TexasPoker m_activity = null;
	/**
	 * Holds the save task started by onRequestSavePhoto, and onTaskFinish sets it back to null.
	 */
	SavePhotoTask savePhotoTask = null;
	/**
	 * Public and not final, so a caller can change the summary text that later share calls send.
	 */
	public String m_Summ = "麻将大战-势不可挡!";
	/**
	 * Shared by the friend-list and nearby requests, while onRequestGetOtherUserData creates its
	 * own MDKInfo.
	 */
	MDKInfo mdkInfo = null;
	
	/**
	 * 
	 * @param activity
	 */
	public UserList(TexasPoker activity)
	{
		m_activity = activity;
		mdkInfo = new MDKInfo();
	}
	
	private Context getApplicationContext()
	{
		// Throws NullPointerException if the object was built with a null activity.
		return m_activity.getApplicationContext();
	}
	
    /**
     * 获取好友--回调
     */
    HttpCallBack<List<MDKUser>> friendListCallBack=new HttpCallBack<List<MDKUser>>() {
        @Override
        public void doSucess(List<MDKUser> response, String... results) {
        	// A null list skips the per-user loop but still reaches the completion call, so the
        	// caller sees an empty result and not silence.
        	if(response != null)
        	{
        		for(MDKUser user : response) 
        		{
        			MomoCallBack.onLoadUserDataSuccess(user, 1, "");
        		}
        	}
        	Log.d("==================", "ok");
			MomoCallBack.onLoadUserDataSuccessed(1, "");
        }
        @Override
        public void doFailure(Exception error, int errorCode) {  
        	// Only the two token errors clear stored authorization, and any other code is reported
        	// without touching login state.
        	if(errorCode == MDKError.SERVER_TOKEN_EXPIRED || errorCode == MDKError.SERVER_TOKEN_INVALIDATE)
        	{
        		MomoLogin.clearAuth();
        	}
        	MomoCallBack.onLoadUserDataFail(1, "", errorCode, error.getMessage());
        }
        // Cancellation reports nothing, so after a cancel the caller gets neither completion nor
        // failure.
        @Override
        public void doCancel() {
        }
    };
	
	/**
	 * 获取好友
	 */
	public void onRequestGetFriendList()
	{
        try {
			// If starting the request throws MDKException, the exception is only printed and no
			// MomoCallBack method runs, so the caller is never told.
			mdkInfo.getFriendList(m_activity,friendListCallBack, MDKAuthType.All);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 获取附近的人--回调
     */
    HttpCallBack<List<MDKUser>> nearByListCallBack=new HttpCallBack<List<MDKUser>>() {
        @Override
        public void doSucess(List<MDKUser> response, String... results) {
        	if(response !=null )
        	{
        		for (MDKUser user : response) 
        		{
                    Log.d("==============", "GetFriendsTask:user.getDistance:"+user.getName()+","+user.getDistance());
	    			// Each nearby user is reported with tag 2, after a debug log of the user's
	    			// name and distance.
	    			MomoCallBack.onLoadUserDataSuccess(user, 2, "");
        		}
	        }
			MomoCallBack.onLoadUserDataSuccessed(2, "");
        }
        @Override
        public void doFailure(Exception error, int errorCode) {  
        	if(errorCode == MDKError.SERVER_TOKEN_EXPIRED || errorCode == MDKError.SERVER_TOKEN_INVALIDATE)
        	{
        		MomoLogin.clearAuth();
        	}
        	MomoCallBack.onLoadUserDataFail(2, "", errorCode, error.getMessage());
        }
        @Override
        public void doCancel() {
        }
    };
	
	/**
	 * 获取附近的人
	 */
	public void onRequestGetNearByList(int nIndex, int nCount)
	{
        try {
			// The sex and time filters and the boolean flag are fixed here, and only the paging
			// values nIndex and nCount come from the caller.
			mdkInfo.getNearbyPlayerList(m_activity,nearByListCallBack, MDKSexType.Unknown, MDKTimeType.DAY_3, false, nIndex, nCount);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取世界排行
	 */
	public void onRequestGetRankWorldList(int nCount, final String scoreType)
	{
        try {
        	// The callback is built on every call instead of kept in a field, so it can capture
        	// the final scoreType and echo it back in the success reports.
        	HttpCallBack<List<MDKUser>> worldRankListCallBack=new HttpCallBack<List<MDKUser>>() {
                @Override
                public void doSucess(List<MDKUser> response, String... results) {
		    		if(response != null) 
		    		{
		    			for(MDKUser user : response) 
		    			{
		        			MomoCallBack.onLoadUserDataSuccess(user, 4, scoreType);
		    			}
		    		}
	    			MomoCallBack.onLoadUserDataSuccessed(4, scoreType);
                }
                @Override
                public void doFailure(Exception error, int errorCode) {
                	if(errorCode == MDKError.SERVER_TOKEN_EXPIRED || errorCode == MDKError.SERVER_TOKEN_INVALIDATE)
                	{
                		MomoLogin.clearAuth();
                	}
                	MomoCallBack.onLoadUserDataFail(4, "", errorCode, error.getMessage());
                }
                @Override
                public void doCancel() {
                }
            };
			MDKRank mdkRank = new MDKRank();
        	// scoreType stays a string for the callbacks but is parsed for the SDK, so "3" becomes
        	// 3. A non-numeric value throws NumberFormatException, which the MDKException catch
        	// does not handle, and no request is started.
        	mdkRank.getWorldRankList(m_activity,worldRankListCallBack, Integer.parseInt(scoreType), nCount);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取好友排行
	 */
	public void onRequestGetRankFriendList(int nCount, final String scoreType)
	{
        try {
        	// Follows the same pattern as the world rank with tag 3, except that the failure
        	// report also carries scoreType.
        	HttpCallBack<List<MDKUser>> friendRankListCallBack=new HttpCallBack<List<MDKUser>>() {
                @Override
                public void doSucess(List<MDKUser> response, String... results) {
		    		if(response != null) 
		    		{
		    			for(MDKUser user : response) 
		    			{
		    				MomoCallBack.onLoadUserDataSuccess(user, 3, scoreType);
		    			}    			
		    		}
	    			MomoCallBack.onLoadUserDataSuccessed(3, scoreType);
                }
                @Override
                public void doFailure(Exception error, int errorCode) {
                	if(errorCode == MDKError.SERVER_TOKEN_EXPIRED || errorCode == MDKError.SERVER_TOKEN_INVALIDATE)
                	{
                		MomoLogin.clearAuth();
                	}
	    			MomoCallBack.onLoadUserDataFail(3, scoreType, errorCode, error.getMessage());
                }
                @Override
                public void doCancel() {
                }
            };
            MDKRank mdkRank = new MDKRank();
            // The parse rule from the world-rank request applies here too: a non-numeric scoreType
            // throws NumberFormatException before any request is made.
            mdkRank.getFriendRankList(m_activity,friendRankListCallBack, Integer.parseInt(scoreType), nCount);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取地域排行
	 */
	public void onRequestGetRankAreaList(int nCount, final String scoreType)
	{
        try {
        	// Area rank uses tag 5 and echoes scoreType in both its success and failure reports.
        	HttpCallBack<List<MDKUser>> areaRankListCallBack=new HttpCallBack<List<MDKUser>>() {
                @Override
                public void doSucess(List<MDKUser> response, String... results) {
		    		if(response != null) 
		    		{
		    			for(MDKUser user : response) 
		    			{
		    				MomoCallBack.onLoadUserDataSuccess(user, 5, scoreType);
		    			}    			
		    		}
	    			MomoCallBack.onLoadUserDataSuccessed(5, scoreType);
                }
                @Override
                public void doFailure(Exception error, int errorCode) {
                	if(errorCode == MDKError.SERVER_TOKEN_EXPIRED || errorCode == MDKError.SERVER_TOKEN_INVALIDATE)
                	{
                		MomoLogin.clearAuth();
                	}
	    			MomoCallBack.onLoadUserDataFail(5, scoreType, errorCode, error.getMessage());
                }
                @Override
                public void doCancel() {
                }
            };
            MDKRank mdkRank = new MDKRank();
            // Besides the parsed score type and count, the SDK receives a fixed false flag.
            mdkRank.getAreaRankList(m_activity,areaRankListCallBack, Integer.parseInt(scoreType),false, nCount);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 获取其他人用户资料--回调
     */
    HttpCallBack<MDKUser> userInfoCallBack=new HttpCallBack<MDKUser>() {
        @Override
        public void doSucess(MDKUser response, String... results) {
            Log.d("Texas", "GetOtherUserDataTaskuser.getDistance:"+response.toString());
			// A single user is reported with tag 6 and then completed with the same tag, so the
			// caller can treat it like a one-element list.
			MomoCallBack.onLoadUserDataSuccess(response, 6, "");
			MomoCallBack.onLoadUserDataSuccessed(6, "");
        }
        @Override
        public void doFailure(Exception error, int errorCode) {  
        	if(errorCode == MDKError.SERVER_TOKEN_EXPIRED || errorCode == MDKError.SERVER_TOKEN_INVALIDATE)
        	{
        		MomoLogin.clearAuth();
        	}
        	MomoCallBack.onLoadUserDataFail(6, "", errorCode, error.getMessage());
        }
        @Override
        public void doCancel() {
        }
    };
	/**
	 * 获取其他用户
	 */
	public void onRequestGetOtherUserData(String userMomoID)
	{
        try {
			// A fresh MDKInfo is created for this request, and the mdkInfo field is left unused
			// here.
			MDKInfo mdkInfo = new MDKInfo();
			mdkInfo.getUserInfo(m_activity,userInfoCallBack,userMomoID);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 请求添加好友--回调
     */
    HttpCallBack<Object> applyBeFriendsCallBack=new HttpCallBack<Object>() {
        @Override
        public void doSucess(Object response, String... results) {
   			// Neither the success nor the failure report carries the target user id, so the caller
   			// has to track which request is pending.
   			MomoCallBack.onRequestAddFriendSuccess();
        }

        @Override
        public void doFailure(Exception error, int errorCode) {  
        	if(errorCode == MDKError.SERVER_TOKEN_EXPIRED || errorCode == MDKError.SERVER_TOKEN_INVALIDATE)
        	{
        		MomoLogin.clearAuth();
        	}
   			MomoCallBack.onRequestAddFriendFail();
        }

        @Override
        public void doCancel() {
        }
    };

	/**
	 * 请求添加好友
	 */
	public void onRequestAddFriend(String momoUserID)
	{
        try {
			MDKOperate mdkOperate = new MDKOperate();
			// The empty string is passed as the last argument of applyBeFriends.
			mdkOperate.applyBeFriends(m_activity,applyBeFriendsCallBack, momoUserID, "");
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 分享到个人--回调
     */
    HttpCallBack<Object> shareToFriendCallBack=new HttpCallBack<Object>() {
        @Override
        public void doSucess(Object response, String... results) {
   			// Both share callbacks report through the same onRequestShareSuccess and
   			// onRequestShareFail methods, so the caller cannot tell which kind of share finished.
   			MomoCallBack.onRequestShareSuccess();
        }
        @Override
        public void doFailure(Exception error, int errorCode) {  
        	if(errorCode == MDKError.SERVER_TOKEN_EXPIRED || errorCode == MDKError.SERVER_TOKEN_INVALIDATE)
        	{
        		MomoLogin.clearAuth();
        	}
   			MomoCallBack.onRequestShareFail();
        }
        @Override
        public void doCancel() {
        }
    };
	/**
	 * 分享到个人
	 */
	public void onRequestShareToUser(String momoUserID, String shareMessage, String fileName)
	{
        try {
			MDKOperate mdkOperate = new MDKOperate();
            // Only the text message goes out here, along with the scheme, callback id and summary
            // fields.
            mdkOperate.shareToFriend(m_activity,shareToFriendCallBack, momoUserID,shareMessage, m_Scheme, m_CallBackId, m_Summ);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 分享到广场--回调
     */
    HttpCallBack<Object> shareToFeedCallBack=new HttpCallBack<Object>() {
        @Override
        public void doSucess(Object response, String... results) {
   			MomoCallBack.onRequestShareSuccess();
        }
        @Override
        public void doFailure(Exception error, int errorCode) {  
        	if(errorCode == MDKError.SERVER_TOKEN_EXPIRED || errorCode == MDKError.SERVER_TOKEN_INVALIDATE)
        	{
        		MomoLogin.clearAuth();
        	}
   			MomoCallBack.onRequestShareFail();

        }
        @Override
        public void doCancel() {
        }
    };

	/**
	 * 分享到广场
	 */
	public void onRequestShareToSheet(String shareMessage, String fileName)
	{
        try {
        	// fileName is first tried as a path. Only if no file exists there is it treated as an
        	// asset name.
        	File imageFile = new File(fileName);
	        try {
	        	if(!imageFile.exists())
	        	{
					// The asset is copied into the app files directory under the same name, so
					// asset "a.png" becomes filesDir + "/a.png". FileOutputStream does not create
					// missing parent folders, so a name containing subfolders fails and takes the
					// IOException path.
					String strPath = m_activity.getFilesDir().getAbsolutePath() + "/";
					strPath = strPath + fileName;
		        	InputStream ins = m_activity.getResources().getAssets().open(fileName);
		        	imageFile = new File(strPath);
		        	// Try-with-resources closes both the asset stream and the output file, even
		        	// when the copy throws partway.
		        	try (ins; OutputStream os = new FileOutputStream(imageFile)) {
			        	byte[] buffer = new byte[8192];
			        	int bytesRead = 0;
			        	// read returns -1 at the end of the stream, and writing only bytesRead
			        	// bytes keeps the last, shorter chunk from being padded.
			        	while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) 
			        	{
			        		os.write(buffer, 0, bytesRead);
			        	}
		        	}
	        	}
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	// A missing asset or a failed copy leaves no image to share.
	        	MomoCallBack.onRequestShareFail();
	        	return;
	        }
			// The SDK call runs only after the copy succeeded or the file already existed, so
			// imageFile names an existing file.
			MDKOperate mdkOperate = new MDKOperate();
			mdkOperate.shareToFeed(m_activity,shareToFeedCallBack, shareMessage,imageFile, m_Scheme, m_CallBackId, m_Summ);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 保存到相册--回调
     */
    private class SavePhotoTask extends BaseTask<Object, Object, Object>
    {
    	/**
    	 * Path of the image that executeTask decodes.
    	 */
    	String photoFileName = null;
    	
    	public SavePhotoTask(Context context, String fileName)
    	{
    		super(context);
    		photoFileName = fileName;
    	}

    	@Override
    	protected Object executeTask(Object ... params) throws MDKException
    	{
    		Bitmap bitmap = BitmapFactory.decodeFile(photoFileName);
			String picPath = MediaStore.Images.Media.insertImage(m_activity.getContentResolver(), bitmap, "cameraPhoto", "");
    		// A null path from insertImage becomes an MDKException, so the failure reaches
    		// onTaskError like any other.
    		if (picPath == null)
    		{
    			throw new MDKException();
    		}
    		else
        	{
        		// Builds a file URI of the external storage root, which the media broadcast needs.
        		String strText = "file://";
    			strText += Environment.getExternalStorageDirectory();
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(strText));
                try{
                	// If sending the broadcast throws, the same path is handed to
                	// MediaScannerConnection.scanFile instead.
                	m_activity.sendBroadcast(intent);
                }catch(Exception ex){
                	MediaScannerConnection.scanFile(m_activity, new String[] {strText}, null, null);
                }
        	}
    		return null;
    	}
    	
    	@Override
    	protected void onTaskSuccess(Object result)
    	{
			MomoCallBack.onSavePhotoSuccess();
    	}
    	
    	@Override
    	protected void onTaskError(MDKException exception)
    	{
        	// The same token-error check as the HTTP callbacks runs on the exception's error code
        	// before the failure is reported.
        	if(exception.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED || exception.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE)
        	{
        		MomoLogin.clearAuth();
        	}
			MomoCallBack.onSavePhotoFail();
    	}
    	
    	@Override
    	protected void onTaskFinish()
    	{
    		// Dropping the reference here lets the finished task be collected and marks that no
    		// save is running.
    		savePhotoTask = null;
    	}
    }
    
    
	/**
	 * 保存到相册
	 */
	public void onRequestSavePhoto(String fileName)
	{
		Log.d("umeng", fileName);
		// Each call replaces the field with a new task without checking for one already running,
		// then starts it through BaseTask.execute.
		savePhotoTask = new SavePhotoTask(m_activity, fileName);
		savePhotoTask.execute();
	}

	protected void onDestroy()
	{
	}
}
