/*
 * Result codes for a link-flow check; the values 1012 to 1014 match the friend, same-WiFi and
 * different-WiFi codes in IMTFriendRelationshipParam.
 */
package com.vellenia.immeet.params;

/**
 * ClassName: IMTCheckFriendLinkResultParam
 * Function:     验证是否可以流转Flow链接结果
 */
public class IMTCheckFriendLinkResultParam {
	public static final int IMT_CHECK_LINK_FRIEND_1012= 1012; //指定目标是自己的好友
	public static final int IMT_CHECK_LINK_STRANGER_WITH_SAME_WIFI_1013 = 1013; //目标是陌生人，但双方是同Wi-Fi群
	public static final int IMT_CHECK_LINK_STRANGER_1014= 1014; //陌生人（非Wi-Fi群里面的）
}
