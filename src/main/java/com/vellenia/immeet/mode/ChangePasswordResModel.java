/*
 * Read-only reply for a password change, holding a result code and a message for failures.
 */
package com.vellenia.immeet.mode;

/**
 * 重置密码返回实体类
 * 
 */
public class ChangePasswordResModel
{
	private int		retcode;	// 1012成功
	private String	retmsg;		// 失败时的提示

	public int getRetcode()
	{
		return retcode;
	}

	public String getRetmsg()
	{
		return retmsg;
	}

}
