package com.vellenia.immeet.params;

/**
 * ClassName: IMTSearchMeetUserKeyParam
 * Function:     提交的Key的内容
 */
public class IMTSearchMeetUserKeyParam {
	/**
	 * Picks which field the search key is matched against.
	 */
	public static final int IMT_SEARCH_REQKEY_MEETID_1 = 1; //按MeetID搜索
	public static final int IMT_SEARCH_REQKEY_MOBILE_2 = 2; //按手机号
	public static final int IMT_SEARCH_REQKEY_NICKNAME_3 = 3; //按昵称
}
