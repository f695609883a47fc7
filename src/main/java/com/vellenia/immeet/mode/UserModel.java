/*
 * Friend or group-member record with profile fields and friendship data, naturally ordered by
 * nickname for sorting.
 */
package com.vellenia.immeet.mode;

/**
 * 用户(好友/群成员)实体类
 * 
 */
public class UserModel implements Comparable<UserModel>
{
	private String	rid;			// 好友关系编号
	private String	meetid;			// 用户ID
	private String	username;		// 昵称
	private int		usersex;		// 男1 女2
	private int		userage;		// 年龄
	private String	mb;				// 手机号
	private int		constellation;	// 星座
	private String	signature;		// 签名
	private String	updatetime;		// 资料更新时间
	private String	linktime;		// 成为好友的时间
	/**
	 * Readable only; with no setter it changes only through field-level population.
	 */
	private int		status;			// 1正常 2屏蔽

	public String getRid()
	{
		return rid;
	}

	public void setRid(String rid)
	{
		this.rid = rid;
	}

	public String getMeetid()
	{
		return meetid;
	}

	public void setMeetid(String meetid)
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

	public String getMb()
	{
		return mb;
	}

	public void setMb(String mb)
	{
		this.mb = mb;
	}

	public int getConstellation()
	{
		return constellation;
	}

	public void setConstellation(int constellation)
	{
		this.constellation = constellation;
	}

	public String getSignature()
	{
		return signature;
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}

	public String getUpdatetime()
	{
		return updatetime;
	}

	public void setUpdatetime(String updatetime)
	{
		this.updatetime = updatetime;
	}

	public String getLinktime()
	{
		return linktime;
	}

	public void setLinktime(String linktime)
	{
		this.linktime = linktime;
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * 按昵称排序, 与本地好友列表的顺序一致
	 */
	@Override
	public int compareTo(UserModel another)
	{
		// Plain String.compareTo: compares UTF-16 char values, case-sensitive, with no locale or
		// pinyin order, so "Bob" sorts before "alice" because 'B' is 66 and 'a' is 97. Both
		// usernames must be non-null, or this throws NullPointerException. Two users with the same
		// nickname compare as 0.
		return username.compareTo(another.username);
	}

}
