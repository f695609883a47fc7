package com.vellenia.immeet.params;

/**
 * ClassName: IMTUserOnlineStateParam
 * Function:     用户状态
 */
public class IMTUserOnlineStateParam {
	/**
	 * Online state codes.
	 */
	public static final int IMT_USER_STATE_ONLINE_1 = 1; // 用户状态（在线）
	public static final int IMT_USER_STATE_OFFLINE_2 = 2; // 用户状态（离线）
	public static final int IMT_USER_STATE_INVISIBLE_3 = 3; // 隐身
}
