package com.vellenia.immeet.params;

/**
 * ClassName: IMTMeetSexParam
 * Function:     性别
 */
public class IMTMeetSexParam {
	/**
	 * Sex codes; only 1 and 2 are defined and there is no code for unset.
	 */
	public static final int IMT_SEX_BOY_1 = 1;//男
	public static final int IMT_SEX_GIRL_2 = 2;//女
}
