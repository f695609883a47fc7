package com.vellenia.immeet.params;

/**
 * ClassName: IMTMeetWiFiQunTypeParam
 * Function:     WiFi群类型
 */
public class IMTMeetWiFiQunTypeParam {
	/**
	 * WiFi group type: a WiFi group or a hotspot.
	 */
	public static final int IMT_WIFIQUN_1 = 1; //WiFi群
	public static final int IMT_HOTSPOT_2 = 2; //热点
}
