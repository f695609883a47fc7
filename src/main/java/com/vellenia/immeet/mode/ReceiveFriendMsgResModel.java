/*
 * Incoming friend-channel message that can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move every field except friend in one fixed order, so a
 * copy read back from a Parcel keeps ids, text, codes and bytes but has friend set to null. Which
 * of retcode, btype, msg and friend carry meaning depends on type.
 */
package com.vellenia.immeet.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收到好友消息的实体类
 * 
 */
public class ReceiveFriendMsgResModel implements Parcelable
{
	private long		id;			// 本地数据库中的编号
	private long		senderid;	// 发送者ID
	private String		sendername;	// 发送者昵称
	private int			sendersex;	// 发送者性别 男1 女2
	private String		message;	// 消息内容
	private int			type;		// 消息类型 10成为好友 11陌生人消息结果 12被拉黑
	private long		msgid;		// 消息的msgid
	private long		senttime;	// 消息发出的系统时间
	private int			retcode;	// type为11时的结果代码
	private int			btype;		// type为12时的拉黑类型
	/**
	 * Has a setter but no getter; it leaves the object only through writeToParcel.
	 */
	private byte[]		msg;		// type为3时的字节内容
	private UserModel	friend;		// type为10时的好友资料, 不随Parcel传递

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public long getSenderid()
	{
		return senderid;
	}

	public void setSenderid(long senderid)
	{
		this.senderid = senderid;
	}

	public String getSendername()
	{
		return sendername;
	}

	public void setSendername(String sendername)
	{
		this.sendername = sendername;
	}

	public int getSendersex()
	{
		return sendersex;
	}

	public void setSendersex(int sendersex)
	{
		this.sendersex = sendersex;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public long getMsgid()
	{
		return msgid;
	}

	public void setMsgid(long msgid)
	{
		this.msgid = msgid;
	}

	public long getSenttime()
	{
		return senttime;
	}

	public void setSenttime(long senttime)
	{
		this.senttime = senttime;
	}

	public int getRetcode()
	{
		return retcode;
	}

	public void setRetcode(int retcode)
	{
		this.retcode = retcode;
	}

	public int getBtype()
	{
		return btype;
	}

	public void setBtype(int btype)
	{
		this.btype = btype;
	}

	public void setMsg(byte[] msg)
	{
		this.msg = msg;
	}

	public UserModel getFriend()
	{
		return friend;
	}

	public void setFriend(UserModel friend)
	{
		this.friend = friend;
	}

	/********** 下面为parcelable相关代码 ************/

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Write order here must match the read order in the Parcel constructor exactly; a Parcel
	 * stores no field names, so swapping two writes of the same kind silently mixes up their
	 * values.
	 */
	public void writeToParcel(Parcel out, int flag)
	{
		out.writeLong(id);
		out.writeLong(senderid);
		out.writeString(sendername);
		out.writeInt(sendersex);
		out.writeString(message);
		out.writeInt(type);
		out.writeLong(msgid);
		out.writeLong(senttime);
		out.writeInt(retcode);
		out.writeInt(btype);
		// A null array is written as a length of -1 and read back as null by createByteArray, so a
		// null msg stays null across the trip.
		out.writeByteArray(msg);
	}

	public ReceiveFriendMsgResModel()
	{}

	/**
	 * Reads fields in the same order writeToParcel wrote them; friend is never read, so it is null
	 * here.
	 */
	public ReceiveFriendMsgResModel(Parcel in)
	{
		id = in.readLong();
		senderid = in.readLong();
		sendername = in.readString();
		sendersex = in.readInt();
		message = in.readString();
		type = in.readInt();
		msgid = in.readLong();
		senttime = in.readLong();
		retcode = in.readInt();
		btype = in.readInt();
		msg = in.createByteArray();
	}

	/**
	 * Android finds this static field by the name CREATOR when unparcelling; createFromParcel
	 * defers to the Parcel constructor.
	 */
	public static final Parcelable.Creator<ReceiveFriendMsgResModel>	CREATOR	= new Parcelable.Creator<ReceiveFriendMsgResModel>()
																			{
																				public ReceiveFriendMsgResModel createFromParcel(Parcel in)
																				{
																					return new ReceiveFriendMsgResModel(in);
																				}

																				public ReceiveFriendMsgResModel[] newArray(int size)
																				{
																					return new ReceiveFriendMsgResModel[size];
																				}
																			};
}
