package com.vellenia.immeet.params;

/**
 * ClassName: IMTUserOnlineStateParam
 * Function:     用户状态
 */
public class IMTUserOnlineStateParam {
	/**
	 * Online state codes; 3 (invisible) is spelled with the prefix INT_ instead of IMT_.
	 */
	public static final int IMT_USER_STATE_ONLINE_1 = 1; // 用户状态（在线）
	public static final int IMT_USER_STATE_OFFLINE_2 = 2; // 用户状态（离线）
	public static final int INT_USER_STATE_INVISIBLE_3 = 3; // 隐身
}
