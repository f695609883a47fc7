/*
 * Request-type codes 1 to 4 for verification codes; 3 and 4 are the two ordered steps of changing
 * a mobile number.
 */
package com.vellenia.immeet.params;

/**
 * ClassName: IMTAuthCodeReqParam
 * Function:     验证信息请求类型
 */
public class IMTAuthCodeReqParam {
	public static final int IMT_REQ_AUTHCODE_REGISTER_1 = 1;//用户注册
	public static final int	IMT_REQ_AUTHCODE_RESET_PASSWORD_2 = 2;//重置密码
	public static final int	IMT_REQ_AUTHCODE_UPDATEMOBILE_STEP_1_3 = 3;//修改手机号码（第一步：验证原手机号码）
	public static final int	IMT_REQ_AUTHCODE_UPDATEMOBILE_STEP_2_4 = 4;//修改手机号码（第二步：验证新手机号码）
}
