/*
 * Outgoing friend message: setters fill the recipient, type, text and a caller-chosen tag, and
 * getParams packs them into the server request object.
 */
package com.vellenia.immeet.mode;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * 发送好友消息的请求实体
 * 
 */
public class SendFriendMsgReqModel
{
	private long	mid;	// 接收者ID
	private int		type;	// 消息类型 1文本
	private int		tag;	// 请求标示, 由返回结果带回
	private String	msg;	// 消息内容

	public void setMid(long mid)
	{
		this.mid = mid;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getTag()
	{
		return tag;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	/**
	 * All four fields are always packed; an unset msg goes in as null and unset numbers as 0.
	 */
	public ISFSObject getParams()
	{
		ISFSObject params = new SFSObject();
		params.putLong("mid", mid);
		params.putInt("type", type);
		params.putInt("tag", tag);
		params.putUtfString("msg", msg);
		return params;
	}
}
