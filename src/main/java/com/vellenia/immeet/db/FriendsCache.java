/*
 * Holds friends in memory in one lazily created, shared HashMap keyed by friend id, apart from the
 * database; a putFriend with an id already present replaces the earlier entry.
 */
package com.vellenia.immeet.db;

import de.greenrobot.meetdao.Friend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsCache
{
	private static FriendsCache instance = null;
	private Map<String, Friend> map = new HashMap<String, Friend>();
	
	private FriendsCache(){}
	
	public static FriendsCache getInstance()
	{
		if(instance==null)
		{
			instance = new FriendsCache();
		}
		return instance;
	}
	
	public void putFriend(String friendId, Friend friend)
	{
		map.put(friendId, friend);
		
	}	
	
	public Friend getFriend(String friendId)
	{
		 return map.get(friendId);	
	}
	
	public List<Friend> getAllFriends()
	{
		 Collection<Friend> friends = map.values();
		 // Returns a new list copied from the map values, in HashMap order rather than insertion
		 // order, so changing the list leaves the cache untouched.
		 return new ArrayList<Friend>(friends);
	}
	
	
	public void removeFriend(String friendId)
	{
		if(map.containsKey(friendId)){
			map.remove(friendId);
		}		
	}
	
	public void clearCache()
	{
		map.clear();
	}
}
