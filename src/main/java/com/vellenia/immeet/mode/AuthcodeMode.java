package com.vellenia.immeet.mode;

/**
 * 获取验证码返回实体类
 * 
 */
public class AuthcodeMode
{
	/**
	 * There are no setters; Gson sets the fields directly.
	 */
	private int		retcode;	// 1012成功 1手机号已存在 2账户不存在 3手机号已注册
	private String	authcode;	// 验证码, 在本地校验

	public int getRetcode()
	{
		return retcode;
	}

	public String getAuthcode()
	{
		return authcode;
	}

}
