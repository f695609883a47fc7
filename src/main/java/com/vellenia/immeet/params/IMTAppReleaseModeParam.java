package com.vellenia.immeet.params;

/**
 * ClassName: IMTAppReleaseModeParam
 * Function:     App发布模式
 */
public class IMTAppReleaseModeParam {
	/**
	 * Integer codes for the app release mode; each value is carried as a plain int, so changing a
	 * number changes what the other side reads.
	 */
	public static final int IMT_APP_MODE_IOS_EN_ANDROID_DIS_1 = 1; //1	iOS正式运营 Android测试
	public static final int	IMT_APP_MODE_IOS_APPSTORE_ANDROID_DEV_2 = 2; //2	Android、iOS都已上线  Android、iOS版都使用APPStore
}
