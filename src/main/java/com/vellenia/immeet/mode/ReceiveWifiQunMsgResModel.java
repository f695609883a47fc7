/*
 * Incoming group message, Parcelable so it can travel between Android components. It carries the
 * same first eight fields as the friend-message model but no retcode, btype or friend, so the two
 * Parcel layouts differ and one cannot be read as the other.
 */
package com.vellenia.immeet.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收到wifi群消息的实体类
 * 
 */
public class ReceiveWifiQunMsgResModel implements Parcelable
{
	private long	id;			// 本地数据库中的编号
	private long	senderid;	// 发送者ID
	private String	sendername;	// 发送者昵称
	private int		sendersex;	// 发送者性别 男1 女2
	private String	message;	// 消息内容
	private int		type;		// 消息类型
	private long	msgid;		// 消息的msgid
	private long	senttime;	// 消息发出的系统时间
	/**
	 * Set-only; it leaves the object only through writeToParcel.
	 */
	private byte[]	msg;		// type为3时的字节内容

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

	public void setMsg(byte[] msg)
	{
		this.msg = msg;
	}

	/********** 下面为parcelable相关代码 ************/

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Order must match the Parcel constructor field for field, since a Parcel stores no names.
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
		// A null array round-trips as null: it is written with length -1 and createByteArray
		// returns null.
		out.writeByteArray(msg);
	}

	public ReceiveWifiQunMsgResModel()
	{}

	/**
	 * Reads in the exact order writeToParcel writes; a new field must be added at the same
	 * position in both methods.
	 */
	public ReceiveWifiQunMsgResModel(Parcel in)
	{
		id = in.readLong();
		senderid = in.readLong();
		sendername = in.readString();
		sendersex = in.readInt();
		message = in.readString();
		type = in.readInt();
		msgid = in.readLong();
		senttime = in.readLong();
		msg = in.createByteArray();
	}

	/**
	 * Android looks this field up by name to rebuild instances; newArray sizes arrays for typed
	 * Parcel reads.
	 */
	public static final Parcelable.Creator<ReceiveWifiQunMsgResModel>	CREATOR	= new Parcelable.Creator<ReceiveWifiQunMsgResModel>()
																			{
																				public ReceiveWifiQunMsgResModel createFromParcel(Parcel in)
																				{
																					return new ReceiveWifiQunMsgResModel(in);
																				}

																				public ReceiveWifiQunMsgResModel[] newArray(int size)
																				{
																					return new ReceiveWifiQunMsgResModel[size];
																				}
																			};
}
