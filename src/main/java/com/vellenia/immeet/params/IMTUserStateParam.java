package com.vellenia.immeet.params;

/**
 * ClassName: IMTUserStateParam
 * Function:     用户状态
 */
public class IMTUserStateParam {
	/**
	 * Account state codes, which are separate from the online state in IMTUserOnlineStateParam.
	 */
	public static final int IMT_USER_STATE_NORMAL_1= 1; //正常
	public static final int IMT_USER_STATE_FORBIDDEN_2 = 2; //禁用
	public static final int IMT_USER_STATE_DELETED_3 = 3; //已删除
}
