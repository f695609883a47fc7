/*
 * Callback contract for the results of core requests. IMTCmdCenter registers an implementation
 * with IMTCoreManager under a command key, and result data comes back through these methods as
 * response model objects or Integer status codes. Methods cover login and registration, wifi qun
 * and friend messages, friend management, password change, unread messages and users entering a
 * wifi qun.
 */
package com.vellenia.immeet.core;

import com.vellenia.immeet.mode.AcceptFriendResModel;
import com.vellenia.immeet.mode.ReceiveFriendMsgResModel;
import com.vellenia.immeet.mode.ReceiveWifiQunMsgResModel;
import com.vellenia.immeet.mode.SendFriendMsgResModel;
import com.vellenia.immeet.mode.SendWifiQunMsgRspModel;
import com.vellenia.immeet.mode.UnreadMsgesRepModel;
import com.vellenia.immeet.mode.UserEnterOrExitWifiQunResModel;

public interface IMTCoreDataListener {
    /**登录注册*/
    void onLoginSuccess();
    /**
     * Login is the only operation here with a separate error callback; registration reports
     * success only.
     */
    void onLoginError(String desc);

    void onRegisterSuccess();

    /**业务相关*/
    void onResReceiveWifiQunMessage(ReceiveWifiQunMsgResModel model);
    void onResSendWifiQunMessage(SendWifiQunMsgRspModel model);

    void onResSendFriendMessage(SendFriendMsgResModel model);
    void onResReceiveFriendMessage(ReceiveFriendMsgResModel model);
    /**
     * Carries no payload, so the implementer gets no details about the incoming friend request
     * from this call.
     */
    void onResReceiveFriendRequest();

    /**
     * The status is an Integer code whose meaning is not defined in this interface; the delete,
     * block and password callbacks use the same form.
     */
    void onResAddFriend(Integer status);
    void onResDeleteFriend(Integer status);
    void onResAcceptFriend(AcceptFriendResModel model);
    void onResBlockOrUnBlockFriend(Integer status);

    void onResChangePassword(Integer status);

    void onResGetUnreadMessages(UnreadMsgesRepModel model);

    void onResUserEnterWifiQun(UserEnterOrExitWifiQunResModel model);

}
