package com.vellenia.immeet.mode;

/**
 * 通知发送消息给指定群的人的返回实体
 * 
 */
public class SendWifiQunMsgRspModel
{
	private int		retcode;		// 是否有错误 0无错误 1有错误 错误值待定
	private long	senttime;		// 消息发出的系统时间 用于接收方计算消息时间显示 发送方不用
	/**
	 * Long message id, zero by default until setMsgid is called, as in SendFriendMsgResModel.
	 */
	private long	msgid;			// 消息的msgid

	/**
	 * Request tag, stored and returned unchanged, with the same shape as
	 * SendFriendMsgResModel.tag.
	 */
	private int		tag;

	public int getRetcode()
	{
		return retcode;
	}

	public void setRetcode(int retcode)
	{
		this.retcode = retcode;
	}

	public long getSenttime()
	{
		return senttime;
	}

	public void setSenttime(long senttime)
	{
		this.senttime = senttime;
	}

	public long getMsgid()
	{
		return msgid;
	}

	public void setMsgid(long msgid)
	{
		this.msgid = msgid;
	}

	public int getTag()
	{
		return tag;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

}
