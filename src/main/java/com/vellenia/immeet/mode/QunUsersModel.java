package com.vellenia.immeet.mode;

import java.util.ArrayList;
import java.util.List;

/**
 * 群落好友实体类
 * 
 */
public class QunUsersModel
{
	private int retcode; //结果代码 0失败 1成功
	private int followup; // 是否有后续消息 用于广播多个结果 1等待后续结果 0开始结果
	private List<UserModel> qunusers; //返回的结果

	public int getRetcode()
	{
		return retcode;
	}


	public void setRetcode(int retcode)
	{
		this.retcode = retcode;
	}


	public int getFollowup()
	{
		return followup;
	}

	public void setFollowup(int followup)
	{
		this.followup = followup;
	}

	/**
	 * Returns the stored list itself, or null if setQunusers was never called.
	 */
	public List<UserModel> getQunusers()
	{

		return qunusers;
	}

	/**
	 * Takes an ArrayList, while getQunusers returns it as a List; the reference is stored without
	 * copying.
	 */
	public void setQunusers(ArrayList<UserModel> qunusers)
	{
		this.qunusers = qunusers;
	}

}
