package com.vellenia.immeet.params;

/**
 * ClassName: IMTWiFiQunStateParam
 * Function:     WiFi群状态
 */
public class IMTWiFiQunStateParam {
	/**
	 * WiFi group activation state: 1 is not activated and 2 is activated.
	 */
	public static final int IMT_WIFIQUN_UNACTIVE_1 = 1; //未激活
	public static final int IMT_WIFIQUN_ACTIVED_2 = 2; //已激活
}
