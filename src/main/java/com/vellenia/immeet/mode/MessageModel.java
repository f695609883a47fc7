/*
 * Bean summarising one chat conversation: a user's id, name and sex code, an unread count, and the
 * text, time and id of the last message.
 */
package com.vellenia.immeet.mode;

public class MessageModel {

	private long meetid;
	private String username;
	private int usersex; 
	/**
	 * Unread count for this one conversation; nothing here ties it to LoginResModel's
	 * unReadFriendMsgCnt total.
	 */
	private int unReadCount;
	private String lastmsg;
	/**
	 * Time of the last message as a long; this class does not fix its unit.
	 */
	private long lasttime;
	private long lastmsgid;
	
	public long getMeetid() {
		return meetid;
	}
	public void setMeetid(long meetid) {
		this.meetid = meetid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getUsersex() {
		return usersex;
	}
	public void setUsersex(int usersex) {
		this.usersex = usersex;
	}
	public int getUnReadCount() {
		return unReadCount;
	}
	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
	public String getLastmsg() {
		return lastmsg;
	}
	public void setLastmsg(String lastmsg) {
		this.lastmsg = lastmsg;
	}
	public long getLasttime() {
		return lasttime;
	}
	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}
	public long getLastmsgid() {
		return lastmsgid;
	}
	public void setLastmsgid(long lastmsgid) {
		this.lastmsgid = lastmsgid;
	}
	
}
