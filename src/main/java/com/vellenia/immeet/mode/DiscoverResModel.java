/*
 * Bean for a discovery result: a list of group entries plus a followup flag. Each group carries
 * its id, name, type, creator, address, and latitude and longitude as strings. It also holds a
 * float and a string distance, a user count and a list of member summaries. Groups compare by
 * their float distance, so sorting a list of them with Collections.sort puts them in ascending
 * distanceFloat order.
 */
package com.vellenia.immeet.mode;

import java.util.List;

public class DiscoverResModel {
	private List<WifiQunModel> wifiquns;
	private int followup;
	public int getFollowup() {
		return followup;
	}

	public void setFollowup(int followup) {
		this.followup = followup;
	}

	public List<WifiQunModel> getWifiquns() {
		return wifiquns;
	}

	public void setWifiquns(List<WifiQunModel> wifiquns) {
		this.wifiquns = wifiquns;
	}

	public static class WifiQunModel implements Comparable<WifiQunModel> {

		private String qunid;
		private String qunname;
		private int quntype;
		private String creatorid;
		private String creatorname;
		private String qunaddress;
		private String qunlat;
		private String qunlng;
		/**
		 * Numeric distance, read only by compareTo for ordering; distanceString is a separate
		 * display value and nothing in this class derives it from this number.
		 */
		private float distanceFloat;
		private String distanceString;
		/**
		 * Count stored apart from qunusers; nothing here keeps the count and the list size equal.
		 */
		private int qunusercnt;
		private List<QunUserModel> qunusers;

		public String getQunid() {
			return qunid;
		}

		public void setQunid(String qunid) {
			this.qunid = qunid;
		}

		public String getQunname() {
			return qunname;
		}

		public void setQunname(String qunname) {
			this.qunname = qunname;
		}

		public int getQuntype() {
			return quntype;
		}

		public void setQuntype(int quntype) {
			this.quntype = quntype;
		}

		public String getCreatorid() {
			return creatorid;
		}

		public void setCreatorid(String creatorid) {
			this.creatorid = creatorid;
		}

		public String getCreatorname() {
			return creatorname;
		}

		public void setCreatorname(String creatorname) {
			this.creatorname = creatorname;
		}

		public String getQunaddress() {
			return qunaddress;
		}

		public void setQunaddress(String qunaddress) {
			this.qunaddress = qunaddress;
		}

		public String getQunlat() {
			return qunlat;
		}

		public void setQunlat(String qunlat) {
			this.qunlat = qunlat;
		}

		public String getQunlng() {
			return qunlng;
		}

		public void setQunlng(String qunlng) {
			this.qunlng = qunlng;
		}

		public float getDistanceFloat() {
			return distanceFloat;
		}

		public void setDistanceFloat(float distanceFloat) {
			this.distanceFloat = distanceFloat;
		}

		public String getDistanceString() {
			return distanceString;
		}

		public void setDistanceString(String distanceString) {
			this.distanceString = distanceString;
		}

		public int getQunusercnt() {
			return qunusercnt;
		}

		public void setQunusercnt(int qunusercnt) {
			this.qunusercnt = qunusercnt;
		}

		public List<QunUserModel> getQunusers() {
			return qunusers;
		}

		public void setQunusers(List<QunUserModel> qunusers) {
			this.qunusers = qunusers;
		}

		@Override
		public int compareTo(WifiQunModel another) {
			// Orders by distanceFloat ascending using explicit comparisons rather than
			// subtraction: 1.5 against 2.0 gives -1, and equal distances give 0. NaN is neither
			// greater nor less than any value, so a NaN distance compares equal to every other.
			return (distanceFloat > another.distanceFloat) ? 1
					: (distanceFloat < another.distanceFloat) ? -1 : 0;
		}
	}

	/**
	 * Member summary inside a group: only a user id string and a sex code.
	 */
	public static class QunUserModel {
		private String userid;
		private int usersex;

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public int getUsersex() {
			return usersex;
		}

		public void setUsersex(int usersex) {
			this.usersex = usersex;
		}

	}

}
