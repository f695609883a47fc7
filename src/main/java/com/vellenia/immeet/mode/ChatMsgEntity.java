/*
 * One chat line for the message list. It carries the sender, the text, the server id, the send
 * time in seconds, the status, and flags for received and hint messages. Entities are ordered by
 * send time.
 */
package com.vellenia.immeet.mode;

/**
 * 聊天界面中的一条消息
 * 
 */
public class ChatMsgEntity implements Comparable<ChatMsgEntity>
{
	private long	id;			// 本地数据库中的编号
	private long	senderid;	// 发送者ID
	private String	sendername;	// 发送者昵称
	private int		sendersex;	// 发送者性别 男1 女2
	private String	message;	// 消息内容
	private int		msgtype;	// 消息类型 1文本
	private long	msgid;		// 服务端的msgid
	private long	senttime;	// 发送时间(秒)
	private int		status;		// 见MessageStatus
	private boolean	comingMsg;	// 是否收到的消息
	private boolean	hintMsg;	// 是否提示消息

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public long getSenderid()
	{
		return senderid;
	}

	public void setSenderid(long senderid)
	{
		this.senderid = senderid;
	}

	public String getSendername()
	{
		return sendername;
	}

	public void setSendername(String sendername)
	{
		this.sendername = sendername;
	}

	public int getSendersex()
	{
		return sendersex;
	}

	public void setSendersex(int sendersex)
	{
		this.sendersex = sendersex;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public int getMsgtype()
	{
		return msgtype;
	}

	public void setMsgtype(int msgtype)
	{
		this.msgtype = msgtype;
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

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public boolean isComingMsg()
	{
		return comingMsg;
	}

	public void setComingMsg(boolean comingMsg)
	{
		this.comingMsg = comingMsg;
	}

	public boolean isHintMsg()
	{
		return hintMsg;
	}

	public void setHintMsg(boolean hintMsg)
	{
		this.hintMsg = hintMsg;
	}

	/**
	 * 按发送时间先后排序
	 */
	@Override
	public int compareTo(ChatMsgEntity another)
	{
		// Comparing the values directly avoids the overflow that subtracting the longs and casting
		// to int could cause. Equal times give 0, so a stable sort such as Collections.sort keeps
		// those messages in their current order.
		return senttime > another.senttime ? 1 : (senttime < another.senttime ? -1 : 0);
	}

}
