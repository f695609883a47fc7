/*
 * Static facade that sends each request to the single IMTCoreManager instance returned by
 * shareManager(). Most methods first register the caller's IMTCoreDataListener under a command key
 * from IMTMeetUserCmds and only then start the request, so the callback is stored before the
 * manager begins work. logout, enterWifiQunRequest and updateIpRequest register no listener and
 * only forward their input. The class holds no state of its own; all state lives in the shared
 * manager.
 */
package com.vellenia.immeet.core;

import com.vellenia.immeet.cmds.IMTMeetUserCmds;
import com.vellenia.immeet.mode.EnterWifiQunReqMode;
import com.vellenia.immeet.mode.LoginReqModel;
import com.vellenia.immeet.mode.RegisterReqModel;
import com.vellenia.immeet.mode.SendFriendMsgReqModel;
import com.vellenia.immeet.mode.SendWifiQunMsgReqModel;
import com.vellenia.immeet.mode.UpdateIpReqModel;

/**
 * IMTCore命令中心，所有的请求均通过该类分发
 * */
public class IMTCmdCenter {

    /**登录相关Cmd*/
    public static void setRegisterRequest(RegisterReqModel requestModel,IMTCoreDataListener callBack){
        // The listener is stored under the register key before the data is sent, so it is already
        // in place when the manager acts on that data.
        IMTCoreManager.shareManager().setDataListener(IMTMeetUserCmds.IMT_REGISTER_ACTION,callBack);
        IMTCoreManager.shareManager().setRegisterData(requestModel.getMobile(),requestModel.getPassword(),requestModel.getParams());
    }
    /**
     * This method makes the same two manager calls as setRegisterRequest, so both leave the
     * manager in the same state.
     */
    public static void registerRequest(RegisterReqModel requestModel,IMTCoreDataListener callBack){
        IMTCoreManager.shareManager().setDataListener(IMTMeetUserCmds.IMT_REGISTER_ACTION,callBack);
        IMTCoreManager.shareManager().setRegisterData(requestModel.getMobile(),requestModel.getPassword(),requestModel.getParams());
    }

    public static void setLoginData(LoginReqModel loginReqMode, IMTCoreDataListener callBack){
        IMTCoreManager.shareManager().setDataListener(IMTMeetUserCmds.IMT_LOGIN_ACTION,callBack);
        // Only hands the login name, password and params to the manager's setLoginData, whereas
        // loginRequest below calls the manager's loginRequest with the same fields and the same
        // listener key.
        IMTCoreManager.shareManager().setLoginData(loginReqMode.getLoginName(),loginReqMode.getPassword(),loginReqMode.getParams());
    }
    public static void loginRequest(LoginReqModel loginReqMode, IMTCoreDataListener callBack){
        IMTCoreManager.shareManager().setDataListener(IMTMeetUserCmds.IMT_LOGIN_ACTION,callBack);
        IMTCoreManager.shareManager().loginRequest(loginReqMode.getLoginName(),loginReqMode.getPassword(),loginReqMode.getParams());
    }

    public static void logout(){
        // No listener is set or cleared here; any callbacks registered earlier are left as the
        // manager holds them.
        IMTCoreManager.shareManager().logout();
    }
    /**自定义的Cmd*/
    public static void enterWifiQunRequest(EnterWifiQunReqMode requestMode){
        // The request model is passed on whole, and no callback is registered for this command.
        IMTCoreManager.shareManager().enterWifiQunRequest(requestMode);
    }

    /**不需回调的Cmd*/
    public static void updateIpRequest(UpdateIpReqModel requestMode){
        // The whole model is forwarded as is, and any reply has no listener attached by this
        // method.
        IMTCoreManager.shareManager().updateIpRequest(requestMode);
    }

    /**IMTMeet公共Cmd*/
    public static void addFriendRequest(long meetid,IMTCoreDataListener callBack){
        // Each friend operation uses its own command key, so the callbacks for add, accept, delete
        // and block are stored apart.
        IMTCoreManager.shareManager().setDataListener(IMTMeetUserCmds.IMT_SEND_FRIEND_REQ_CMD_3,callBack);
        IMTCoreManager.shareManager().addFriendRequest(meetid);
    }
    public static void acceptAddFriendRequest(long meetid,IMTCoreDataListener callBack){
        IMTCoreManager.shareManager().setDataListener(IMTMeetUserCmds.IMT_ACCEPT_FRIEND_REQ_CMD_8,callBack);
        IMTCoreManager.shareManager().acceptAddFriendRequest(meetid);
    }
    public static void deleteFriendRequest(long friendId,IMTCoreDataListener callBack){
        IMTCoreManager.shareManager().setDataListener(IMTMeetUserCmds.IMT_UNLINK_FRIEND_CMD_17,callBack);
        IMTCoreManager.shareManager().deleteFriendRequest(friendId);
    }
    public static void sendWifiQunMsgRequest(SendWifiQunMsgReqModel requestModel,IMTCoreDataListener callBack){
        IMTCoreManager.shareManager().setDataListener(IMTMeetUserCmds.IMT_WIFI_QUN_MSG_CMD_5,callBack);
        IMTCoreManager.shareManager().sendWifiQunMsgRequest(requestModel);
    }


    public static void changePasswordRequest(String newPassword,IMTCoreDataListener callBack){
        IMTCoreManager.shareManager().setDataListener(IMTMeetUserCmds.IMT_CHANGE_PASSWORD_CMD_7,callBack);
        IMTCoreManager.shareManager().changePasswordRequest(newPassword);
    }
    public static void sendFriendMsgRequest(SendFriendMsgReqModel requestModel,IMTCoreDataListener callBack){
        // The manager is fetched once into a local, and both calls go to that same instance.
        IMTCoreManager imtMeetCoreManager = IMTCoreManager.shareManager();
        imtMeetCoreManager.setDataListener(IMTMeetUserCmds.IMT_SEND_MESSAGE_CMD_10,callBack);
        imtMeetCoreManager.sendFriendMsgRequest(requestModel);
    }
    public static void blockOrUnblockFriendRequest(long meetid,int type,IMTCoreDataListener callBack){
        IMTCoreManager.shareManager().setDataListener(IMTMeetUserCmds.IMT_BLOCK_FRIEND_CMD_9,callBack);
        // The type value is passed through unchecked; its allowed values are not decided here.
        IMTCoreManager.shareManager().blockOrUnblockFriendRequest(meetid,type);
    }
    public static void getUnreadMessages(long friendid,long lastmsgid,long messageid,IMTCoreDataListener callBack){
        IMTCoreManager.shareManager().setDataListener(IMTMeetUserCmds.IMT_RECV_UNREAD_MESSAGES_CMD_16,callBack);
        // The three ids go to the manager in the same order, friendid, lastmsgid, messageid,
        // without validation.
        IMTCoreManager.shareManager().getUnreadMessages(friendid,lastmsgid,messageid);
    }






}
