/*
 * Message-type codes: 1 to 3 carry user content, while 10 and up are system hint messages, leaving
 * 4 to 9 unassigned.
 */
package com.vellenia.immeet.params;

/**
 * ClassName: IMTMessageTypeParam Function: 消息类型
 */
public class IMTMessageTypeParam {
	public static final int IMT_MESSAGE_TYPE_TEXT_1 = 1; // 文本消息
	public static final int IMT_MESSAGE_TYPE_IMAGE_2 = 2; // 图像消息
	public static final int IMT_MESSAGE_TYPE_AUDIO_3 = 3; // 语音消息
	public static final int IMT_MESSAGE_TYPE_TEXT_HINT_10 = 10; // 提示文本消息
	public static final int IMT_MESSAGE_TYPE_DELETE_FRIEND_HINT_11 = 11; // 好友删除提示类消息
	public static final int IMT_MESSAGE_TYPE_BLOCK_FRIEND_HINT_12 = 12; // 好友拉黑提示类消息;
}
