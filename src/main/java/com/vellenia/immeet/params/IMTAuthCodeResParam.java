package com.vellenia.immeet.params;

/**
 * ClassName: IMTAuthCodeResParam
 * Function:     发送验证信息返回结果
 */
public class IMTAuthCodeResParam {
	/**
	 * Result codes returned after sending an auth code; they only mean anything next to the
	 * request type that was sent.
	 */
	public static final int IMT_MOBILE_EXISTENCE_1 = 1; //手机号存在
	public static final int IMT_ACCOUNT_NONEXISTENCE_2 =2; //帐号不存在
	public static final int IMT_MOBILE_USED_3 = 3; //手机号已被使用
}
