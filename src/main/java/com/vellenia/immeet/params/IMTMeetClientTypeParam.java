/*
 * Client-type codes grouped by tens (10s web, 20s Apple devices, 30s Android), plus a lookup that
 * turns a code into a short display label for logging or display.
 */
package com.vellenia.immeet.params;

/**
 * ClassName: IMTMeetClientTypeParam
 * Function:     客户端类型
 */
public class IMTMeetClientTypeParam {
	public static final int IMT_WEB_CLIENT_10 = 10; //Web客户端
	public static final int IMT_WAP_CLIENT_11 = 11; //Wap客户端
	public static final int IMT_IPHONE_CLIENT_20 = 20; //iPhone客户端
	public static final int IMT_IPAD_CLIENT_21 = 21; // iPad客户端
	public static final int IMT_ANDROID_CLIENT_30 = 30; // Android客户端   
	public static final int IMT_ANDROIDPAD_CLIENT_31 = 31; // AndroidPad客户端
	
	
	/**
	 * Maps each known code to its label through the switch; any other value falls to default and
	 * keeps "UNKNOWN", e.g. 21 gives "iPad" while 25 gives "UNKNOWN".
	 */
	public static final String getClientName(int clienType){
		String strCilent = "UNKNOWN";
		
		switch (clienType) {
		case IMT_WEB_CLIENT_10:
			strCilent = "Web";
			break;
		case IMT_WAP_CLIENT_11:
			strCilent = "Wap";
			break;	
			
		case IMT_IPHONE_CLIENT_20:
			strCilent = "iPhone";
			break;			
		case IMT_IPAD_CLIENT_21:
			strCilent = "iPad";
			break;				
		case IMT_ANDROID_CLIENT_30:
			strCilent ="Android";
			break;					
		case IMT_ANDROIDPAD_CLIENT_31:
			strCilent = "AndroidPad";
			break;	
			
		default:
			break;
		}		
		
		return strCilent;		
	}	
}
