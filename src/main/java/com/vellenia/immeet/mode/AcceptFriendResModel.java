/*
 * Data holder for the server's reply to accepting a friend request. It carries the result code,
 * the new friend's profile, and the relation number and time. Every field has a plain getter and
 * setter with no checks, so values come back exactly as they were set.
 */
package com.vellenia.immeet.mode;

/**
 * 接受好友请求返回实体类
 * 
 */
public class AcceptFriendResModel
{
	private int		retcode;		// 1012成功 1013失败 1014请求者已不存在
	private long	rid;			// 好友关系编号
	private long	meetid;			// 好友ID
	private String	username;		// 昵称
	private int		usersex;		// 男1 女2
	private int		userage;		// 年龄
	private int		constellation;	// 星座
	private String	mobile;			// 手机号
	private String	signature;		// 签名
	private long	updatetime;		// 资料更新时间
	private long	linktime;		// 成为好友的时间

	public int getRetcode()
	{
		return retcode;
	}

	public void setRetcode(int retcode)
	{
		this.retcode = retcode;
	}

	public long getRid()
	{
		return rid;
	}

	public void setRid(long rid)
	{
		this.rid = rid;
	}

	public long getMeetid()
	{
		return meetid;
	}

	public void setMeetid(long meetid)
	{
		this.meetid = meetid;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public int getUsersex()
	{
		return usersex;
	}

	public void setUsersex(int usersex)
	{
		this.usersex = usersex;
	}

	public int getUserage()
	{
		return userage;
	}

	public void setUserage(int userage)
	{
		this.userage = userage;
	}

	public int getConstellation()
	{
		return constellation;
	}

	public void setConstellation(int constellation)
	{
		this.constellation = constellation;
	}

	public String getMobile()
	{
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getSignature()
	{
		return signature;
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}

	public long getUpdatetime()
	{
		return updatetime;
	}

	public void setUpdatetime(long updatetime)
	{
		this.updatetime = updatetime;
	}

	public long getLinktime()
	{
		return linktime;
	}

	public void setLinktime(long linktime)
	{
		this.linktime = linktime;
	}

}
