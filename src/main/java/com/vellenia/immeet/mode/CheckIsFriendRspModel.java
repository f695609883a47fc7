package com.vellenia.immeet.mode;

/**
 * 检查是否是好友返回实体类
 */
public class CheckIsFriendRspModel
{

	/**
	 * All three flags are plain ints, so any value other than 0 or 1 passes through unchecked.
	 */
	private int	sw;	// 是否同一wifi 0不同 1相同 
	private int	frm;// 与是否是好友 0不是 1是
	private int	mrf;// 被检查的用户是否是我的好友 0不是 1是

	public int getSw()
	{
		return sw;
	}

	public void setSw(int sw)
	{
		this.sw = sw;
	}

	public int getFrm()
	{
		return frm;
	}

	public void setFrm(int frm)
	{
		this.frm = frm;
	}

	public int getMrf()
	{
		return mrf;
	}

	public void setMrf(int mrf)
	{
		this.mrf = mrf;
	}

}
