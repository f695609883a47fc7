package com.vellenia.immeet.mode;

/**
 * 收到好友请求返回实体类
 * 
 */
public class ReceiveFriendReqResModel
{
	/**
	 * Request id kept as a String, unlike the long lastreqid in LoginResModel, so callers must
	 * convert before comparing the two.
	 */
	private String	reqid;
	private String	requserid;
	private String	requsername;
	/**
	 * Request time stored as a String, with no parsing or format check here.
	 */
	private String	reqtime;

	public String getReqid()
	{
		return reqid;
	}

	public void setReqid(String reqid)
	{
		this.reqid = reqid;
	}

	public String getRequserid()
	{
		return requserid;
	}

	public void setRequserid(String requserid)
	{
		this.requserid = requserid;
	}

	public String getRequsername()
	{
		return requsername;
	}

	public void setRequsername(String requsername)
	{
		this.requsername = requsername;
	}

	public String getReqtime()
	{
		return reqtime;
	}

	public void setReqtime(String reqtime)
	{
		this.reqtime = reqtime;
	}

}
