/*
 * Set-only message type and text; with no getters, the values leave the object only through
 * field-level serialization.
 */
package com.vellenia.immeet.mode;

/**
 * 投诉时附带的聊天消息, 转成json发送
 * 
 */
public class ComplaintMessage
{
	private int		msgtype;	// 消息类型
	private String	msgcontent;	// 消息内容

	public void setMsgtype(int msgtype)
	{
		this.msgtype = msgtype;
	}

	public void setMsgcontent(String msgcontent)
	{
		this.msgcontent = msgcontent;
	}

}
