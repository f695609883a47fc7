/*
 * Plain holder for a forced-logout notice: a numeric reason and the text to show the user.
 */
package com.vellenia.immeet.mode;

/**
 * 被踢出服务器的通知实体
 * 
 */
public class KickOutResModel
{
	private int		type;	// 1在其他设备上登录
	private String	msg;	// 提示内容

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getMsg()
	{
		return msg;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

}
