package com.vellenia.immeet.mode;

/**
 * 注册成功后返回实体类
 * 
 */
public class RegisterResModel
{
	private long meetid;//用户ID
	private String httpToken;//httpToken
	private UserDetailModel userDetail;//用户资料
	
	public long getMeetid()
	{
		return meetid;
	}
	/**
	 * Same long id type as LoginResModel.meetid.
	 */
	public void setMeetid(long meetid)
	{
		this.meetid = meetid;
	}
	public String getHttpToken()
	{
		return httpToken;
	}
	public void setHttpToken(String httpToken)
	{
		this.httpToken = httpToken;
	}
	public UserDetailModel getUserDetail()
	{
		return userDetail;
	}
	/**
	 * Stores the profile reference as given; LoginResModel carries the same UserDetailModel type,
	 * so both paths yield one profile shape.
	 */
	public void setUserDetail(UserDetailModel userDetail)
	{
		this.userDetail = userDetail;
	}
}
