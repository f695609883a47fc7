/*
 * Outgoing group message with no recipient field; getParams packs type, text and tag, and getTag
 * lets the caller read back the tag it set.
 */
package com.vellenia.immeet.mode;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * 发送wifi群消息的请求实体
 * 
 */
public class SendWifiQunMsgReqModel
{
	private int		type;	// 消息类型 1文本
	private String	msg;	// 消息内容
	private int		tag;	// 请求标示, 由返回结果带回

	public void setType(int type)
	{
		this.type = type;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	public int getTag()
	{
		return tag;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	/**
	 * Packs the same keys as the friend request, minus mid.
	 */
	public ISFSObject getParams()
	{
		ISFSObject params = new SFSObject();
		params.putInt("type", type);
		params.putUtfString("msg", msg);
		params.putInt("tag", tag);
		return params;
	}
}
