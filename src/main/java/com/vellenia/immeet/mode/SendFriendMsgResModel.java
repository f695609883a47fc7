package com.vellenia.immeet.mode;

/**
 * 发送好友消息的返回实体
 * 
 */
public class SendFriendMsgResModel
{
	private int		retcode;	// 是否有错误 0无错误 1有错误 错误值待定
	/**
	 * Message id as a long, zero until setMsgid is called.
	 */
	private long		msgid;		//消息的msgid
	private long	senttime;	//消息发出的系统时间 用于接收方计算消息时间显示 发送方不用
	/**
	 * Request marker stored alongside the result; nothing in this class generates or checks it.
	 */
	private int tag; //请求标示
	
	
	public int getRetcode()
	{
		return retcode;
	}
	public void setRetcode(int retcode)
	{
		this.retcode = retcode;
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
	public int getTag()
	{
		return tag;
	}
	public void setTag(int tag)
	{
		this.tag = tag;
	}
	
}
