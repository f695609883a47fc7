package com.vellenia.immeet.params;

/**
 * ClassName: IMTYesOrNoParam Function: 是否参数
 */
public class IMTYesOrNoParam {
	/**
	 * In this yes/no flag, 1 means no and 2 means yes; 0 is not a valid value.
	 */
	public static final int IMT_NO_1 = 1; // 否
	public static final int IMT_YES_2 = 2; // 是
}
