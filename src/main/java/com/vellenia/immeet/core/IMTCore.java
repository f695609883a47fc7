/*
 * Wraps one SmartFoxServer client for the Meet messaging app and turns its callbacks into model
 * objects passed to IMTCoreManager.shareManager(). initClient builds the client and registers this
 * object for each event type, and dispatch routes every incoming event to a private handler. A
 * connect call is answered by a "connection" event. loginRequest stores credentials, and those
 * credentials later decide whether a failed or dropped connection is retried through reConnect. A
 * login or registration reply starts a repeating AlarmManager heartbeat, and pingPongRequest sends
 * a heartbeat command on each tick. Every instance shares one static client, and resetClient,
 * reConnect and the logout paths replace it.
 */
package com.vellenia.immeet.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.vellenia.immeet.broadcast.PingPongReceiver;
import com.vellenia.immeet.cmds.IMTMeetSysCmds;
import com.vellenia.immeet.cmds.IMTMeetUserCmds;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.mode.AcceptFriendResModel;
import com.vellenia.immeet.mode.KickOutResModel;
import com.vellenia.immeet.mode.LoginResModel;
import com.vellenia.immeet.mode.MessageModel;
import com.vellenia.immeet.mode.PhotoModel;
import com.vellenia.immeet.mode.ReceiveFriendMsgResModel;
import com.vellenia.immeet.mode.ReceiveFriendReqResModel;
import com.vellenia.immeet.mode.ReceiveWifiQunMsgResModel;
import com.vellenia.immeet.mode.RegisterResModel;
import com.vellenia.immeet.mode.SendFriendMsgResModel;
import com.vellenia.immeet.mode.SendWifiQunMsgRspModel;
import com.vellenia.immeet.mode.UnreadMsgesRepModel;
import com.vellenia.immeet.mode.UserDetailModel;
import com.vellenia.immeet.mode.UserEnterOrExitWifiQunResModel;
import com.vellenia.immeet.mode.UserModel;
import com.vellenia.immeet.mode.WifiQunData;
import com.vellenia.immeet.params.IMTMessageTypeParam;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.util.ConfigData;

/**
 * Receives SmartFox events through dispatch. Only the event types registered in initClient reach
 * it.
 */
public class IMTCore implements IEventListener {
    /**
     * Static, so all IMTCore instances share one client. Each constructor call and each
     * resetClient replaces it with a new client whose listeners point at the instance that built
     * it.
     */
    private static SmartFox sfsClient;
    private final String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * Passed to the SmartFox constructor in initClient.
     */
    private static final boolean VERBOSE_MODE = true;
    private static final boolean DEBUG_SFS = true;

    /**
     * Static heartbeat counter used only in the log line of pingPongRequest. It is incremented
     * before logging and never reset.
     */
    private static int count = 0;

    /**
     * The client exists right after construction, but context stays null until setContext. The
     * heartbeat alarm cannot be created before setContext.
     */
    public IMTCore() {
        initClient();
    }

    public void initClient() {
        // Overwrites any earlier client. Listeners added to the old client are not removed from
        // it.
        sfsClient = new SmartFox(VERBOSE_MODE);
        int appVersionCode = AppContext.getInstance().getAppVersionCode();
        // For example, version code 42 gives the details string "MeetAndroidClient-Version{<42>}".
        String clientDetails = "MeetAndroidClient-Version{<" + appVersionCode + ">}";
        sfsClient.setClientDetails(clientDetails, "MeetMobileClient");

        // SmartFox delivers an event to dispatch only if its type is registered here, so a new
        // handler branch in dispatch also needs a registration in this list.
        sfsClient.addEventListener("connection", this);
        sfsClient.addEventListener("connectionLost", this);
        sfsClient.addEventListener("login", this);
        sfsClient.addEventListener("loginError", this);
        sfsClient.addEventListener("logout", this);

        sfsClient.addEventListener("roomJoin", this);
        sfsClient.addEventListener("roomJoinError", this);
        sfsClient.addEventListener("roomVariablesUpdate", this);
        sfsClient.addEventListener("userEnterRoom", this);
        sfsClient.addEventListener("userExitRoom", this);
        sfsClient.addEventListener("userCountChange", this);
        sfsClient.addEventListener("privateMessage", this);
        sfsClient.addEventListener("publicMessage", this);
        sfsClient.addEventListener("moderatorMessage", this);
        sfsClient.addEventListener("extensionResponse", this);
    }

    /**
     * Needed by invalidateTimer and createPingPongTimer. invalidateTimer does nothing while it is
     * null, but createPingPongTimer uses it without a check.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Drops the reference to the current client and builds a fresh one with all listeners
     * registered. It does not disconnect the old client, so logoutRequest, onLogout and reConnect
     * call disconnectToServer first. A new connectToServer call is needed afterwards.
     */
    public synchronized void resetClient() {
        sfsClient = null;
        System.gc();
        initClient();
    }

    public boolean isConnected() {
        if (sfsClient != null) {
            return sfsClient.isConnected();
        }
        return false;
    }

    /**
     * Counts as logged in only while connected and after the server has assigned the local user,
     * which getMySelf returns.
     */
    public boolean isLogined() {
        return sfsClient != null && sfsClient.isConnected() && sfsClient.getMySelf() != null;
    }

    /**
     * True only when the stored login name and password are both non-empty and params is non-null.
     * It is false before any loginRequest and after clearPassword, and onConnection and
     * onConnectionLost use it to decide whether to reconnect.
     */
    private boolean validLoginData() {
        Boolean result = this.loginName != null && !this.loginName.equalsIgnoreCase("")
                && this.password != null && !this.password.equalsIgnoreCase("");
        result = result && (this.params != null);
        return result;
    }

    /**
     * Clearing the password makes validLoginData false, which stops later automatic reconnects
     * until loginRequest stores new credentials.
     */
    public void clearPassword() {
        this.password = null;
    }

    /**
     * Builds a new config on every connect. The port and zone come from IMTCoreConfig, and BlueBox
     * HTTP tunnelling is turned off, so only the direct socket connection is used.
     */
    private ConfigData serverConfig() {
        ConfigData cfg = new ConfigData();
        cfg.setHost("im.server.example");
        cfg.setPort(IMTCoreConfig.kMeetServerPort);
        cfg.setZone(IMTCoreConfig.kMeetServerZone);
        cfg.setUseBBox(false);
        return cfg;
    }

    /**
     * Reads from whichever client is current, so after a reset it reflects only the new client's
     * joins.
     */
    public Room lastJoinRoom() {
        return sfsClient.getLastJoinedRoom();
    }

    /**
     * Synchronized with loginRequest and resetClient. The connect is asynchronous, and its outcome
     * arrives later as a "connection" event handled by onConnection.
     */
    public synchronized void connectToServer() {
        Log.d(TAG, "--->connectToServer: 执行连接服务器请求, theadid="
                + Thread.currentThread().getId());
        sfsClient.connect(serverConfig());
    }

    public void disconnectToServer() {
        Log.d(TAG, "--->disconnectToServer: ");
        // Skips the call when there is no client or it is already disconnected, so calling this
        // twice in a row is harmless.
        if (sfsClient != null && sfsClient.isConnected()) {
            sfsClient.disconnect();
        }
    }

    /**
     * Cancels any pending heartbeat alarm first, then schedules a new one. The alarm is scheduled
     * when the client is null or connected, and skipped when a client exists but is disconnected.
     */
    private void schedulePingPongRequest() {
        invalidateTimer();

        if (sfsClient == null || sfsClient.isConnected()) {
            createPingPongTimer();
        }
    }

    /**
     * Stops the heartbeat alarm once the client is disconnected or no longer has a local user.
     * Otherwise it sends the heartbeat command with an empty SFSObject through
     * sendExtensionRequest.
     */
    public void pingPongRequest() {
        if (sfsClient != null && !sfsClient.isConnected()) {
            invalidateTimer();
        } else if (sfsClient != null && sfsClient.getMySelf() == null) {
            invalidateTimer();
        } else {
            Log.d(TAG, "--->pingPongRequest: 发送心跳" + (++count));
            sendExtensionRequest(IMTMeetSysCmds.IMT_PING_PONG_CMD_120, new SFSObject());
        }
    }

    /**
     * Rebuilds a PendingIntent with the same receiver class, request code 0 and intent as
     * createPingPongTimer, so that AlarmManager.cancel matches and removes that alarm.
     */
    private void invalidateTimer() {
        if (context != null) {
            Intent intent = new Intent(context, PingPongReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        }
    }

    /**
     * Schedules a wake-up alarm on the elapsed-realtime clock that first fires one kPingPongTime
     * after now and then repeats at that interval. For example, with elapsedRealtime 100000 ms and
     * an interval of 30000 ms, the broadcasts go out at 130000, 160000, and so on.
     */
    private void createPingPongTimer() {
        Intent intent = new Intent(context, PingPongReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += IMTCoreConfig.kPingPongTime;
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
                IMTCoreConfig.kPingPongTime, sender);
    }

    /**
     * 发送Extension请求
     *
     * @param cmd    cmd
     * @param params params
     */
    public void sendExtensionRequest(Object cmd, Object params) {
        // The request is silently dropped when there is no network or no logged-in user, and no
        // callback reports the drop. cmd must be a String and params an ISFSObject, or the casts
        // below throw ClassCastException.
        if (AppSettings.isNetworkConnected() && sfsClient.isConnected()
                && sfsClient.getMySelf() != null) {
            Log.d(TAG, "--->sendExtensionRequest: cmd=" + cmd);
            sfsClient.send(new ExtensionRequest((String) cmd, (ISFSObject) params));
        }
    }

    /**
     * Credentials kept from the last loginRequest. onLoginError reuses them for a retry, and
     * validLoginData checks them to gate reconnects.
     */
    private String loginName = null;
    private String password = null;
    private ISFSObject params = null;

    /**
     * Stores the credentials only when the network and connection are up. Otherwise it reports a
     * login error to the manager at once. When the stored data fails validLoginData, nothing is
     * sent and no callback follows. A sent request is answered by a "login" or "loginError" event.
     */
    public synchronized void loginRequest(String loginName, String password, ISFSObject params) {
        if (AppSettings.isNetworkConnected() && sfsClient != null && sfsClient.isConnected()) {
            this.loginName = loginName;
            this.password = password;
            this.params = params;
            if (validLoginData()) {
                Log.d(TAG, "--->loginRequest：发出登陆请求, threadId="
                        + Thread.currentThread().getId() + " lognName=" + loginName);
                // Logs into the configured zone. The reply reaches onLogin with "req" set to 1 for
                // a login.
                sfsClient.send(new LoginRequest(loginName, password, IMTCoreConfig.kMeetServerZone, params));
            }
        } else {
            IMTCoreManager.shareManager().onLoginError("登陆失败，当前没有网络连接");
        }
    }

    /**
     * Registration also goes out as a LoginRequest, and onLogin handles a reply whose "req" is 2
     * as the registration result. It does not store credentials, so it does not affect the
     * reconnect gating. When offline it sends nothing and reports nothing.
     */
    public void registerRequest(String loginName, String password, ISFSObject params) {
        if (AppSettings.isNetworkConnected() && sfsClient.isConnected()) {
            Log.d("TAG", "--->IMTCore: registerRequest 发出注册请求");
            sfsClient.send(new LoginRequest(loginName, password, IMTCoreConfig.kMeetServerZone, params));
        }
    }

    /**
     * When the server cannot be reached, it clears the password, tears the client down and reports
     * logout success straight away. Otherwise the same cleanup waits for the server's "logout"
     * event in onLogout.
     */
    public void logoutRequest() {
        if (!requestReachable()) {
            clearPassword();
            disconnectToServer();
            resetClient();
            IMTCoreManager.shareManager().onLogoutSuccess();
        } else {
            sfsClient.send(new LogoutRequest());
        }
    }

    /**
     * Same conditions as sendExtensionRequest uses, plus a null check on the client.
     */
    public boolean requestReachable() {
        return AppSettings.isNetworkConnected() && sfsClient != null && sfsClient.isConnected()
                && sfsClient.getMySelf() != null;
    }

    // 重新连接
    private void reConnect() {
        invalidateTimer();
        disconnectToServer();
        resetClient();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        connectToServer();
    }

    //#####################################################################################
    // Event handlers
    // #####################################################################################

    private void onConnection(BaseEvent event) {
        // On failure it reconnects only while stored login data is valid. Each further failure
        // calls reConnect again, so retries continue until a connect succeeds or the credentials
        // are cleared.
        if (event.getArguments().get("success").equals(true)) {
            Log.d(TAG, "--->onConnection： success theadid=" + Thread.currentThread().getId());
            IMTCoreManager.shareManager().onConnectionSuccess();
        } else {
            Log.d(TAG, "--->onConnection： failed, theadid=" + Thread.currentThread().getId());
            if (!validLoginData()) {
                Log.d(TAG, "--->onConnection： theadid=" + Thread.currentThread().getId()
                        + " 连接失败，无效的登陆数据, 将不再重连服务器");
            } else {
                reConnect();
            }
        }
    }

    private void onConnectionLost(BaseEvent event) {
        // Three cases follow: "kick" means the account was taken over elsewhere, "manual" means a
        // deliberate disconnect and is only logged, and any other reason triggers a reconnect when
        // stored login data is valid.
        String reason = (String) event.getArguments().get("reason");
        Log.d(TAG, "--->onConnectionLost：连接断开原因，reason=" + reason + ", theadid="
                + Thread.currentThread().getId());
        if (reason.equals("kick")) {
            Log.d(TAG, "--->onConnectionLost： 用户被服务器踢掉而断开连接。。。");
            // Clearing the password before resetting keeps validLoginData false, so this session
            // is not reconnected automatically.
            clearPassword();
            resetClient();
            // 当前时分
            String hourMin = new SimpleDateFormat("HH:mm").format(new Date());
            StringBuilder sbuilder = new StringBuilder();
            sbuilder.append("你的Meet账号于").append(hourMin).append("在其他设备上登录.如果这不是你的操作,你的登录密码可能已经泄露.请及时修改你的密码.");

            KickOutResModel response = new KickOutResModel();
            // Type 1 marks this locally built notice. The notice sent by the server in
            // onModeratorMessage takes its type from the JSON instead.
            response.setType(1);
            response.setMsg(sbuilder.toString());
            IMTCoreManager.shareManager().onUserKickedOut(response);
        } else if (reason.equals("manual")) {
            Log.d(TAG, "--->onConnectionLost： 用户手动断开连接。。。");
        } else {
            if (!validLoginData()) {
                Log.d(TAG, "--->onConnectionLost: 连接断开了，登陆数据无效，不再重连服务器");
            } else {
                reConnect();
            }
        }
    }

    private void onLogin(BaseEvent event) {
        // Runs for every login reply, whether it is a login or a registration, before the payload
        // is parsed.
        schedulePingPongRequest();

        SFSObject data = (SFSObject) event.getArguments().get("data");
        // A "req" of 1 is a login result and 2 a registration result. Any other value only starts
        // the heartbeat and produces no callback.
        int req = data.getInt("req");
        if (req == 1) {
            LoginResModel responseModel = new LoginResModel();
            responseModel.setMeetid(data.getLong("meetid"));

            // In a login reply the detail object is optional, and the user-detail model is left
            // unset when it is missing.
            ISFSObject userDetail = data.getSFSObject("detail");
            if (userDetail != null) {
                UserDetailModel userDetailModel = new UserDetailModel();
                userDetailModel.setMeetid("" + userDetail.getLong("meetid"));
                userDetailModel.setUsername(userDetail.getUtfString("username"));
                userDetailModel.setMb(userDetail.getUtfString("mb"));
                userDetailModel.setSex(userDetail.getInt("sex"));
                userDetailModel.setAge(userDetail.getInt("age"));
                userDetailModel.setBirthday(userDetail.getUtfString("birthday"));
                userDetailModel.setConstellation(userDetail.getInt("constellation"));
                userDetailModel.setSignature(userDetail.getUtfString("signature"));
                // "industry" is optional, and when it is absent the model keeps its default
                // industry value.
                if (userDetail.containsKey("industry")) {
                    int industry = userDetail.getInt("industry");
                    userDetailModel.setIndustry(industry);
                }
                userDetailModel.setPosition(userDetail.getUtfString("position"));
                userDetailModel.setHobby(userDetail.getUtfString("hobby"));
                userDetailModel.setHomeprovince(userDetail.getUtfString("homep"));
                userDetailModel.setHomecity(userDetail.getUtfString("homec"));
                userDetailModel.setUpdatetime("" + userDetail.getLong("updatetime"));

                ISFSArray photos = userDetail.getSFSArray("photos");
                ArrayList<PhotoModel> photosArray = new ArrayList<>();
                // When "detail" is present, the "photos" array is read as if it always exists.
                // Each entry becomes a PhotoModel holding only its image string.
                for (int i = 0; i < photos.size(); i++) {
                    ISFSObject photo = photos.getSFSObject(i);
                    PhotoModel photoModel = new PhotoModel();
                    photoModel.setImg(photo.getUtfString("img"));
                    Log.v(TAG, "--->onLogin: user lifephoto=" + photo.getUtfString("img"));
                    photosArray.add(photoModel);
                }
                userDetailModel.setPhotos(photosArray);
                responseModel.setUserDetail(userDetailModel);
            }

            // "reqcnt" and "lastreqid" are read together. When they are absent, the log below
            // prints whatever defaults the model holds.
            if (data.containsKey("reqcnt")) {
                responseModel.setReqcnt(data.getInt("reqcnt"));
                responseModel.setLastreqid(data.getLong("lastreqid"));
            }
            Log.d(TAG, "--->onLogin: 未处理的好友请求数量=" + responseModel.getReqcnt()
                    + ", lastreqid=" + responseModel.getLastreqid());
            ISFSArray unReadChatMessages = data.getSFSArray("msg");
            List<MessageModel> unReadMsgArray = new ArrayList<>();
            int unReadFriendMsgCnt = 0;
            // Sums each chat's unread count. For example, two chats with cnt 3 and 2 give
            // unReadFriendMsgCnt 5, while the list keeps one MessageModel per chat.
            for (int i = 0; i < unReadChatMessages.size(); i++) {
                ISFSObject message = unReadChatMessages.getSFSObject(i);
                MessageModel messageModel = new MessageModel();
                messageModel.setMeetid(message.getLong("meetid"));
                messageModel.setUsername(message.getUtfString("username"));
                // "usersex" is optional for each unread chat entry.
                if (message.containsKey("usersex")) {
                    messageModel.setUsersex(message.getInt("usersex"));
                }
                int unReadCount = message.getInt("cnt");
                messageModel.setUnReadCount(unReadCount);
                messageModel.setLastmsg(message.getUtfString("lastmsg"));
                messageModel.setLasttime(message.getLong("lasttime"));
                messageModel.setLastmsgid(message.getLong("lastmsgid"));
                unReadMsgArray.add(messageModel);
                unReadFriendMsgCnt += unReadCount;
                Log.d(TAG, "--->onLogin:有未读消息, chatUserid=" + message.getLong("meetid")
                        + ", cnt=" + unReadCount + ", lastmsgid=" + message.getLong("lastmsgid"));
            }
            Log.d(TAG, "--->onLogin:有未读消息, 累计未读数量=" + unReadFriendMsgCnt);
            responseModel.setUnReadChatMessages(unReadMsgArray);
            responseModel.setUnReadFriendMsgCnt(unReadFriendMsgCnt);
            // Sets meetid again to the same value read at the top of this branch.
            responseModel.setMeetid(data.getLong("meetid"));
            // "lastrid" is optional and left at the model default when missing.
            if (data.containsKey("lastrid"))
                responseModel.setLastrid(data.getLong("lastrid"));
            Log.d(TAG, "--->onLogin: 登陆成功, lastrid=" + responseModel.getLastrid() + ", theadid="
                    + Thread.currentThread().getId());
            IMTCoreManager.shareManager().onLoginSuccess(responseModel);
        } else if (req == 2) {
            RegisterResModel responseModel = new RegisterResModel();
            responseModel.setMeetid(data.getLong("meetid"));
            ISFSObject userDetail = data.getSFSObject("detail");

            // Unlike the login branch, registration expects "detail" to be present and reads it
            // without a null check.
            UserDetailModel userDetailModel = new UserDetailModel();
            userDetailModel.setMeetid("" + userDetail.getLong("meetid"));
            userDetailModel.setMb(userDetail.getUtfString("mb"));
            userDetailModel.setUsername(userDetail.getUtfString("username"));
            userDetailModel.setSex(userDetail.getInt("sex"));
            userDetailModel.setAge(userDetail.getInt("age"));
            userDetailModel.setBirthday(userDetail.getUtfString("birthday"));
            userDetailModel.setConstellation(userDetail.getInt("constellation"));
            userDetailModel.setSignature(userDetail.getUtfString("signature"));
            Log.d(TAG, "--->注册成功， signature=" + userDetail.getUtfString("signature"));
            if (userDetail.containsKey("industry")) {
                int industry = userDetail.getInt("industry");
                userDetailModel.setIndustry(industry);
            }
            userDetailModel.setPosition(userDetail.getUtfString("position"));
            userDetailModel.setHobby(userDetail.getUtfString("hobby"));
            userDetailModel.setHomeprovince(userDetail.getUtfString("homep"));
            userDetailModel.setHomecity(userDetail.getUtfString("homec"));
            userDetailModel.setUpdatetime("" + userDetail.getLong("updatetime"));
            // A registration result always carries an empty photo list and never reads photos from
            // the reply.
            List<PhotoModel> photosArray = new ArrayList<>();
            userDetailModel.setPhotos(photosArray);
            responseModel.setUserDetail(userDetailModel);

            IMTCoreManager.shareManager().onRegisterSuccess(responseModel);
        }
    }

    private void onLoginError(BaseEvent event) {
        Log.d(TAG, "--->loginError: msg=" + event.getArguments().get("errorMessage"));
        // The error code arrives boxed as a Short. Code 6 repeats the login with the stored
        // credentials, and loginRequest checks the network and data again. All other codes pass
        // the server's message to the manager.
        if ((Short) event.getArguments().get("errorCode") == 6) {
            loginRequest(loginName, password, params);
        } else {
            IMTCoreManager.shareManager().onLoginError(
                    (String) event.getArguments().get("errorMessage"));
        }
    }

    /**
     * Cleanup after a server-confirmed logout, matching the offline branch of logoutRequest.
     */
    private void onLogout(BaseEvent event) {
        Log.d(TAG, "--->IMTCore: onLogout, threadid=" + Thread.currentThread().getId());
        clearPassword();
        disconnectToServer();
        resetClient();
        IMTCoreManager.shareManager().onLogoutSuccess();
    }

    /**
     * Routes extension replies by command string. Each branch reads only the keys of its own
     * reply, and unknown commands are ignored. Calling equals on the constant keeps a null cmd
     * from throwing.
     */
    private void onExtensionResponse(BaseEvent event) {
        String cmd = (String) event.getArguments().get("cmd");
        SFSObject params = (SFSObject) event.getArguments().get("params");
        Log.v(TAG, "--->onExtensionResponse: cmd" + cmd + ", data=" + params);

        // For block or unblock, only the retcode is passed on. The log only tells the OK constant
        // apart from every other value.
        if (IMTMeetUserCmds.IMT_BLOCK_FRIEND_CMD_9.equals(cmd)) {
            int retcode = params.getInt("retcode");
            if (retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
                Log.d(TAG, "--->onExtensionResponse: cmd" + cmd + ", retcode=" + retcode + ", 屏蔽或取消屏蔽成功");
            } else {
                Log.d(TAG, "--->onExtensionResponse: cmd" + cmd + ", retcode=" + retcode + ", 屏蔽或取消屏蔽失败");
            }
            IMTCoreManager.shareManager().onExtensionResponse(IMTMeetUserCmds.IMT_BLOCK_FRIEND_CMD_9, retcode);
        } else if (IMTMeetUserCmds.IMT_CHANGE_PASSWORD_CMD_7.equals(cmd)) {
            int retcode = params.getInt("retcode");
            IMTCoreManager.shareManager().onExtensionResponse(IMTMeetUserCmds.IMT_CHANGE_PASSWORD_CMD_7, retcode);
        } else if (IMTMeetUserCmds.IMT_SEND_FRIEND_REQ_CMD_3.equals(cmd)) {
            int retcode = params.getInt("retcode");
            Log.d(TAG, "--->发送添加好友请求的操作结果 retcode=" + retcode);
            IMTCoreManager.shareManager().onExtensionResponse(IMTMeetUserCmds.IMT_SEND_FRIEND_REQ_CMD_3, retcode);
        } else if (IMTMeetUserCmds.IMT_WIFI_QUN_MSG_CMD_5.equals(cmd)) {
            // The result of sending a group message carries retcode, msgid, senttime and tag, all
            // copied into one model.
            SendWifiQunMsgRspModel responseModel = new SendWifiQunMsgRspModel();
            responseModel.setRetcode(params.getInt("retcode"));
            responseModel.setMsgid(params.getLong("msgid"));
            responseModel.setSenttime(params.getLong("senttime"));
            responseModel.setTag(params.getInt("tag"));
            Log.d(TAG, "--->发送群消息的操作结果 retcode=" + params.getInt("retcode"));
            IMTCoreManager.shareManager().onExtensionResponse(IMTMeetUserCmds.IMT_WIFI_QUN_MSG_CMD_5, responseModel);
        } else if (IMTMeetUserCmds.IMT_ACCEPT_FRIEND_REQ_CMD_8.equals(cmd)) {
            int retcode = params.getInt("retcode");
            AcceptFriendResModel responseModel = new AcceptFriendResModel();
            responseModel.setRetcode(params.getInt("retcode"));
            Log.v(TAG, "--->接受好友请求的操作结果: retcode=" + retcode);
            // The friend's profile is read only when retcode equals the OK constant. Otherwise the
            // model carries just the retcode.
            if (retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
                ISFSObject friend = params.getSFSObject("friend");
                responseModel.setRid(friend.getLong("rid"));
                responseModel.setMeetid(friend.getLong("meetid"));
                responseModel.setUsername(friend.getUtfString("username"));
                responseModel.setUsersex(friend.getInt("usersex"));
                responseModel.setUserage(friend.getInt("userage"));
                responseModel.setConstellation(friend.getInt("constellation"));
                responseModel.setMobile(friend.getUtfString("mb"));
                responseModel.setSignature(friend.getUtfString("signature"));
                responseModel.setUpdatetime(friend.getLong("updatetime"));
                responseModel.setLinktime(friend.getLong("linktime"));
            }
            IMTCoreManager.shareManager().onExtensionResponse(IMTMeetUserCmds.IMT_ACCEPT_FRIEND_REQ_CMD_8, responseModel);
        } else if (IMTMeetUserCmds.IMT_SEND_MESSAGE_CMD_10.equals(cmd)) {
            SendFriendMsgResModel response = new SendFriendMsgResModel();
            response.setRetcode(params.getInt("retcode"));
            response.setMsgid(params.getLong("msgid"));
            response.setSenttime(params.getLong("senttime"));
            response.setTag(params.getInt("tag"));
            Log.d(TAG, "--->onExtention:  发送Friend/群Temp消息的操作结果,retcode=" + params.getInt("retcode"));
            IMTCoreManager.shareManager().onExtensionResponse(IMTMeetUserCmds.IMT_SEND_MESSAGE_CMD_10, response);
        } else if (IMTMeetUserCmds.IMT_RECV_FRIEND_REQ_CMD_15.equals(cmd)) {
            ReceiveFriendReqResModel response = new ReceiveFriendReqResModel();
            // The ids and the time are turned into strings by concatenating them with an empty
            // string.
            response.setReqid("" + params.getLong("reqid"));
            response.setRequserid("" + params.getLong("requserid"));
            response.setRequsername(params.getUtfString("requsername"));
            response.setReqtime("" + params.getLong("reqtime"));
            Log.v(TAG, "--->onExtensionResponse: 接收到加好友请求");
            // Passes the received cmd through, which equals IMT_RECV_FRIEND_REQ_CMD_15 because of
            // the check above.
            IMTCoreManager.shareManager().onExtensionResponse(cmd, response);
        } else if (IMTMeetUserCmds.IMT_RECV_UNREAD_MESSAGES_CMD_16.equals(cmd)) {
            ISFSArray msgArray = params.getSFSArray("messages");
            Log.v(TAG, "--->onExtensionResponse: 收到未读消息的内容");
            List<UnreadMsgesRepModel.FriendMessage> messages = new ArrayList<>();
            for (int i = 0; i < msgArray.size(); i++) {
                ISFSObject msgObject = msgArray.getSFSObject(i);
                UnreadMsgesRepModel.FriendMessage message = new UnreadMsgesRepModel.FriendMessage();
                // Audio messages carry a byte array under "message", and every other type carries
                // a UTF string under the same key. The right getter has to be chosen by type, or
                // the read fails.
                int type = msgObject.getInt("type");
                if (type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_AUDIO_3) {
                    byte[] msg = msgObject.getByteArray("message");
                    message.setMsg(msg);
                } else {
                    message.setMessage(msgObject.getUtfString("message"));
                }
                message.setType(type);
                message.setMsgid(msgObject.getLong("msgid"));
                message.setSenttime(msgObject.getLong("senttime"));
                Log.d(TAG, "--->onExtensionResponse: 未读消息" + i + ", message=" + message.getMessage()
                        + ", msgid=" + message.getMsgid() + ", senttime=" + message.getSenttime());
                messages.add(message);
            }
            UnreadMsgesRepModel response = new UnreadMsgesRepModel();
            response.setMessages(messages);
            IMTCoreManager.shareManager().onExtensionResponse(IMTMeetUserCmds.IMT_RECV_UNREAD_MESSAGES_CMD_16, response);
        } else if (IMTMeetUserCmds.IMT_UNLINK_FRIEND_CMD_17.equals(cmd)) {
            int retcode = params.getInt("retcode");
            IMTCoreManager.shareManager().onExtensionResponse(IMTMeetUserCmds.IMT_UNLINK_FRIEND_CMD_17, retcode);
        }
    }

    private void onRoomJoin(BaseEvent event) {
        Log.v(TAG, "--->onRoomJoin: 加入wifi群成功");
        // A successful join is forwarded to the manager, but a join error is only logged and never
        // reported.
        SFSRoom room = (SFSRoom) event.getArguments().get("room");
        IMTCoreManager.shareManager().onRoomJoin(room);
    }

    private void onRoomJoinError(BaseEvent event) {
        Log.v(TAG, "--->onRoomJoinError: 加入wifi群失败, errorMsg=" + event.getArguments().get("errorMessage"));
    }

    /**
     * Each group field is copied only when its room variable exists, so a partial update leaves
     * the other fields at model defaults.
     */
    private void onRoomVariablesUpdate(BaseEvent event) {
        SFSRoom room = (SFSRoom) event.getArguments().get("room");
        Log.d(TAG, "--->onRoomVariablesUpdate: wifi群资料变化 room=" + room.toString() + ", usercount=" + room.getUserCount());
        WifiQunData wifiQunData = new WifiQunData();

        RoomVariable qunidVar = room.getVariable("qunid");
        if (qunidVar != null) {
            // Numeric ids are read as doubles and truncated to long, so a value of 12345.0 becomes
            // 12345.
            double qunid = qunidVar.getDoubleValue();
            wifiQunData.setQunid((long) qunid);
        }

        RoomVariable quntypeVar = room.getVariable("quntype");
        if (quntypeVar != null) {
            wifiQunData.setQuntype(quntypeVar.getIntValue());
        }

        RoomVariable qunnameVar = room.getVariable("qunname");
        if (qunnameVar != null) {
            wifiQunData.setQunname(qunnameVar.getStringValue());
        }

        RoomVariable qunaddressVar = room.getVariable("qunaddress");
        if (qunaddressVar != null) {
            wifiQunData.setQunaddress(qunaddressVar.getStringValue());
        }
        RoomVariable creatornameVar = room.getVariable("creatorname");
        if (creatornameVar != null) {
            wifiQunData.setCreatorname(creatornameVar.getStringValue());
        }

        RoomVariable creatoridVar = room.getVariable("creatorid");
        if (creatoridVar != null) {
            double creatorid = creatoridVar.getDoubleValue();
            wifiQunData.setCreatorid((long) creatorid);
        }

        // Each element of "qunusers" provides a userid and usersex. Other keys are not read.
        RoomVariable qunusersVar = room.getVariable("qunusers");
        if (qunusersVar != null) {
            ISFSArray _qunusers = qunusersVar.getSFSArrayValue();
            ArrayList<WifiQunData.UserModel> qunusers = new ArrayList<>();
            for (int i = 0; i < _qunusers.size(); i++) {
                ISFSObject user = _qunusers.getSFSObject(i);
                WifiQunData.UserModel userModel = new WifiQunData.UserModel();
                userModel.setUserid(user.getLong("userid"));
                userModel.setUsersex(user.getInt("usersex"));
                qunusers.add(userModel);
            }
            wifiQunData.setQunusers(qunusers);
        }
        IMTCoreManager.shareManager().onWifiQunDataUpdate(wifiQunData);
    }

    /**
     * 有用户进入WiFi群
     *
     * @param event event
     */
    private void onUserEnterRoom(BaseEvent event) {
        // Assumes the joining user has the meetid, nickname and usersex variables. meetid is read
        // as a double and cast to long when stored.
        SFSUser user = (SFSUser) event.getArguments().get("user");
        double meetid = user.getVariable("meetid").getDoubleValue();
        String nickname = user.getVariable("nickname").getStringValue();
        int usersex = user.getVariable("usersex").getIntValue();

        UserEnterOrExitWifiQunResModel response = new UserEnterOrExitWifiQunResModel();
        response.setMeetid((long) meetid);
        response.setNickname(nickname);
        response.setUsersex(usersex);
        IMTCoreManager.shareManager().onUserEnterWifiQun(response);
    }

    /**
     * 有用户离开WiFi群
     *
     * @param event event
     */
    private void onUserExitRoom(BaseEvent event) {
        // The exit event carries only meetid and nickname. The sex is not read here, unlike on
        // enter.
        SFSUser user = (SFSUser) event.getArguments().get("user");
        double meetid = user.getVariable("meetid").getDoubleValue();
        String nickname = user.getVariable("nickname").getStringValue();

        UserEnterOrExitWifiQunResModel response = new UserEnterOrExitWifiQunResModel();
        response.setMeetid((long) meetid);
        response.setNickname(nickname);
        IMTCoreManager.shareManager().onUserExitWifiQun(response);
    }

    private void onUserCountChange(BaseEvent event) {
        // The new user count from the event arguments is passed on as a boxed Integer.
        Integer uCount = (Integer) event.getArguments().get("uCount");
        IMTCoreManager.shareManager().onWifiQunUserCountChange(uCount);
    }

    private void onPublicMessage(BaseEvent event) {
        ReceiveWifiQunMsgResModel responseModel = new ReceiveWifiQunMsgResModel();

        // The sender's identity comes from their user variables, with meetid cast from double to
        // long as in the room handlers.
        SFSUser sender = (SFSUser) event.getArguments().get("sender");
        double senderid = sender.getVariable("meetid").getDoubleValue();
        String sendername = sender.getVariable("nickname").getStringValue();
        int usersex = sender.getVariable("usersex").getIntValue();
        String message = (String) event.getArguments().get("message");

        responseModel.setSenderid((long) senderid);
        responseModel.setSendername(sendername);
        responseModel.setSendersex(usersex);
        responseModel.setMessage(message);

        // The extra data object carries msgid, type and senttime. For audio it also carries the
        // bytes under "message", while the event's message string is still set above.
        SFSObject data = (SFSObject) event.getArguments().get("data");
        Long msgid = data.getLong("msgid");
        int type = data.getInt("type");
        long senttime = data.getLong("senttime");
        responseModel.setMsgid(msgid);
        responseModel.setType(type);
        responseModel.setSenttime(senttime);

        if (type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_AUDIO_3) {
            byte[] msg = data.getByteArray("message");
            responseModel.setMsg(msg);
        }
        IMTCoreManager.shareManager().onReceiveWifiQunMsg(responseModel);
    }

    private void onPrivateMessage(BaseEvent event) {
        ReceiveFriendMsgResModel responseModel = new ReceiveFriendMsgResModel();

        SFSUser sender = (SFSUser) event.getArguments().get("sender");
        double senderid = sender.getVariable("meetid").getDoubleValue();
        String sendername = sender.getVariable("nickname").getStringValue();
        int sendersex = sender.getVariable("usersex").getIntValue();
        String message = (String) event.getArguments().get("message");
        responseModel.setSenderid((long) senderid);
        responseModel.setSendername(sendername);
        responseModel.setSendersex(sendersex);
        responseModel.setMessage(message);

        SFSObject data = (SFSObject) event.getArguments().get("data");
        int type = data.getInt("type");
        responseModel.setType(type);
        // Text, image, audio and text-hint messages carry msgid and senttime. A delete-friend hint
        // carries a retcode and a block hint a btype. Other types set only the type.
        if (type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1 || type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_IMAGE_2
                || type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_AUDIO_3 || type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_HINT_10) {
            long senttime = data.getLong("senttime");
            long msgid = data.getLong("msgid");
            responseModel.setMsgid(msgid);
            responseModel.setSenttime(senttime);
        } else if (type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_DELETE_FRIEND_HINT_11) {
            int retcode = data.getInt("retcode");
            responseModel.setRetcode(retcode);
        } else if (type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_BLOCK_FRIEND_HINT_12) {
            int btype = data.getInt("btype");
            responseModel.setBtype(btype);
        }
        // A second pass by type attaches the audio bytes, or for a text hint the friend's profile.
        // The profile's numeric fields are turned into strings for UserModel.
        if (type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_AUDIO_3) {
            byte[] msg = data.getByteArray("message");
            responseModel.setMsg(msg);
        } else if (type == IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_HINT_10) {
            ISFSObject friend = data.getSFSObject("friend");
            UserModel userModel = new UserModel();
            userModel.setRid("" + friend.getLong("rid"));
            userModel.setMeetid("" + friend.getLong("meetid"));
            userModel.setUsername(friend.getUtfString("username"));
            userModel.setUsersex(friend.getInt("usersex"));
            userModel.setUserage(friend.getInt("userage"));
            userModel.setMb(friend.getUtfString("mb"));
            userModel.setConstellation(friend.getInt("constellation"));
            userModel.setSignature(friend.getUtfString("signature"));
            userModel.setUpdatetime("" + friend.getLong("updatetime"));
            userModel.setLinktime("" + friend.getLong("linktime"));

            responseModel.setFriend(userModel);
        }

        Log.d(TAG, "--->onPrivateMessage: 收到新的好友消息, sendername=" + sendername
                + ", message=" + message + ", curThreadId=" + Thread.currentThread().getId());
        IMTCoreManager.shareManager().onReceiveFriendMessage(responseModel);
    }

    /**
     * 当前成员被踢出服务器
     *
     * @param event 被踢出的消息体
     */
    private void onModeratorMessage(BaseEvent event) {
        // Clears the password and disconnects, but does not reset the client. A JSON body without
        // "type" or "msg" is caught, its stack trace printed, and no kick-out callback is made.
        Log.d(TAG, "--->onModeratorMessage: 收到被踢出的消息");
        clearPassword();
        disconnectToServer();
        String msgJson = (String) event.getArguments().get("message");
        try {
            JSONObject msgObject = new JSONObject(msgJson);
            KickOutResModel response = new KickOutResModel();
            response.setType(msgObject.getInt("type"));
            response.setMsg(msgObject.getString("msg"));

            IMTCoreManager.shareManager().onUserKickedOut(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logged. Neither "adminMessage" nor "objectMessage" is registered in initClient.
     */
    private void onAdminMessage(BaseEvent event) {
        Log.v(TAG, "--->onAdminMessage: ");
    }

    private void onObjectMessage(BaseEvent event) {
        Log.v(TAG, "--->onObjectMessage: ");
    }

    //#####################################################################################
    // Override Methods
    // #####################################################################################
    @Override
    public void dispatch(BaseEvent event) {
        // The first eight type checks ignore case, and the rest compare exactly. Any type without
        // a branch is ignored.
        Log.v(TAG, "Dispatching " + event.getType() + " (arguments=" + event.getArguments()
                + ")，" + " threadid=" + Thread.currentThread().getId());

        if (event.getType().equalsIgnoreCase("connection")) {
            onConnection(event);
        } else if (event.getType().equalsIgnoreCase("connectionLost")) {
            onConnectionLost(event);
        } else if (event.getType().equalsIgnoreCase("login")) {
            onLogin(event);
        } else if (event.getType().equalsIgnoreCase("loginError")) {
            onLoginError(event);
        } else if (event.getType().equalsIgnoreCase("logout")) {
            onLogout(event);
        } else if (event.getType().equalsIgnoreCase("roomJoin")) {
            Log.v(TAG, "--->dispatch: room join success");
            onRoomJoin(event);
        } else if (event.getType().equalsIgnoreCase("roomJoinError")) {
            onRoomJoinError(event);
        } else if (event.getType().equalsIgnoreCase("roomVariablesUpdate")) {
            onRoomVariablesUpdate(event);
        } else if (event.getType().equals("userEnterRoom")) {
            onUserEnterRoom(event);
        } else if (event.getType().equals("userExitRoom")) {
            onUserExitRoom(event);
        } else if (event.getType().equals("userCountChange")) {
            onUserCountChange(event);
        } else if (event.getType().equals("extensionResponse")) {
            onExtensionResponse(event);
        } else if (event.getType().equals("publicMessage")) {
            onPublicMessage(event);
        } else if (event.getType().equals("privateMessage")) {
            onPrivateMessage(event);
        } else if (event.getType().equals("moderatorMessage")) {
            onModeratorMessage(event);
        } else {
            if (event.getType().equals("adminMessage")) {
                onAdminMessage(event);
            } else if (event.getType().equals("objectMessage")) {
                onObjectMessage(event);
            }
        }
    }
}
