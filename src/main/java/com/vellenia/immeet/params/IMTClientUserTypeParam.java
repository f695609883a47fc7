package com.vellenia.immeet.params;

/**
 * ClassName: IMTClientUserTypeParam
 * Function:     客户端用户类型
 */
public class IMTClientUserTypeParam {
	/**
	 * Client user type codes; 1 stands for a neighbour, which is a different thing from a Meet
	 * friend (2).
	 */
	public static final int IMT_CUSER_TYPE_MEET_1 = 1; //邻居
	public static final int IMT_CUSER_TYPE_FRIEND_2 = 2; //Meet好友
	public static final int IMT_CUSER_TYPE_STRANGER_3 = 3; //陌生人
}
