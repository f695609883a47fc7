/*
 * Data for the group the user is currently in: identity, type, creator, members, a head count and
 * a block flag for group messages. Members use the nested UserModel, which holds only an ID and
 * sex, not the package-level UserModel.
 */
package com.vellenia.immeet.mode;

import java.util.ArrayList;

/**
 * 当前所在wifi群的资料
 * 
 */
public class WifiQunData
{
	private long					qunid;				// 群ID
	private int						quntype;			// 1wifi群 2热点群
	private String					qunname;			// 群名称
	private String					qunaddress;			// 群地址
	private String					creatorname;		// 创建者昵称
	private long					creatorid;			// 创建者ID
	/**
	 * Inside this file UserModel names the nested class, so outside code must refer to
	 * WifiQunData.UserModel, not the package-level one.
	 */
	private ArrayList<UserModel>	qunusers;			// 群成员
	/**
	 * Set independently of qunusers; nothing here keeps it equal to the list size.
	 */
	private int						usercount;			// 群人数
	private boolean					blockedWifiQunMsg;	// 是否屏蔽群消息

	public long getQunid()
	{
		return qunid;
	}

	public void setQunid(long qunid)
	{
		this.qunid = qunid;
	}

	public int getQuntype()
	{
		return quntype;
	}

	public void setQuntype(int quntype)
	{
		this.quntype = quntype;
	}

	/**
	 * Set-only: there is no getter for the name.
	 */
	public void setQunname(String qunname)
	{
		this.qunname = qunname;
	}

	public String getQunaddress()
	{
		return qunaddress;
	}

	public void setQunaddress(String qunaddress)
	{
		this.qunaddress = qunaddress;
	}

	public String getCreatorname()
	{
		return creatorname;
	}

	public void setCreatorname(String creatorname)
	{
		this.creatorname = creatorname;
	}

	public long getCreatorid()
	{
		return creatorid;
	}

	public void setCreatorid(long creatorid)
	{
		this.creatorid = creatorid;
	}

	public ArrayList<UserModel> getQunusers()
	{
		return qunusers;
	}

	public void setQunusers(ArrayList<UserModel> qunusers)
	{
		this.qunusers = qunusers;
	}

	public int getUsercount()
	{
		return usercount;
	}

	public void setUsercount(int usercount)
	{
		this.usercount = usercount;
	}

	public boolean isBlockedWifiQunMsg()
	{
		return blockedWifiQunMsg;
	}

	public void setBlockedWifiQunMsg(boolean blockedWifiQunMsg)
	{
		this.blockedWifiQunMsg = blockedWifiQunMsg;
	}

	/**
	 * 群成员, 只有ID和性别
	 */
	public static class UserModel
	{
		private long	userid;		// 用户ID
		private int		usersex;	// 男1 女2

		public long getUserid()
		{
			return userid;
		}

		public void setUserid(long userid)
		{
			this.userid = userid;
		}

		public int getUsersex()
		{
			return usersex;
		}

		public void setUsersex(int usersex)
		{
			this.usersex = usersex;
		}
	}

}
