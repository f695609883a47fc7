package com.vellenia.immeet.params;

/**
 * ClassName: IMTSearchMeetUserReqParam
 * Function:     用户查看请求类型
 */
public class IMTSearchMeetUserReqParam {
	/**
	 * Search scope: strangers or my friends.
	 */
	public static final int IMT_SEARCH_REQ_STRANGER_1 = 1; //查找”陌生人”
	public static final int IMT_SEARCH_REQ_FRIEND_2 = 2; //查找”我的好友”
}
