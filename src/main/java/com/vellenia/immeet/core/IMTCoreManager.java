/*
 * Keeps one shared session object that drives a chat client's link to its server through an
 * IMTCore instance. launchApp must run first: it stores the Context used later for the database,
 * broadcasts and alarms, and restores any saved credentials. After a connection succeeds,
 * onConnectionSuccess either logs in or registers, depending on which of setLoginData or
 * setRegisterData ran last. Outgoing requests go through sendExtensionRequest, and response
 * listeners are kept per command string and removed when first looked up. Server callbacks save
 * data through DBHelper, update counters in AppContext and AppSettings, and tell the UI through
 * the current activity or broadcasts.
 */
package com.vellenia.immeet.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.broadcast.LocationReceiver;
import com.vellenia.immeet.broadcast.TimestampReceiver;
import com.vellenia.immeet.cmds.IMTMeetUserCmds;
import com.vellenia.immeet.common.AESCodec;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppManager;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.Constants;
import com.vellenia.immeet.common.HttpsClient;
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.db.FriendsCache;
import com.vellenia.immeet.mode.AcceptFriendResModel;
import com.vellenia.immeet.mode.EnterWifiQunReqMode;
import com.vellenia.immeet.mode.GeoipRspModel;
import com.vellenia.immeet.mode.KickOutResModel;
import com.vellenia.immeet.mode.LocationResultModel;
import com.vellenia.immeet.mode.LoginResModel;
import com.vellenia.immeet.mode.MessageModel;
import com.vellenia.immeet.mode.PhotoModel;
import com.vellenia.immeet.mode.ReceiveFriendMsgResModel;
import com.vellenia.immeet.mode.ReceiveFriendReqResModel;
import com.vellenia.immeet.mode.ReceiveWifiQunMsgResModel;
import com.vellenia.immeet.mode.RegisterResModel;
import com.vellenia.immeet.mode.SendFriendMsgReqModel;
import com.vellenia.immeet.mode.SendFriendMsgResModel;
import com.vellenia.immeet.mode.SendWifiQunMsgReqModel;
import com.vellenia.immeet.mode.SendWifiQunMsgRspModel;
import com.vellenia.immeet.mode.UnreadMsgesRepModel;
import com.vellenia.immeet.mode.UpdateIpReqModel;
import com.vellenia.immeet.mode.UserDetailModel;
import com.vellenia.immeet.mode.UserEnterOrExitWifiQunResModel;
import com.vellenia.immeet.mode.UserModel;
import com.vellenia.immeet.mode.WifiQunData;
import com.vellenia.immeet.params.IMTMeetClientTypeParam;
import com.vellenia.immeet.params.IMTMessageTypeParam;
import com.vellenia.immeet.ui.ChatActivity;
import com.vellenia.immeet.ui.FriendRequestAct;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import de.greenrobot.meetdao.Chat;
import de.greenrobot.meetdao.Friend;
import de.greenrobot.meetdao.FriendRequest;
import de.greenrobot.meetdao.MeetMessage;
import de.greenrobot.meetdao.User;
import de.greenrobot.meetdao.UserLifePhoto;
import de.greenrobot.meetdao.UserMessage;
import de.greenrobot.meetdao.WifiQunMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import sfs2x.client.entities.SFSRoom;

/**
 * 
 * @ClassName:IMTCoreManager
 * @Description: 该类用于处理网络的连接，与服务端的各种请求, 并将返回的数据分发给界面.
 */
public class IMTCoreManager {

	/**
	 * Created once in the constructor; every connect, login, register and extension request in
	 * this class goes through it.
	 */
	private IMTCore core;

	/**
	 * Created on the first shareManager call and returned on every later one, so all callers share
	 * the fields below.
	 */
	private static IMTCoreManager coreManager;

	/**
	 * Parsed with Long.parseLong in onConnectionSuccess and onLoginSuccess, so on the login path
	 * it must hold a numeric id or those calls throw NumberFormatException.
	 */
	private String loginName;

	/**
	 * Kept as plain text in memory; only the AESCodec-encrypted form is written to AppSettings, by
	 * onLoginSuccess and onRegisterSuccess.
	 */
	private String password;

	/**
	 * Set only by launchApp; until then the database, broadcast and alarm calls below have no
	 * Context to use.
	 */
	private Context context;
	
	/**
	 * Decides how login results are reported: when true, onLoginSuccess and onLoginError send
	 * broadcasts; when false, they call the one-shot listener registered for the login action.
	 */
	private boolean autoLogin = false;
	
	/**
	 * Becomes true after a login or register succeeds and false after clearLoginData; onLoginError
	 * reads it to stay silent when an automatic re-login fails on a session that was already up.
	 */
	private boolean userLogined = false;

	/**
	 * Only stored and returned here; no other method in this class reads it.
	 */
	private IMTCoreDataListener authListener;

	/**
	 * For registration, the value from setRegisterData is sent as is; on the login path
	 * onConnectionSuccess replaces it with freshly built parameters.
	 */
	private ISFSObject params; // 登陆参数

	/**
	 * Read by onConnectionSuccess to choose login (1) or register (2); onRegisterSuccess sets it
	 * back to 1 so a later reconnect logs in.
	 */
	private int loginReq = 1; // 1表示登陆, 2表示注册。
	
	/**
	 * 存放需要通知的对象,如注册界面,登录界面
	 */
	private HashMap<String, IMTCoreDataListener> dataListener;

	public IMTCoreDataListener getAuthListener() {
		return authListener;
	}

	public void setAuthListener(IMTCoreDataListener authListener) {
		this.authListener = authListener;
	}

	/**
	 * Private so instances come only from shareManager; the listener map starts empty.
	 */
	private IMTCoreManager() {
		core = new IMTCore();
		dataListener = new HashMap<String, IMTCoreDataListener>();
	}

	public static IMTCoreManager shareManager() {
		if (null == coreManager) {
			coreManager = new IMTCoreManager();
		}
		return coreManager;
	}

	/**
	 * 使用core的方法时，需要调用该方法
	 * @param context
	 */
	public void launchApp(Context context) {
		// Must run before any method that uses context; it also passes the Context on to core.
		this.context = context;
		core.setContext(context);
		loginName = AppSettings.getString("loginName");
		String aesPassword = AppSettings.getString("password");
		try {
			// An empty stored value skips decryption. If decryption throws, the exception is only
			// printed. In both cases password keeps its previous value, which is null on a fresh
			// start.
			if (aesPassword.length() > 0) {
				password = AESCodec.decrypt(aesPassword, "<aes-key-placeholder>");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Automatic login is enabled only when both the saved name and the decrypted password are
		// non-empty, as checked by validLoginData.
		autoLogin = validLoginData();
	}

	private boolean validLoginData() {
		// Both fields must be non-null and non-empty; for example loginName "123" with password
		// null gives false.
		Boolean result = loginName != null && !loginName.equalsIgnoreCase("")
				&& password != null && !password.equalsIgnoreCase("");
		return result;
	}

	/**
	 * 判断是否需要自动登陆
	 * @return
	 */
	public boolean shouldAutoLogin() {
		Log.d("IMTCoreManaer", "--->shouldAutoLogin: autoLogin=" + autoLogin);		
		return autoLogin;
	}
	
	public boolean isUserLogined() {
		return userLogined;
	}
	
	public void setUserLogined(boolean userLogined) {
		this.userLogined = userLogined;
	}

	/**
	 * 判断当前网络是否连接成功
	 * @return
	 */
	public boolean isConnected() {
		return core.isConnected();
	}

	/**
	 * 清除登陆数据
	 */
	public void clearLoginData() {
		AppContext.getInstance().Logout();
		FriendsCache friendsCache = FriendsCache.getInstance();
		friendsCache.clearCache();
		password = null;
		autoLogin = false;
		userLogined = false;
		Log.d("IMTCoreManager", "--->clearLoginData: 清除登陆数据, autoLogin=false");
	}

	/**
	 * 连接到服务器
	 */
	public void connectToServer() {
		// With no network nothing is attempted and no callback fires, so callers get no failure
		// notice from this path.
		if (AppSettings.isNetworkConnected()) {
			core.connectToServer();
		}
	}

	/**
	 * 断开与服务器的连接
	 */
	public void disconnectToServer() {
		core.disconnectToServer();
	}

	/**
	 * 重置客户端
	 */
	public void reset() {
		core.resetClient();
	}

	/**
	 * 扩展请求是否可达
	 * 
	 * @return
	 */
	private boolean extenRequestReachable() {
		// Unlike the two message-send methods, this check does not consult core.isConnected; it
		// needs only network availability plus a logged-in state.
		return AppSettings.isNetworkConnected() && core.isLogined();
	}

	/**
	 * 发送心跳包
	 */
	public void sendPingPongMessage() {
		core.pingPongRequest();
	}

	/**
	 * 记录登陆数据
	 * 
	 * @param loginName
	 * @param password
	 * @param params
	 */
	public void setLoginData(String loginName, String password,
			ISFSObject params) {
		// Only records the data and does not send anything; onConnectionSuccess sends the login
		// later, and rebuilds params on that path, so the params given here are replaced.
		this.loginName = loginName;
		this.password = password;
		this.params = params;
		this.loginReq = 1;
	}

	/**
	 * 登陆用户信息
	 * 
	 * @param loginName
	 *            先以Meetid代替
	 * @param password
	 * @param params
	 */
	public void loginRequest(String loginName, String password,
			ISFSObject params) {
		// Records the same fields as setLoginData and then sends the login at once through core,
		// so the caller must already be connected.
		this.loginName = loginName;
		this.password = password;
		this.params = params;
		this.loginReq = 1;
		core.loginRequest(loginName, password, params);
	}

	/**
	 * 注册用户信息
	 * 
	 * @param loginName
	 * @param password
	 * @param params
	 */
	public void setRegisterData(String loginName, String password,
			ISFSObject params) {
		// Setting loginReq to 2 makes the next onConnectionSuccess call register with exactly
		// these values. onRegisterSuccess later reads loginName and password from these fields.
		this.loginName = loginName;
		this.password = password;
		this.params = params;
		this.loginReq = 2;
	}

	/**
	 * 注册
	 * 
	 * @param loginname
	 * @param password
	 * @param params
	 */
	public void register(String loginname, String password, ISFSObject params) {
		// Does not record its arguments; onRegisterSuccess saves the loginName and password
		// fields, so those must already match, for example through setRegisterData.
		core.registerRequest(loginname, password, params);
	}

	/**
	 * 注销请求
	 */
	public void logout() {
		core.logoutRequest();
	}

	/**
	 * 加入wifi群请求 4
	 * 
	 * @param requestMode
	 */
	public void enterWifiQunRequest(EnterWifiQunReqMode requestMode) {
		// Sent without a reachability check and without any offline fallback response.
		core.sendExtensionRequest(IMTMeetUserCmds.IMT_JOIN_WIFI_QUN_CMD_4, requestMode.getParams());
		Log.d("IMTCoreManager", "--->enterWifiQunRequest: 发出加入wifi群请求");
	}

	/**
	 * 更新IP 请求
	 * 
	 * @param requestMode
	 */
	public void updateIpRequest(UpdateIpReqModel requestMode) {
		core.sendExtensionRequest(IMTMeetUserCmds.IMT_UPDATE_IP_CMD_1,
				requestMode.getParams());
	}

	/**
	 * 更新用户地理位置请求 2
	 * 
	 * @param req
	 * @param location
	 */
	public void updateUserLocation(int req, LocationResultModel location) {
		// Builds the payload from the location model. The "req" key is added only for a positive
		// req; for example req 0 sends just city, lat, lng and addr.
		SFSObject params = new SFSObject();
		params.putUtfString("city", location.getCity());
		params.putDouble("lat", location.getLat());
		params.putDouble("lng", location.getLng());
		params.putUtfString("addr", location.getAddr());
		if (req > 0) {
			params.putInt("req", req);
		}
		core.sendExtensionRequest(IMTMeetUserCmds.IMT_UPDATE_LOCATION_CMD_2,
				params);
	}

	/**
	 * 发送添加用户请求 3
	 * 
	 * @param meetid
	 */
	public void addFriendRequest(long meetid) {
		// The offline branch looks up and removes the listener for command 3 and reports 0 to it,
		// so the caller must register that listener before calling; the same pattern holds for
		// commands 7, 8, 9, 17, 5 and 10 below.
		if (!extenRequestReachable()) {
			IMTCoreDataListener listener = getDataListener(IMTMeetUserCmds.IMT_SEND_FRIEND_REQ_CMD_3);
			listener.onResAddFriend(0);
		} else {
			SFSObject params = new SFSObject();
			params.putLong("mid", meetid);
			core.sendExtensionRequest(IMTMeetUserCmds.IMT_SEND_FRIEND_REQ_CMD_3, params);
		}
	}

	/**
	 * 发送wifi群消息请求 5
	 * 若网络不可用或未登陆，则手动生成响应数据，其retcode=0，其msgid=1
	 * @param requestModel
	 */
	public void sendWifiQunMsgRequest(SendWifiQunMsgReqModel requestModel) {
		// Message sends also require a live connection, not only network and login.
		if (AppSettings.isNetworkConnected() && core.isConnected() && core.isLogined()) {
			core.sendExtensionRequest(IMTMeetUserCmds.IMT_WIFI_QUN_MSG_CMD_5, requestModel.getParams());
		} else {
			IMTCoreDataListener listener = getDataListener(IMTMeetUserCmds.IMT_WIFI_QUN_MSG_CMD_5);
			// Builds a local failure reply with retcode 0 and msgid 1, copying the request tag so
			// the caller can match it to its pending message. senttime is in seconds, for example
			// 1234567 ms becomes 1234 s.
			SendWifiQunMsgRspModel response = new SendWifiQunMsgRspModel();
			response.setRetcode(0);
			response.setMsgid(1L);
			response.setTag(requestModel.getTag());
			long senttime = new Date().getTime() / 1000;
			response.setSenttime(senttime);
			listener.onResSendWifiQunMessage(response);
		}
	}

	/**
	 * 发送更改密码请求 7
	 * 
	 * @param newPassword
	 */
	public void changePasswordRequest(String newPassword) {
		if (!extenRequestReachable()) {
			IMTCoreDataListener listener = getDataListener(IMTMeetUserCmds.IMT_CHANGE_PASSWORD_CMD_7);
			listener.onResChangePassword(0);
		} else {
			SFSObject params = new SFSObject();
			// The new password goes under the key "token", the same key onConnectionSuccess uses
			// for the password at login.
			params.putUtfString("token", newPassword);
			core.sendExtensionRequest(IMTMeetUserCmds.IMT_CHANGE_PASSWORD_CMD_7, params);
		}
	}

	/**
	 * 接受添加好友请求 8
	 * 
	 * @param meetid
	 */
	public void acceptAddFriendRequest(long meetid) {
		if (!extenRequestReachable()) {
			// The offline reply is a model carrying only retcode 0, since onResAcceptFriend takes
			// a model and not a plain int.
			AcceptFriendResModel responseModel = new AcceptFriendResModel();
			responseModel.setRetcode(0);
			IMTCoreDataListener listener = getDataListener(IMTMeetUserCmds.IMT_ACCEPT_FRIEND_REQ_CMD_8);
			listener.onResAcceptFriend(responseModel);
		} else {
			SFSObject params = new SFSObject();
			params.putLong("mid", meetid);
			core.sendExtensionRequest(
					IMTMeetUserCmds.IMT_ACCEPT_FRIEND_REQ_CMD_8, params);
		}
	}

	/**
	 * 删除好友请求 17
	 * 
	 * @param friendId
	 */
	public void deleteFriendRequest(long friendId) {
		if (!extenRequestReachable()) {
			IMTCoreDataListener listener = getDataListener(IMTMeetUserCmds.IMT_UNLINK_FRIEND_CMD_17);
			listener.onResDeleteFriend(0);
		}else {
			SFSObject params = new SFSObject();
			// Friend removal sends the id under "fid", while add, accept and block use "mid".
			params.putLong("fid", friendId);
			core.sendExtensionRequest(IMTMeetUserCmds.IMT_UNLINK_FRIEND_CMD_17, params);
		}
	}

	/**
	 * 发送好友消息请求 10
	 * @param requestModel
	 */
	public void sendFriendMsgRequest(SendFriendMsgReqModel requestModel) {
		if (AppSettings.isNetworkConnected() && core.isConnected() && core.isLogined()) {
			core.sendExtensionRequest(IMTMeetUserCmds.IMT_SEND_MESSAGE_CMD_10, requestModel.getParams());
		}else {
			// Same local failure reply as the group-message path: retcode 0, msgid 1, the original
			// tag and the current time in seconds.
			IMTCoreDataListener listener = getDataListener(IMTMeetUserCmds.IMT_SEND_MESSAGE_CMD_10);
			SendFriendMsgResModel response = new SendFriendMsgResModel();
			response.setRetcode(0);
			response.setMsgid(1L);
			response.setTag(requestModel.getTag());
			long senttime = new Date().getTime() / 1000;
			response.setSenttime(senttime);
			listener.onResSendFriendMessage(response);
		}
	}

	/**
	 * 屏蔽和取消屏蔽朋友请求 9
	 * @param meetid
	 * @param type
	 */
	public void blockOrUnblockFriendRequest(long meetid, int type) {
		if (!extenRequestReachable()) {
			IMTCoreDataListener listener = getDataListener(IMTMeetUserCmds.IMT_BLOCK_FRIEND_CMD_9);
			listener.onResBlockOrUnBlockFriend(0);
		}else {
			// type selects block or unblock; the value is passed to the server unchanged.
			SFSObject params = new SFSObject();
			params.putLong("mid", meetid);
			params.putInt("type", type);
			core.sendExtensionRequest(IMTMeetUserCmds.IMT_BLOCK_FRIEND_CMD_9, params);
		}
	}
	
	/** 
	 * 获取未读消息 16 
	 */
	public void getUnreadMessages(long friendid, long lastmsgid, long messageid) {
		// Sent with no reachability check; when offline, no local reply is made and the command 16
		// listener waits for onExtensionResponse.
		SFSObject params = new SFSObject();
		params.putLong("fid", friendid);
		params.putLong("lastid", lastmsgid);
		params.putLong("msgid", messageid);
		core.sendExtensionRequest(IMTMeetUserCmds.IMT_RECV_UNREAD_MESSAGES_CMD_16, params);
	}

	/**
	 * 加载当前用户的所有好友到内存中
	 * @param myMeetid
	 */
	private void loadFriendsToCache(String myMeetid) {
		// Adds friends to the cache keyed by friend id string without clearing it first, so
		// callers clear the cache beforehand. An empty or null list leaves the cache unchanged.
		DBHelper dbHelper = DBHelper.getInstance(context);
		List<Friend> friends = dbHelper.getFriends(myMeetid);
		if (friends != null && !friends.isEmpty()) {
			FriendsCache friendsCache = FriendsCache.getInstance();
			for (Friend friend : friends) {
				friendsCache.putFriend(friend.getFriendid(), friend);
			}
		}
	}
	
	/**
	 * 从本地数据库中读取用户信息
	 * @param meetid
	 * @return
	 */
	private UserDetailModel loadUserDetail(long meetid) {
		// Returns null when the database has no row for meetid. Life photos are rebuilt with only
		// the image name set.
		UserDetailModel userDetail = null;
		DBHelper dbHelper = DBHelper.getInstance(context);
		User user = dbHelper.getUser(meetid);
		if (user != null) {
			userDetail = new UserDetailModel();
			userDetail.setMeetid("" + user.getMeetid());
			userDetail.setMb(user.getMobile());
			userDetail.setUsername(user.getUsername());
			userDetail.setSex(user.getSex());
			userDetail.setAge(user.getAge());
			userDetail.setBirthday(user.getBirthday());
			userDetail.setConstellation(user.getConstellation());
			userDetail.setSignature(user.getSignature());
			userDetail.setIndustry(user.getIndustry());
			userDetail.setPosition(user.getPosition());
			userDetail.setHobby(user.getHobby());
			userDetail.setHomeprovince(user.getHometownprovince());
			userDetail.setHomecity(user.getHometowncity());
			userDetail.setUpdatetime(user.getUpdatetime());
			List<UserLifePhoto> lifePhotos = dbHelper.getUserLifePhotos(meetid);
			List<PhotoModel> photos = new ArrayList<PhotoModel>();
			for (UserLifePhoto userLifePhoto : lifePhotos) {
				PhotoModel photo = new PhotoModel();
				photo.setImg(userLifePhoto.getImagename());
				photos.add(photo);
			}
			userDetail.setPhotos(photos);
		} 
		return userDetail;
	}
	
	/**
	 * 将用户基本信息存入本地数据库
	 * @param meetid
	 * @param response
	 */
	private void saveUser(long meetid, LoginResModel response) {
		// Does nothing when the response carries no user detail. Otherwise the user row is saved
		// and all stored life photos for meetid are deleted before the new list is inserted, so
		// photos removed on the server do not linger.
		DBHelper dbHelper = DBHelper.getInstance(context);
		UserDetailModel userDetail =  response.getUserDetail();
		if (userDetail != null) {
			User user = new User();
			user.setMeetid(meetid);
			user.setUsername(userDetail.getUsername());
			user.setMobile(userDetail.getMb());
			user.setSex(userDetail.getSex());
			user.setBirthday(userDetail.getBirthday());
			user.setAge(userDetail.getAge());
			user.setConstellation(userDetail.getConstellation());
			user.setSignature(userDetail.getSignature());
			user.setIndustry(userDetail.getIndustry());
			user.setPosition(userDetail.getPosition());
			user.setHobby(userDetail.getHobby());
			user.setHometownprovince(userDetail.getHomeprovince());
			user.setHometowncity(userDetail.getHomecity());
			user.setUpdatetime(userDetail.getUpdatetime());
			dbHelper.saveUser(user);
			
			dbHelper.deleteUserLifePhotos(meetid);
			List<PhotoModel> photos = userDetail.getPhotos();
			List<UserLifePhoto> lifePhotos = new ArrayList<UserLifePhoto>();
			for (PhotoModel photo : photos) {
				UserLifePhoto lifePhoto = new UserLifePhoto();
				lifePhoto.setMeetid(meetid);
				lifePhoto.setImagename(photo.getImg());
				lifePhoto.setPhotoid(photo.getPhotoid());
				lifePhotos.add(lifePhoto);
			}
			
			dbHelper.saveUserLifePhotos(lifePhotos);
		}
	}
	
	/**
	 * Each unread summary becomes a Chat whose index joins the two ids as text, for example meetid
	 * 12 and sender 345 give "12345". chattype is set to 2 here, while receiveFriendMsg uses 1.
	 */
	private void saveUnReadChatMsges(long meetid, LoginResModel response) {
		DBHelper dbHelper = DBHelper.getInstance(context);
		List<MessageModel> unReadChatMsges = response.getUnReadChatMessages();
		List<Chat> chats = new ArrayList<Chat>();
		for (MessageModel messageModel : unReadChatMsges) {
			Chat chat = new Chat();
			chat.setIndex("" + meetid + messageModel.getMeetid());
			chat.setMeetid(meetid);
			chat.setChatid(messageModel.getMeetid());
			chat.setChatname(messageModel.getUsername());
			chat.setChatsex(messageModel.getUsersex());
			chat.setUnreadmsgcount(messageModel.getUnReadCount());
			chat.setChattype(2);
			chat.setLastmsg(messageModel.getLastmsg());
			chat.setLastmsgid(messageModel.getLastmsgid());
			chat.setLasttime(messageModel.getLasttime());
			chats.add(chat);
		}
		dbHelper.saveChats(chats);
	}
	
	/**
	 * 将用户基本信息存入本地数据库
	 * @param response
	 */
	private void saveUser(RegisterResModel response) {
		// Unlike the login variant, the meetid comes from the response itself and there is no null
		// check on the detail; life photos are not saved.
		DBHelper dbHelper = DBHelper.getInstance(context);
		UserDetailModel userDetail =  response.getUserDetail();
		User user = new User();
		user.setMeetid(response.getMeetid());
		user.setUsername(userDetail.getUsername());
		user.setMobile(userDetail.getMb());
		user.setSex(userDetail.getSex());
		user.setBirthday(userDetail.getBirthday());
		user.setAge(userDetail.getAge());
		user.setConstellation(userDetail.getConstellation());
		user.setSignature(userDetail.getSignature());
		user.setIndustry(userDetail.getIndustry());
		user.setPosition(userDetail.getPosition());
		user.setHobby(userDetail.getHobby());
		user.setHometownprovince(userDetail.getHomeprovince());
		user.setHometowncity(userDetail.getHomecity());
		user.setUpdatetime(userDetail.getUpdatetime());
		dbHelper.saveUser(user);
	}
	
	/**
	 * 将服务端返回的朋友数据保存到本地数据库中
	 * @param myMeetid
	 * @param response
	 */
	private void saveFriend(long myMeetid, AcceptFriendResModel response) {
		// The index joins both ids as text in the same way as chat indexes. Status 1 is the value
		// other methods in this class treat as not blocked.
		Friend friend = new Friend();
		friend.setIndex("" + myMeetid + response.getMeetid());
		friend.setRid(response.getRid());
		friend.setMeetid("" + myMeetid);
		friend.setFriendid("" + response.getMeetid());
		friend.setFriendname(response.getUsername());
		friend.setFriendsex(response.getUsersex());
		friend.setFriendage(response.getUserage());
		friend.setConstellation(response.getConstellation());
		friend.setFriendsignature(response.getSignature());
		friend.setStatus(1);
		friend.setUpdatetime(response.getUpdatetime());
		
		DBHelper dbHelper = DBHelper.getInstance(context);
		dbHelper.saveFriend(friend);
	}

	/**
	 * 存储好友请求，并广播通知有新的好友请求
	 * @param response
	 */
	private void onReceiveFriendRequest(ReceiveFriendReqResModel response) {
		// Saves the request with status 1 and raises the stored unhandled count by one. reqid
		// arrives as text and is parsed with Long.parseLong, so a non-numeric value throws
		// NumberFormatException.
		AppContext appContext = AppContext.getInstance();
		FriendRequest friendRequest = new FriendRequest();
		friendRequest.setIndex("" + appContext.getMeetid() + response.getRequserid());
		friendRequest.setMeetid(appContext.getMeetid());
		friendRequest.setRequestuserid(response.getRequserid());
		friendRequest.setReqid(Long.parseLong(response.getReqid()));
		friendRequest.setRequestname(response.getRequsername());
		friendRequest.setRequesttime(response.getReqtime());
		friendRequest.setRequeststatus(1);
		
		DBHelper dbHelper = DBHelper.getInstance(context);
		dbHelper.saveFriendRequest(friendRequest);
		
		int unhandledFriendReqCount = AppSettings.getInt("unhandled_friend_req_count") + 1;
		AppSettings.putInt("unhandled_friend_req_count", 
				unhandledFriendReqCount);
		AppContext.getInstance().setShowNewFriend(true);
		Activity activity = AppManager.getAppManager().currentActivity();
		BaseActivity baseActivity = (BaseActivity) activity;
		// If the friend-request screen is in front, it is refreshed directly and the red point
		// stays off. Otherwise the red point is set, the unread total rises by one, and a
		// broadcast announces the request.
		if (baseActivity instanceof FriendRequestAct) {
			AppSettings.putBoolean("show_new_friend_red_point", false);
			baseActivity.onResReceiveFriendRequest();
		} else {
			AppSettings.putBoolean("show_new_friend_red_point", true);
			int unReadMsgSum = appContext.getUnReadMsgSum();
			appContext.setUnReadMsgSum(unReadMsgSum + 1);
			Intent intent = new Intent("action_receive_friend_request");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 设置监听者
	 * @param cmd
	 * @param listener
	 */
	public void setDataListener(String cmd, IMTCoreDataListener listener) {
		// Only one listener is kept per command; a second registration for the same cmd replaces
		// the first.
		dataListener.put(cmd, listener);
	}

	public IMTCoreDataListener getDataListener(String cmd) {
		// One-shot lookup: the entry is removed as it is read, so a second call for the same cmd
		// returns null until setDataListener runs again.
		IMTCoreDataListener listener = dataListener.get(cmd);
		dataListener.remove(cmd);
		return listener;
	}

	/**
	 * 连接成功之后的处理方法
	 */
	public void onConnectionSuccess() {
		// Decision table: loginReq 1 with valid data sends a login; loginReq 2 registers; loginReq
		// 1 with missing credentials sends nothing.
		Log.d("IMTCoreManager",
				"--->onConnectionSuccess: loginReq=" + loginReq + ", validLoginData=" + validLoginData());
		if (loginReq == 1 && validLoginData()) {
			// The stored update time for this user is sent as "ut". Long.parseLong throws if the
			// stored value is null or non-numeric, so a user row is expected to exist for
			// loginName.
			String updateTime = DBHelper.getInstance(context).getUserUpdatetime(Long.parseLong(loginName));
			params = new SFSObject();
			params.putInt("req", 1);
			params.putLong("ut", Long.parseLong(updateTime));
			params.putInt("ctype", IMTMeetClientTypeParam.IMT_ANDROID_CLIENT_30);
			params.putUtfString("token", password);
			Log.d("IMTCoreManager", "--->onConnectionSuccess: 将要进行登陆, updateTime=" + updateTime);
			loginRequest(loginName, password, params);
		} else if (loginReq == 2) {
			register(loginName, password, params);
		}
	}

	/**
	 * 注册成功回调方法
	 * @param response
	 */
	public void onRegisterSuccess(RegisterResModel response) {
		// Order matters here. The default signature is filled in before userDetail is stored in
		// AppContext, and the credentials are persisted before enterWifiQunRequest and the
		// listener call.
		UserDetailModel userDetail = response.getUserDetail();
		String signature = userDetail.getSignature();
		if (signature == null) {
			signature = context.getResources().getString(R.string.default_signature);
			userDetail.setSignature(signature);
		}
		AppContext appContext = AppContext.getInstance();
		appContext.setLoginName(loginName);
		appContext.setMeetid(response.getMeetid());
		appContext.setReq(2);
		appContext.setUserDetail(userDetail);
		
		FriendsCache friendsCache = FriendsCache.getInstance();
		// Cleared so no friends from a previous account remain in memory for the new one.
		friendsCache.clearCache();
		
		saveUser(response);
		
		AppSettings.putString("loginName", loginName);
		try {
			String aesPassword = AESCodec.encrypt(password, "<aes-key-placeholder>");
			AppSettings.putString("password", aesPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set to 1 rather than incremented; together with setUnReadMsgSum(1) this counts only the
		// welcome message below.
		AppSettings.putInt("un_read_system_msg_cnt", 1);
		appContext.setUnReadMsgSum(1);
		// 插入欢迎消息到本地数据库中
		MeetMessage message = new MeetMessage();
		message.setIscoming(true);
		message.setSenderid(Constants.MEET_SERVER_ID);
		message.setSendername("Meet");
		message.setReceiverid(Long.parseLong(userDetail.getMeetid()));
		message.setReceivername(userDetail.getUsername());
		// senttime here is in milliseconds from Date.getTime, and msgid 0 marks this locally made
		// message.
		message.setSenttime(new Date().getTime());
		message.setMsgtype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
		message.setStatus(2);
		message.setMsgid(0L);
		message.setMessage("亲爱的用户，欢迎您加入Meet!赶快连上WiFi，与自己喜欢的人聊天吧，或者看看附近有没有感兴趣的聊天群。");
		DBHelper.getInstance(context).saveMeetMsg(message);

		EnterWifiQunReqMode requestModel = new EnterWifiQunReqMode();
		requestModel.setWifi(AppSettings.getWifiName());
		enterWifiQunRequest(requestModel);
		
		// Uses the one-shot listener for the register action, so the registering screen must have
		// set it before the connection was made.
		IMTCoreDataListener listener = getDataListener(IMTMeetUserCmds.IMT_REGISTER_ACTION);
		listener.onRegisterSuccess();
		// From here on a reconnect logs in instead of registering, and the saved credentials count
		// as valid for automatic login.
		loginReq = 1;
		autoLogin = true;
		userLogined = true;
		// Starts the repeating timestamp alarm; onLogoutSuccess cancels it.
		startTimestampUpdate(IMTCoreConfig.kUpdateTimeStampTime);
	}

	/**
	 * 登陆成功的回调方法
	 * @param response
	 */
	public void onLoginSuccess(LoginResModel response) {
		Log.d("IMTCoreManager",
				"--->onLoginSuccess: 用户登陆成功");
		
		DBHelper dbHelper = DBHelper.getInstance(context);
		
		AppContext appContext = AppContext.getInstance();

		long meetid = response.getMeetid();
		UserDetailModel userDetail = response.getUserDetail();
		// A response with no detail falls back to the locally stored profile. With a detail, a
		// welcome message is inserted only if the database has no record of this account having
		// logged in, and then the profile is saved.
		if (userDetail == null) {
			userDetail = loadUserDetail(meetid);
		} else {
			boolean isLogined = DBHelper.getInstance(context).isLogined(Long.parseLong(loginName));
			if (!isLogined) {
				MeetMessage message = new MeetMessage();
				message.setIscoming(true);
				message.setSenderid(Constants.MEET_SERVER_ID);
				message.setSendername("Meet");
				message.setReceiverid(Long.parseLong(userDetail.getMeetid()));
				message.setReceivername(userDetail.getUsername());
				message.setSenttime(new Date().getTime());
				message.setMsgtype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
				message.setStatus(2);
				message.setMsgid(0L);
				message.setMessage("亲爱的用户，欢迎您加入Meet!赶快连上WiFi，与自己喜欢的人聊天吧，或者看看附近有没有感兴趣的聊天群。");
				DBHelper.getInstance(context).saveMeetMsg(message);
				AppSettings.putInt("un_read_system_msg_cnt", 1);
			}
			saveUser(meetid, response);
		}
		appContext.setLoginName(loginName);
		appContext.setMeetid(meetid);
		appContext.setReq(1);
		appContext.setLastrid(response.getLastrid());
		appContext.setServerLastFriendReqId(response.getLastreqid());
		appContext.setUserDetail(userDetail);
		
		// 未处理的朋友请求
		int serverUnhandledFriendReqCnt = response.getReqcnt();
		int localUnhandledFriendReqCnt = dbHelper.getUnHandledFriendReqCount(meetid);
		if (serverUnhandledFriendReqCnt > localUnhandledFriendReqCnt) {
			AppSettings.putInt("unhandled_friend_req_count", serverUnhandledFriendReqCnt);
			AppSettings.putBoolean("show_new_friend_red_point", true);
		} else {
			serverUnhandledFriendReqCnt = 0;
			AppSettings.putInt("unhandled_friend_req_count", localUnhandledFriendReqCnt);
			AppSettings.putBoolean("show_new_friend_red_point", false);
		}
		saveUnReadChatMsges(meetid, response);
		
		FriendsCache friendsCache = FriendsCache.getInstance();
		friendsCache.clearCache();
		// Reloads the friend cache for the account that just logged in, right after it is cleared.
		loadFriendsToCache("" + userDetail.getMeetid());
		
		AppSettings.putString("loginName", loginName);
		try {
			String aesPassword = AESCodec.encrypt(password, "<aes-key-placeholder>");
			AppSettings.putString("password", aesPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 系统消息
		int unReadSystemMsgCnt = AppSettings.getInt("un_read_system_msg_cnt");
		// 未读朋友消息
		int unReadFriendMsgCnt = dbHelper.getUnReadFriendMsgCnt("" + meetid);
		// Example: 3 pending requests, 1 system message and 4 unread friend messages give a total
		// of 8.
		int unReadMsgSum = serverUnhandledFriendReqCnt + unReadSystemMsgCnt 
				+ unReadFriendMsgCnt;
		appContext.setUnReadMsgSum(unReadMsgSum);

		EnterWifiQunReqMode requestModel = new EnterWifiQunReqMode();
		requestModel.setWifi(AppSettings.getWifiName());
		enterWifiQunRequest(requestModel);
		
		Log.d("IMTCoreManager",
				"--->onLoginSuccess: autoLogin=" + autoLogin + ", validLoginData=" + validLoginData());
		// An automatic login is announced by broadcast; a manual login reports to the one-shot
		// listener registered for the login action.
		if (autoLogin) {
			Intent intent = new Intent("action_login_success");
			context.sendBroadcast(intent);
		} else {
			IMTCoreDataListener listener = getDataListener(IMTMeetUserCmds.IMT_LOGIN_ACTION);
			listener.onLoginSuccess();
		}
		// Set after the branch above, so this login was reported as manual, while any later
		// re-login after a reconnect goes out as a broadcast.
		autoLogin = true;
		userLogined = true;
		startTimestampUpdate(IMTCoreConfig.kUpdateTimeStampTime);
	}

	/**
	 * Fires once right away, since the start is the current elapsedRealtime, and then every
	 * intervalMills. The same receiver, request code 0 and flag are used in
	 * cancelUpdateTimestampAlarm so that cancel matches this alarm; calling again replaces the
	 * existing alarm for the same PendingIntent.
	 */
	private void startTimestampUpdate(long intervalMills) {
		Intent intent = new Intent(context, TimestampReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// 按给定间隔重复发送
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock
				.elapsedRealtime(), intervalMills, sender);
	}

	/**
	 * 登陆失败的回调方法
	 * @param errorMsg
	 */
	public void onLoginError(String errorMsg) {
		// Three outcomes: manual login goes to the listener; automatic login before any success
		// sends the error broadcast; automatic login on a session already logged in only logs.
		if (autoLogin) {
			if (!userLogined) {
				//自动登陆失败时发送登陆失败的广播
					Intent intent = new Intent("action_login_error");
					context.sendBroadcast(intent);
			}
		}else {
			IMTCoreDataListener listener = getDataListener(IMTMeetUserCmds.IMT_LOGIN_ACTION);
			listener.onLoginError(errorMsg);
		}
		Log.d("IMTCoreManager",
				"--->onLoginError: 登陆失败， error=" + errorMsg);
	}
	

	/**
	 * Sends a blocking HTTPS form POST with the cid and utk from AppContext and parses the body
	 * into GeoipRspModel. A non-200 status or an exception puts a non-JSON text in strResult; if
	 * Gson then throws JsonSyntaxException, null is returned.
	 */
	public GeoipRspModel GetGeoip() {
		String strResult = "";
		String url = "https://service.example/v1" + File.separator + "geoip";
		HttpPost httpRequest = new HttpPost(url);

		try {
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			AppContext appContext = AppContext.getInstance();
			params.add(new BasicNameValuePair("cid", appContext.getCid()));
			params.add(new BasicNameValuePair("utk", appContext.getUtk()));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			HttpClient httpClient = HttpsClient.newHttpsClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} else {
				strResult = "Error Response: "
						+ httpResponse.getStatusLine().toString();
			}
		} catch (ClientProtocolException e) {
			strResult = String.valueOf(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			strResult = String.valueOf(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			strResult = String.valueOf(e.getMessage());
			e.printStackTrace();
		}

		Log.d("strResult", strResult);
		Gson gson = new Gson();
		GeoipRspModel geoip = null;
		try {
			geoip = gson.fromJson(strResult, GeoipRspModel.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return geoip;

	}

	/**
	 * The broadcast goes out first. Then the saved password is emptied, session state is cleared,
	 * and both the location and timestamp alarms are cancelled, so neither keeps firing after
	 * logout.
	 */
	public void onLogoutSuccess() {
		Log.d("TAG", "--->IMTCoreManager: userLogoutSuccess");

		Intent intent = new Intent("action_logout_success");
		context.sendBroadcast(intent);
		AppSettings.putString("password", "");
		clearLoginData();
		cancelLocationService();
		cancelUpdateTimestampAlarm();
	}

	/**
	 * Builds a PendingIntent with the same receiver class and request code 0 so AlarmManager can
	 * match and cancel the location alarm set elsewhere.
	 */
	private void cancelLocationService() {
		Intent intent = new Intent(context,
				LocationReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(sender);
	}

	private void cancelUpdateTimestampAlarm() {
		Intent intent = new Intent(context, TimestampReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(sender);
	}

	/**
	 * 处理加入SFSRoom之后的结果
	 * @param room
	 */
	public void onRoomJoin(SFSRoom room) {
		// Remembers the joined room and reports the location with the req value from AppContext,
		// which is 1 after login and 2 after register.
		Log.d("TAG", "--->IMTCoreManager: onRoomJoin");
		AppContext appContext = AppContext.getInstance();
		appContext.setLastJoinRoom(room);
		LocationResultModel location = appContext.getLocationResult();
		// 地理位置已更新过(经纬度不为默认值1.0)时，直接上报用户地理位置
		if (location.getLat() != 1.0 && location.getLng() != 1.0){
			int req = appContext.getReq();
			updateUserLocation(req, location);
		}
	}

	/**
	 * Replaces the stored group data and broadcasts so listening screens can refresh.
	 */
	public void onWifiQunDataUpdate(WifiQunData wifiQunData) {
		AppContext appContext = AppContext.getInstance();
		appContext.setWifiQunData(wifiQunData);
		Intent intent = new Intent("action_wifi_qun_avariables_changed");
		context.sendBroadcast(intent);
	}

	/**
	 * Updates the count in place with no broadcast; does nothing when no group data is stored yet.
	 */
	public void onWifiQunUserCountChange(int newCount) {
		WifiQunData wifiQunData = AppContext.getInstance().getWifiQunData();
		if (wifiQunData != null) {
			wifiQunData.setUsercount(newCount);
		}
	}

	/**
	 * 处理有新用户加入wifi群之后的结果
	 * @param response
	 */
	public void onUserEnterWifiQun(UserEnterOrExitWifiQunResModel response) {
		// The response model travels as the "user" extra; the exit handler below uses the same key
		// with a different action.
		Intent intent = new Intent("action_user_enter_wifi_qun");
		intent.putExtra("user", response);
		context.sendBroadcast(intent);
	}

	/**
	 * 处理有群用户退出群之后的操作
	 * @param response
	 */
	public void onUserExitWifiQun(UserEnterOrExitWifiQunResModel response) {
		Intent intent = new Intent("action_user_exit_wifi_qun");
		intent.putExtra("user", response);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 接收到好友消息处理的结果
	 * @param response
	 */
	public void onReceiveFriendMessage(ReceiveFriendMsgResModel response) {
		// id starts at 1 and stays 1 for types 11 and 12, which are not saved; the other branches
		// replace it with the new database row id.
		AppContext appContext = AppContext.getInstance();
		UserDetailModel userDetail = appContext.getUserDetail();
		String myMeetId = userDetail.getMeetid();
		long id = 1; //默认id值为1
		DBHelper dbHelper = DBHelper.getInstance(context);
		// A type 10 hint means a friendship was made. The friend is saved, cached and marked
		// status 1, the hint itself is stored as a message, and the friend list is flagged for
		// refresh. rid, updatetime and linktime are text parsed with Long.parseLong.
		if (response.getType() == IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_HINT_10) {
			//把朋友添加到朋友数据库里面去
			UserModel userModel = response.getFriend();
			Friend friend = new Friend();
			friend.setIndex("" + myMeetId + userModel.getMeetid());
			friend.setRid(Long.parseLong(userModel.getRid()));
			friend.setMeetid(myMeetId);
			friend.setFriendid(userModel.getMeetid());
			friend.setFriendsex(userModel.getUsersex());
			friend.setFriendage(userModel.getUserage());
			friend.setFriendname(userModel.getUsername());
			friend.setMobile(userModel.getMb());
			friend.setConstellation(userModel.getConstellation());
			friend.setFriendsignature(userModel.getSignature());
			friend.setStatus(1);
			friend.setUpdatetime(Long.parseLong(userModel.getUpdatetime()));
			friend.setLinktime(Long.parseLong(userModel.getLinktime()));
			dbHelper.saveFriend(friend);
			
			//将对方的屏蔽状态设置为 1 ，表示非屏蔽
			FriendsCache friendsCache = FriendsCache.getInstance();
			friendsCache.putFriend(friend.getFriendid(), friend);
			AppContext.getInstance().putUserStatus(userModel.getMeetid(), 1);
			
			
			UserMessage message = new UserMessage();
			message.setReceiverid(myMeetId);
			message.setReceivername(userDetail.getUsername());
			message.setSenderid("" + response.getSenderid());
			message.setSendersex(response.getSendersex());
			message.setSendername(response.getSendername());
			message.setMessage(response.getMessage());
			message.setMsgid(response.getMsgid());
			message.setMessagetype(response.getType());
			message.setSenttime(response.getSenttime());
			message.setStatus(2);
			id = dbHelper.saveUserMessage(message);
			AppContext.getInstance().setNeedRefreshFriendList(true);
		} else if (response.getType() == IMTMessageTypeParam.IMT_MESSAGE_TYPE_DELETE_FRIEND_HINT_11) {
			//当前用户自己被对方解除好友关系了, 不存入数据库
			Log.d("IMTCoreManager", "--->onReceiveFriendMessage: 收到type为" 
			+ response.getType() + "的消息，用户自己被" + response.getSendername()
			+ "解除好友关系，\n msg=" + response.getMessage());

		}
		else if (response.getType() == IMTMessageTypeParam.IMT_MESSAGE_TYPE_BLOCK_FRIEND_HINT_12) {
			//当前用户被拉黑, 不存入数据库
			Log.d("IMTCoreManager", "--->onReceiveFriendMessage: 收到type为" 
			+ response.getType() + "的消息，msg=" + response.getMessage() 
			+ ", btype=" + response.getBtype());
		} else {
			//判断当前消息的发送者，是否被‘我’屏蔽了
			if (appContext.getUserStatus("" + response.getSenderid()) == 2) {
				Log.d("IMTCoreManager", "--->onReceiveFriendMessage: 消息的发送者"
						+ "，当前处于被‘我’屏蔽的状态, 所以不会显示该消息，msg=" + response.getMessage());
				return;
			}
			UserMessage message = new UserMessage();
			message.setReceiverid(myMeetId);
			message.setReceivername(userDetail.getUsername());
			message.setSenderid("" + response.getSenderid());
			message.setSendersex(response.getSendersex());
			message.setSendername(response.getSendername());
			message.setMessage(response.getMessage());
			message.setMsgid(response.getMsgid());
			message.setMessagetype(response.getType());
			message.setSenttime(response.getSenttime());
			message.setStatus(2);

			id = dbHelper.saveUserMessage(message);
		}
		Log.d("IMTCoreManager", "--->onReceiveFriendMessage: msg="
				+ response.getMessage() + ", curThreadid=" + Thread.currentThread().getId());
		// The row id is placed on the response before dispatch so screens receiving it can refer
		// to the saved row.
		response.setId(id);
		receiveFriendMsg(response);
	}
	
	/**
	 * 处理接收到的wifi群信息
	 * @param response
	 */
	public void onReceiveWifiQunMsg(ReceiveWifiQunMsgResModel response) {
		AppContext appContext = AppContext.getInstance();
		WifiQunData wifiQunData = appContext.getWifiQunData();
		long senderId = response.getSenderid();
		
		boolean isBlockSender;
		FriendsCache cache = FriendsCache.getInstance();
		// A cached friend is shown only with status 1. A sender not in the cache is shown only
		// when AppContext reports status 1. Every other case drops the message before it is saved.
		Friend friend = cache.getFriend("" + senderId);
		if (friend != null) {
			if (friend.getStatus() == 1) {
				isBlockSender = false;
			}else {
				isBlockSender = true;
			}
		}else {
			if (appContext.getUserStatus("" + senderId) == 1) {
				isBlockSender = false;
			} else {
				isBlockSender = true;
			}
		}
		//判断消息发送者用户是否被禁
		if (isBlockSender) {
			Log.d("IMTCoreManager", "---> 由于被禁，不显示群消息");
			return;
		}
		WifiQunMessage message = new WifiQunMessage();
		// qunid comes from the currently stored group data, so that data must be set, as
		// onWifiQunDataUpdate does, before group messages arrive.
		message.setQunid("" + wifiQunData.getQunid());
		message.setMessageid(response.getMsgid());
		message.setSenderid("" + senderId);
		message.setSendername(response.getSendername());
		message.setSendersex(response.getSendersex());
		message.setMessage(response.getMessage());
		message.setMessageid(response.getMsgid());
		message.setMessagetype(response.getType());
		message.setSenttime(response.getSenttime());
		message.setStatus(2);
		DBHelper dbHelper = DBHelper.getInstance(context);
		long id = dbHelper.saveWifiQunMessage(message);
		response.setId(id);
		receiveWifiQunMsg(response);
	}


	/**
	 * 处理接收到wifi群消息的显示问题，接收到消息时有可能处于会话界面或者非会话界面
	 * @param response
	 */
	private void receiveWifiQunMsg(ReceiveWifiQunMsgResModel response) {
		// Routing: an open group chat gets the message directly. An open friend or temporary chat,
		// or any other screen, instead raises the unread counts (unless group messages are
		// blocked) and broadcasts a red point with messageType 2. A ChatActivity with any other
		// chatType gets nothing.
		Activity activity = AppManager.getAppManager().currentActivity();
		if (activity != null) {
			BaseActivity baseActivity = (BaseActivity) activity;
			Log.d("IMTCoreManager", "--->receiveWifiQunMsg: 当前界面=" + baseActivity.TAG);
			AppContext appContext = AppContext.getInstance();
			if (baseActivity instanceof ChatActivity) {
				ChatActivity chatActivity = (ChatActivity) activity;
				if (chatActivity.chatType == ChatActivity.WIFI_QUN_CHAT_TYPE) {
					chatActivity.onResReceiveWifiQunMessage(response);
				} else if (chatActivity.chatType == ChatActivity.FRIEND_CHAT_TYPE || chatActivity.chatType == ChatActivity.TEMP_CHAT_TYPE) {
					boolean isBlockedWifiQunMsg = AppContext.getInstance()
											.getWifiQunData().isBlockedWifiQunMsg();
					// 未屏蔽群消息时累加未读数
					if (!isBlockedWifiQunMsg) {
						appContext.setUnReadWifiQunMsgCnt(appContext.getUnReadWifiQunMsgCnt() + 1);
						int unReadMsgSum = appContext.getUnReadMsgSum();
						appContext.setUnReadMsgSum(unReadMsgSum + 1);
					}
					// The broadcast is sent even when group messages are blocked; only the unread
					// counts are skipped.
					Intent broadIntent = new Intent("action_show_red_point");
					broadIntent.putExtra("messageType", 2);
					broadIntent.putExtra("message", response);
					
					context.sendBroadcast(broadIntent);
				}
			}else {
				boolean isBlockedWifiQunMsg = AppContext.getInstance()
						.getWifiQunData().isBlockedWifiQunMsg();
				// 未屏蔽群消息时累加未读数
				if (!isBlockedWifiQunMsg) {
					appContext.setUnReadWifiQunMsgCnt(appContext.getUnReadWifiQunMsgCnt()+1);
					int unReadMsgSum = appContext.getUnReadMsgSum();
					appContext.setUnReadMsgSum(unReadMsgSum + 1);
				}
				Intent broadIntent = new Intent("action_show_red_point");
				broadIntent.putExtra("messageType", 2);
				broadIntent.putExtra("message", response);
				
				context.sendBroadcast(broadIntent);
			}
		}else {
			Log.d("IMTCoreManager", "--->receiveWifiQunMsg:  curActivity=" + activity);
		}
	}

	/**
	 * 处理好友消息的显示问题，接收到消息时有可能处于会话界面或者非会话界面
	 * @param friendMessage
	 */
	private void receiveFriendMsg(ReceiveFriendMsgResModel friendMessage) {
		// Routing for friend messages: if the open chat is with the sender, the chat screen gets
		// the message directly, even for types 11 and 12. Otherwise a Chat row with chattype 1 and
		// unread count 1 is saved, the unread total rises by one, and a red point broadcast with
		// messageType 1 is sent, except for types 11 and 12.
		Activity activity = AppManager.getAppManager().currentActivity();
		if (activity != null) {
			BaseActivity baseActivity = (BaseActivity) activity;
			Log.d("IMTCoreManager", "--->receiveFriendMsg: 当前界面=" + baseActivity.TAG);
			AppContext appContext = AppContext.getInstance();
			if (baseActivity instanceof ChatActivity) {
				ChatActivity chatActivity = (ChatActivity) activity;
				if (chatActivity.chatType == ChatActivity.WIFI_QUN_CHAT_TYPE) {
					// 类型11、12的系统消息不生成会话
					int type = friendMessage.getType();
					if (type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_DELETE_FRIEND_HINT_11 || type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_BLOCK_FRIEND_HINT_12) {
					} else {
						long meetid = appContext.getMeetid();
						long chatid = friendMessage.getSenderid();
						// The index joins the two ids as text, for example 12 and 345 give
						// "12345", the same format saveUnReadChatMsges uses, so both refer to one
						// chat row.
						String index = "" + meetid + chatid;
						
						Chat chat = new Chat();
						chat.setIndex(index);
						chat.setMeetid(meetid);
						chat.setChatid(chatid);
						chat.setChatname(friendMessage.getSendername());
						chat.setChatsex(friendMessage.getSendersex());
						chat.setChattype(1);
						chat.setLastmsg(friendMessage.getMessage());
						chat.setLastmsgtype(friendMessage.getType());
						chat.setLastmsgid(friendMessage.getMsgid());
						chat.setLasttime(friendMessage.getSenttime());
						chat.setUnreadmsgcount(1);
						DBHelper dbHelper = DBHelper.getInstance(context);
						dbHelper.saveChat(chat);
						
						int unReadMsgSum = appContext.getUnReadMsgSum();
						appContext.setUnReadMsgSum(unReadMsgSum+1);
						
						Intent broadIntent = new Intent("action_show_red_point");
						broadIntent.putExtra("messageType", 1);
						broadIntent.putExtra("message", friendMessage);
						
						context.sendBroadcast(broadIntent);
					}
				} else if (chatActivity.chatType == ChatActivity.FRIEND_CHAT_TYPE || chatActivity.chatType == ChatActivity.TEMP_CHAT_TYPE) {
					long meetid = appContext.getMeetid();
					long chatid = friendMessage.getSenderid();
					// The message goes straight in only when the chat partner id matches the
					// sender; the partner's display name is refreshed from the message first.
					if (chatActivity.chatUserMeetid == chatid) {
						chatActivity.chatUsername = friendMessage.getSendername();
						chatActivity.onResReceiveFriendMessage(friendMessage);
						Log.d("IMTCoreManager", "--->receiveFriendMsg:" +
								"当前界面为聊天界面，且正在聊天的对象正好是消息的发送者" + baseActivity.TAG);
					} else {
						// 类型11、12的系统消息不生成会话
						int type = friendMessage.getType();
						if (type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_DELETE_FRIEND_HINT_11 || type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_BLOCK_FRIEND_HINT_12) {
						} else {
							String index = "" + meetid + chatid;
							Chat chat = new Chat();
							chat.setIndex(index);
							chat.setMeetid(meetid);
							chat.setChatid(chatid);
							chat.setChatname(friendMessage.getSendername());
							chat.setChatsex(friendMessage.getSendersex());
							chat.setChattype(1);
							chat.setLastmsg(friendMessage.getMessage());
							chat.setLastmsgtype(friendMessage.getType());
							chat.setLastmsgid(friendMessage.getMsgid());
							chat.setLasttime(friendMessage.getSenttime());
							chat.setUnreadmsgcount(1);
							DBHelper dbHelper = DBHelper.getInstance(context);
							dbHelper.saveChat(chat);
							
							int unReadMsgSum = appContext.getUnReadMsgSum();
							appContext.setUnReadMsgSum(unReadMsgSum + 1);
							Intent broadIntent = new Intent("action_show_red_point");
							broadIntent.putExtra("messageType", 1);
							broadIntent.putExtra("message", friendMessage);
							
							context.sendBroadcast(broadIntent);
						}
					}
				}
			} else {
				// 类型11、12的系统消息不生成会话
				int type = friendMessage.getType();
				// With no chat screen open, types 11 and 12 return here without any chat row,
				// count change or broadcast.
				if (type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_DELETE_FRIEND_HINT_11 || type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_BLOCK_FRIEND_HINT_12) {
					return;
				}
				long meetid = appContext.getMeetid();
				long chatid = friendMessage.getSenderid();
				String index = "" + meetid + chatid;
				Chat chat = new Chat();
				chat.setIndex(index);
				chat.setMeetid(meetid);
				chat.setChatid(chatid);
				chat.setChatname(friendMessage.getSendername());
				chat.setChatsex(friendMessage.getSendersex());
				chat.setChattype(1);
				chat.setLastmsg(friendMessage.getMessage());
				chat.setLastmsgtype(friendMessage.getType());
				chat.setLastmsgid(friendMessage.getMsgid());
				chat.setLasttime(friendMessage.getSenttime());
				chat.setUnreadmsgcount(1);
				DBHelper dbHelper = DBHelper.getInstance(context);
				dbHelper.saveChat(chat);
				
				int unReadMsgSum = appContext.getUnReadMsgSum();
				appContext.setUnReadMsgSum(unReadMsgSum+1);
				Intent broadIntent = new Intent("action_show_red_point");
				broadIntent.putExtra("messageType", 1);
				broadIntent.putExtra("message", friendMessage);
				
				context.sendBroadcast(broadIntent);
			}
		} else {
			Log.d("IMTCoreManager", "--->receiveFriendMsg: curActivity=" + activity);
		}
	}
	
	/**
	 * 用户被踢出的处理
	 * @param response
	 */
	public void onUserKickedOut(KickOutResModel response) {
		// Only type 1 acts: session state and the saved password are cleared, then the type and
		// server message are broadcast. Other types are only logged.
		int type = response.getType();
		Log.d("IMTCoreMananger", "--->onUserKickedOut: 当前用户被踢出");
		if (type == 1) {
			clearLoginData();
			AppSettings.putString("password", "");
			Intent intent = new Intent("action_user_kicked_out");
			intent.putExtra("type", response.getType());
			intent.putExtra("message", response.getMsg());
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 扩展的请求响应回调
	 * 
	 * @param extCmd
	 * @param data
	 */
	public void onExtensionResponse(String extCmd, Object data) {
		// The listener for extCmd is removed on every response, even for command 15, which does
		// not use it, and for commands not handled below. Each branch casts data to the type that
		// command's listener expects, so data must arrive in that type.
		IMTCoreDataListener listener = getDataListener(extCmd);
		Log.v("TAG", "--->IMTCoreManager: onExtensionResponse, extCmd="
				+ extCmd + ", data=" + data);
		if (extCmd.equals(IMTMeetUserCmds.IMT_ACCEPT_FRIEND_REQ_CMD_8)) {
			Log.v("TAG", "--->IMTCoreManager: onExtensionResponse 接受好友请求的响应");
			long myMeetid = AppContext.getInstance().getMeetid();
			// The new friend is saved locally before the listener is told, so a screen reading the
			// database on that callback already sees the friend.
			saveFriend(myMeetid, (AcceptFriendResModel) data);
			listener.onResAcceptFriend((AcceptFriendResModel) data);
		} else if(extCmd.equals(IMTMeetUserCmds.IMT_CHANGE_PASSWORD_CMD_7)) {
			listener.onResChangePassword((Integer) data);
		} else if (extCmd.equals(IMTMeetUserCmds.IMT_SEND_FRIEND_REQ_CMD_3)) {
			listener.onResAddFriend((Integer) data);
		} else if (extCmd.equals(IMTMeetUserCmds.IMT_SEND_MESSAGE_CMD_10)) {
			listener.onResSendFriendMessage((SendFriendMsgResModel) data);
		} else if (extCmd.equals(IMTMeetUserCmds.IMT_RECV_FRIEND_REQ_CMD_15)) {
			// Incoming friend requests are pushed by the server with no request in flight, so they
			// go to onReceiveFriendRequest rather than a listener.
			onReceiveFriendRequest((ReceiveFriendReqResModel)data);
		} else if (extCmd.equals(IMTMeetUserCmds.IMT_BLOCK_FRIEND_CMD_9)) {
			listener.onResBlockOrUnBlockFriend((Integer) data);
		} else if (extCmd.equals(IMTMeetUserCmds.IMT_RECV_UNREAD_MESSAGES_CMD_16)) {
			listener.onResGetUnreadMessages((UnreadMsgesRepModel) data);
		} else if (extCmd.equals(IMTMeetUserCmds.IMT_UNLINK_FRIEND_CMD_17)) {
			listener.onResDeleteFriend((Integer) data);
		} else if (extCmd.equals(IMTMeetUserCmds.IMT_WIFI_QUN_MSG_CMD_5)) {
			listener.onResSendWifiQunMessage((SendWifiQunMsgRspModel) data);
		}
	}
}
