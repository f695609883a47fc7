/*
 * Reply holding a list of unread friend messages; each FriendMessage carries a type, text or
 * bytes, an id and a send time, but no sender fields.
 */
package com.vellenia.immeet.mode;

import java.util.List;

/**
 * 获取好友未读消息的返回实体
 * 
 */
public class UnreadMsgesRepModel
{
	private List<FriendMessage> messages;	// 未读消息

	public List<FriendMessage> getMessages()
	{
		return messages;
	}

	public void setMessages(List<FriendMessage> messages)
	{
		this.messages = messages;
	}

	/**
	 * 一条未读的好友消息
	 */
	public static class FriendMessage
	{
		private int		type;		// 消息类型
		private String	message;	// 文本内容
		private byte[]	msg;		// type为3时的字节内容
		private long	msgid;		// 消息的msgid
		private long	senttime;	// 消息发出的系统时间

		public void setType(int type)
		{
			this.type = type;
		}

		public String getMessage()
		{
			return message;
		}

		public void setMessage(String message)
		{
			this.message = message;
		}

		public void setMsg(byte[] msg)
		{
			this.msg = msg;
		}

		public long getMsgid()
		{
			return msgid;
		}

		public void setMsgid(long msgid)
		{
			this.msgid = msgid;
		}

		public long getSenttime()
		{
			return senttime;
		}

		public void setSenttime(long senttime)
		{
			this.senttime = senttime;
		}
	}

}
