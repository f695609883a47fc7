/*
 * Keeps application-wide session state in one lazily created instance: the logged-in user's
 * identifiers and token, unread counters, friend-request bookkeeping, the current WiFi group and
 * room, and location and profile details. Callers reach it through getInstance and mostly use
 * plain accessors. A few accessors add rules: getReq clears a positive pending value on read,
 * setWifiQunData carries the block flag and user count over from the previous group data, and
 * getUserStatus falls back to the normal relationship status. Logout resets only part of this
 * state.
 */
package com.vellenia.immeet.common;

import android.os.Build;
import android.util.Log;

import com.vellenia.immeet.mode.ChatMsgEntity;
import com.vellenia.immeet.mode.ConfigModel;
import com.vellenia.immeet.mode.LocationResultModel;
import com.vellenia.immeet.mode.UserDetailModel;
import com.vellenia.immeet.mode.WifiQunData;
import com.vellenia.immeet.params.IMTFriendRelationshipParam;

import java.util.HashMap;
import java.util.Map;

import sfs2x.client.entities.Room;

/**
 * 全局状态管理类：保存登录用户、WiFi群及好友状态等应用级数据的单例。
 */

public class AppContext {
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;
    public static final int PAGE_SIZE = 20;// 默认分页大小
    /**
     * Evaluates to 3,600,000, that is 60 times 60000.
     */
    private static final int CACHE_TIME = 60 * 60000;// 缓存失效时间

    /**
     * The single instance, created by the first getInstance call and returned on every later call.
     */
    private static AppContext appContext;
    //登录用户的信息
    private String loginName = "";
    private long meetid;
    private String cid;
    private String utk;
    private int req;
    private int unReadWifiQunMsgCnt = 0;
    private int unReadMsgSum = 0;
    private long lastrid;
    //好友请求表中id最大的好友请求id
    private long serverLastFriendReqId;
    private ConfigModel configModel;
    //刷新好友列表
    private boolean needRefreshFriendList = true;
    //显示有新的好友请求
    private boolean showNewFriend = true;
    //当前app版本号
    private int appVersionCode;
    /*server*/
    private long timestamp;
    /*wifi qun*/
    private Room lastJoinRoom;
    private LocationResultModel locationResult;//位置数据
    private UserDetailModel userDetail;//个人详情
    private WifiQunData wifiQunData;

    /**
     * Keyed by sender id, so each sender holds at most one hint message, and a later put replaces
     * the earlier one.
     */
    private Map<String, ChatMsgEntity> hintMsges = new HashMap<>();
    /**
     * Maps a user's meetid string to a relationship status. Users never stored here read back as
     * the normal status.
     */
    private Map<String, Integer> userStatus = new HashMap<>();

    private AppContext() {
    }

    public static AppContext getInstance() {
        if (appContext == null) {
            appContext = new AppContext();
        }
        return appContext;
    }

    /**
     * 当前系统版本是否不低于指定版本
     */
    public static boolean isMethodsCompat(int VersionCode) {
        // Compares the device's API level with the given one. On a level 23 device, an argument of
        // 21 returns true and an argument of 24 returns false.
        return Build.VERSION.SDK_INT >= VersionCode;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public long getMeetid() {
        return meetid;
    }

    public void setMeetid(long meetId) {
        this.meetid = meetId;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUtk() {
        return utk;
    }

    public void setUtk(String utk) {
        this.utk = utk;
    }

    public ConfigModel getConfigModel() {
        return configModel;
    }

    public void setConfigModel(ConfigModel configModel) {
        this.configModel = configModel;
    }

    // 读取后清零
    public int getReq() {
        // The value is saved before the reset, so the caller still receives it. Zero or negative
        // values are returned and left unchanged.
        int temp = req;
        if (req > 0)
            req = 0;
        return temp;
    }

    public void setReq(int req) {
        this.req = req;
    }

    public int getUnReadWifiQunMsgCnt() {
        return unReadWifiQunMsgCnt;
    }

    public void setUnReadWifiQunMsgCnt(int unReadWifiQunMsgCnt) {
        this.unReadWifiQunMsgCnt = unReadWifiQunMsgCnt;
    }

    public int getUnReadMsgSum() {
        return unReadMsgSum;
    }

    public void setUnReadMsgSum(int unReadMsgSum) {
        this.unReadMsgSum = unReadMsgSum;
    }

    public long getLastrid() {
        return lastrid;
    }

    public void setLastrid(long lastrid) {
        this.lastrid = lastrid;
    }

    public long getServerLastFriendReqId() {
        return serverLastFriendReqId;
    }

    public void setServerLastFriendReqId(long serverLastFriendReqId) {
        this.serverLastFriendReqId = serverLastFriendReqId;
    }

    public boolean isNeedRefreshFriendList() {
        return needRefreshFriendList;
    }

    public void setNeedRefreshFriendList(boolean needRefreshFriendList) {
        this.needRefreshFriendList = needRefreshFriendList;
    }

    public boolean isShowNewFriend() {
        return showNewFriend;
    }

    public void setShowNewFriend(boolean showNewFriend) {
        this.showNewFriend = showNewFriend;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Room getLastJoinRoom() {
        return lastJoinRoom;
    }

    public void setLastJoinRoom(Room lastJoinRoom) {
        this.lastJoinRoom = lastJoinRoom;
    }

    public LocationResultModel getLocationResult() {
        return locationResult;
    }

    public void setLocationResult(LocationResultModel locationResult) {
        this.locationResult = locationResult;
    }

    public UserDetailModel getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetailModel userDetail) {
        this.userDetail = userDetail;
    }

    public WifiQunData getWifiQunData() {
        return wifiQunData;
    }

    //更新wifiQunData时，保留原有的userCount和是否屏蔽群聊设置。
    public void setWifiQunData(WifiQunData wifiQunData) {
        // On the first call nothing is carried over, so the incoming object keeps its own block
        // flag and user count.
        if (this.wifiQunData == null) {
            this.wifiQunData = wifiQunData;
        } else {
            // The incoming object is changed in place before it replaces the old one, so the
            // caller's instance also ends up with the previous flag and count.
            wifiQunData.setBlockedWifiQunMsg(this.wifiQunData.isBlockedWifiQunMsg());
            wifiQunData.setUsercount(this.wifiQunData.getUsercount());
            this.wifiQunData = wifiQunData;
        }
    }

    public void putUserStatus(String userMeetid, int status) {
        userStatus.put(userMeetid, status);
    }

    public int getUserStatus(String userMeetid) {
        // Returns the stored status when the key exists and IMT_FRD_NORMAL_1 otherwise.
        return userStatus.containsKey(userMeetid) ? userStatus.get(userMeetid) : IMTFriendRelationshipParam.IMT_FRD_NORMAL_1;
    }

    public void putHintMessage(String senderId, ChatMsgEntity msgEntity) {
        hintMsges.put(senderId, msgEntity);
    }

    public ChatMsgEntity getHintMessage(String senderId) {
        // Returns null when no hint message is stored for this sender.
        return hintMsges.get(senderId);
    }

    public void removeHintMessage(String senderId) {
        hintMsges.remove(senderId);
    }

    public void Logout() {
        // Only the WiFi group unread count, profile, group data and both maps are reset.
        // loginName, meetid, cid, utk, req, unReadMsgSum, lastrid and locationResult keep their
        // values, and the log line shows the location that remains.
        unReadWifiQunMsgCnt = 0;
        userDetail = null;
        wifiQunData = null;
        hintMsges.clear();
        userStatus.clear();
        Log.d("AppContext", "---->Logout: locationModel=" + locationResult);
    }

}
