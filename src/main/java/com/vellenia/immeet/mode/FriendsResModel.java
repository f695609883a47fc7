package com.vellenia.immeet.mode;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc：我的好友实体
 * 
 */
public class FriendsResModel
{
	private List<UserModel> friends;

	public List<UserModel> getFriends()
	{
		return friends;
	}

	/**
	 * Accepts only an ArrayList, while the getter returns it as a List; the given instance itself
	 * is stored.
	 */
	public void setFriends(ArrayList<UserModel> friends)
	{
		this.friends = friends;
	}

}
