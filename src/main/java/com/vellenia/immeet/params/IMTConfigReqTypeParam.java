package com.vellenia.immeet.params;

/**
 * ClassName: IMTConfigReqTypeParam
 * Function:     客户端配置参数拉取类型
 */
public class IMTConfigReqTypeParam {
	/**
	 * Config pull types: 1 fetches all system settings and 2 only checks whether the app needs an
	 * update.
	 */
	public static final int IMT_REQ_CONFIG_1= 1; //获取全系统配置参数
	public static final int IMT_REQ_CHECK_UPDATE_2 = 2; //查看是否需要更新APP,IOS的更新可用url跳转到app store直接更新
}
