/*
 * Integer codes for a sent message's state: sending, sent or failed.
 */
package com.vellenia.immeet.mode;

public class MessageStatus {

	public static final int MESSAGE_STATUS_SEND_RUNNING = 1;// 发送中
	public static final int MESSAGE_STATUS_SEND_SUCCESSED = 2;// 发送成功
	public static final int MESSAGE_STATUS_SEND_FAILED = 3;// 发送失败

}
