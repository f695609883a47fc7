/*
 * Bean for a user-detail lookup result: a success code, same-wifi and friend flags as ints, and
 * the user's profile.
 */
package com.vellenia.immeet.mode;

public class UserDetailResModel
{
	private int				retcode;		// 0=失败 1=成功
	private int				samewifi;	// 是否处于同一WIFI
	private int				friend;		// 是否好友 0不是 1是
	/**
	 * Profile of the looked-up user; null until setProfile is called.
	 */
	private UserDetailModel	profile;

	public int getRetcode()
	{
		return retcode;
	}

	public void setRetcode(int retcode)
	{
		this.retcode = retcode;
	}

	public int getSamewifi()
	{
		return samewifi;
	}

	public void setSamewifi(int samewifi)
	{
		this.samewifi = samewifi;
	}

	public int getFriend()
	{
		return friend;
	}

	public void setFriend(int friend)
	{
		this.friend = friend;
	}

	public UserDetailModel getProfile()
	{
		return profile;
	}

	public void setProfile(UserDetailModel profile)
	{
		this.profile = profile;
	}

}
