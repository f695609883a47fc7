/*
 * The outer type only namespaces the nested UserModel, a Parcelable user summary that can be
 * placed in an Intent; it is a different class from the package-level UserModel despite the shared
 * name.
 */
package com.vellenia.immeet.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索用户返回实体类
 * 
 */
public class SearchUserResModel
{

	/**
	 * 搜索到的用户, 通过Intent传给搜索结果界面
	 */
	public static class UserModel implements Parcelable
	{
		private String	meetid;			// 用户ID
		private String	username;		// 昵称
		private int		usersex;		// 男1 女2
		private int		userage;		// 年龄
		private int		constellation;	// 星座
		private String	signature;		// 签名
		/**
		 * Only 2 has a documented meaning; other values are passed through untouched.
		 */
		private int		friend;			// 2表示是好友

		public String getMeetid()
		{
			return meetid;
		}

		public String getUsername()
		{
			return username;
		}

		public int getUsersex()
		{
			return usersex;
		}

		public int getUserage()
		{
			return userage;
		}

		public int getConstellation()
		{
			return constellation;
		}

		public String getSignature()
		{
			return signature;
		}

		public int getFriend()
		{
			return friend;
		}

		/********** 下面为parcelable相关代码 ************/

		public int describeContents()
		{
			return 0;
		}

		/**
		 * Writes in the same order the Parcel constructor reads; keep both lists aligned when
		 * adding fields.
		 */
		public void writeToParcel(Parcel out, int flag)
		{
			out.writeString(meetid);
			out.writeString(username);
			out.writeInt(usersex);
			out.writeInt(userage);
			out.writeInt(constellation);
			out.writeString(signature);
			out.writeInt(friend);
		}

		/**
		 * The only declared constructor, so direct construction requires a Parcel.
		 */
		public UserModel(Parcel in)
		{
			meetid = in.readString();
			username = in.readString();
			usersex = in.readInt();
			userage = in.readInt();
			constellation = in.readInt();
			signature = in.readString();
			friend = in.readInt();
		}

		/**
		 * Looked up by name when Android rebuilds the object from a Parcel.
		 */
		public static final Parcelable.Creator<UserModel>	CREATOR	= new Parcelable.Creator<UserModel>()
																{
																	public UserModel createFromParcel(Parcel in)
																	{
																		return new UserModel(in);
																	}

																	public UserModel[] newArray(int size)
																	{
																		return new UserModel[size];
																	}
																};
	}

}
