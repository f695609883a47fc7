package com.vellenia.immeet.params;

/**
 * ClassName: IMTFriendRelationshipParam
 * Function:     好友关系
 */
public class IMTFriendRelationshipParam {
	/**
	 * Codes 1 to 5 describe the state of a relationship. 1012 to 1015 are a separate group that
	 * says who the target is.
	 */
	public static final int IMT_FRD_NORMAL_1 = 1; //正常
	public static final int IMT_FRD_BLOCKED_2 = 2; //屏蔽好友
	public static final int IMT_FRD_SHOWN_INVISIBLE_3 = 3; //单向对他隐身
	public static final int IMT_FRD_ONLINE_INVISIBLE_4 = 4; //在线对他隐身
	public static final int IMT_FRD_DELETED_5 = 5; //已删除
	
	/**
	 * 1012 to 1014 carry the same values as the link check results in
	 * IMTCheckFriendLinkResultParam.
	 */
	public static final int IMT_FRD_FRIEND_1012 = 1012; // 好友
	public static final int IMT_FRD_SAME_WIFI_1013 = 1013; // 同WiFi群
	public static final int IMT_FRD_DIFF_WIFI_1014 = 1014; // 不同WiFi群
	
	public static final int IMT_FRD_FRIEND_BLOCKED_1015 = 1015; // 对方屏蔽了你
}
