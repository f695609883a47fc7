package com.vellenia.immeet.mode;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * @desc：登录请求
 * 
 */
public class LoginReqModel
{
	private String	loginName;	// 用登录id
	private String	password;	// 密码
	/**
	 * Sent as a long under key ut by getParams.
	 */
	private long ut;//用户类型8
	/**
	 * Sent as an int under key ctype by getParams.
	 */
	private int ctype;//渠道 0android 1ios
	private String token;// ios推送用户id
	
	public String getLoginName()
	{
		return loginName;
	}
	public void setLoginName(String loginName)
	{
		this.loginName = loginName;
	}
	public String getPassword()
	{
		return password;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}
	public long getUt()
	{
		return ut;
	}
	public void setUt(long ut)
	{
		this.ut = ut;
	}
	public int getCtype()
	{
		return ctype;
	}
	public void setCtype(int ctype)
	{
		this.ctype = ctype;
	}

	public String getToken()
	{
		return token;
	}
	public void setToken(String token)
	{
		this.token = token;
	}
	/**
	 * Builds the SmartFoxServer login parameters: a fixed req value of 1, then ut as a long, ctype
	 * as an int and token as a UTF string. loginName and password are not put into this object.
	 */
	public ISFSObject getParams()
	{
		ISFSObject params = new SFSObject();
		params.putInt("req", 1);
		params.putLong("ut", ut);
		params.putInt("ctype", ctype);
		params.putUtfString("token", token);
		return params;
	}
}
