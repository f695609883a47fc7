package com.vellenia.immeet.mode;

import java.util.List;

/**
 * 登录成功后返回实体类
 * 
 */
public class LoginResModel
{
	/**
	 * User id returned at login, kept as a long like the meetid fields of the message and register
	 * models.
	 */
	private long	meetid;
	private int		reqcnt;			//好友请求数量
	private int		unReadFriendMsgCnt;	//私聊未读取数量
	private long	lastreqid;		//最新好友请求编号
	private long	lastrid;		//好友聊天最新记录编号
	/**
	 * Token returned with the login result; this class only stores it and does no checking.
	 */
	private String	httpToken;
	/**
	 * Per-conversation summaries, each a MessageModel with its own unread count, last message text
	 * and time.
	 */
	private List<MessageModel> unReadChatMessages;
	/**
	 * Full profile of the logged-in user, the same type the register result carries.
	 */
	private UserDetailModel	userDetail;

	public long getMeetid()
	{
		return meetid;
	}

	public void setMeetid(long meetid)
	{
		this.meetid = meetid;
	}


	public int getReqcnt()
	{
		return reqcnt;
	}

	public void setReqcnt(int reqcnt)
	{
		this.reqcnt = reqcnt;
	}

	public int getUnReadFriendMsgCnt()
	{
		return unReadFriendMsgCnt;
	}

	public void setUnReadFriendMsgCnt(int unReadFriendMsgCnt)
	{
		this.unReadFriendMsgCnt = unReadFriendMsgCnt;
	}

	public long getLastreqid()
	{
		return lastreqid;
	}

	public void setLastreqid(long lastreqid)
	{
		this.lastreqid = lastreqid;
	}

	public long getLastrid()
	{
		return lastrid;
	}

	public void setLastrid(long lastrid)
	{
		this.lastrid = lastrid;
	}

	public String getHttpToken()
	{
		return httpToken;
	}

	public void setHttpToken(String httpToken)
	{
		this.httpToken = httpToken;
	}

	public List<MessageModel> getUnReadChatMessages()
	{
		return unReadChatMessages;
	}

	/**
	 * Stores the given list reference, so later changes to that list show through the getter.
	 */
	public void setUnReadChatMessages(List<MessageModel> unReadChatMessages)
	{
		this.unReadChatMessages = unReadChatMessages;
	}

	public UserDetailModel getUserDetail()
	{
		return userDetail;
	}

	public void setUserDetail(UserDetailModel userDetail)
	{
		this.userDetail = userDetail;
	}

}
