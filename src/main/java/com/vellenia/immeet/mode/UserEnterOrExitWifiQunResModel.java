/*
 * Parcelable bean for a user entering or leaving a wifi group: id, nickname and sex code.
 * writeToParcel writes a long, a String and an int in that order, and the Parcel constructor reads
 * them back in the same order. CREATOR calls that constructor to rebuild the object on Android.
 */
package com.vellenia.immeet.mode;

import android.os.Parcel;
import android.os.Parcelable;

public class UserEnterOrExitWifiQunResModel implements Parcelable
{
	private long	meetid;		// 用户ID
	private String	nickname;	// 昵称
	private int		usersex;	// 男1 女2

	public long getMeetid()
	{
		return meetid;
	}

	public void setMeetid(long meetid)
	{
		this.meetid = meetid;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public int getUsersex()
	{
		return usersex;
	}

	public void setUsersex(int usersex)
	{
		this.usersex = usersex;
	}

	/********** 下面为parcelable相关代码 ************/

	public int describeContents()
	{
		// No special objects such as file descriptors are written, so the flags are 0.
		return 0;
	}

	public void writeToParcel(Parcel out, int flag)
	{
		// The write order must match the reads in the Parcel constructor; swapping two writes
		// would misread every later value.
		out.writeLong(this.meetid);
		out.writeString(this.nickname);
		out.writeInt(this.usersex);
	}

	public UserEnterOrExitWifiQunResModel()
	{}

	public UserEnterOrExitWifiQunResModel(Parcel in)
	{
		this.meetid = in.readLong();
		this.nickname = in.readString();
		this.usersex = in.readInt();
	}

	public static final Parcelable.Creator<UserEnterOrExitWifiQunResModel>	CREATOR	= new Parcelable.Creator<UserEnterOrExitWifiQunResModel>()
																					{
																						public UserEnterOrExitWifiQunResModel createFromParcel(Parcel in)
																						{
																							return new UserEnterOrExitWifiQunResModel(
																									in);
																						}

																						public UserEnterOrExitWifiQunResModel[] newArray(int size)
																						{
																							// Returns an array of nulls of the requested size
																							// for the Parcelable framework to fill.
																							return new UserEnterOrExitWifiQunResModel[size];
																						}
																					};
}
