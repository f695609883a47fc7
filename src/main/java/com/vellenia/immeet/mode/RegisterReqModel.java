/*
 * Registration data gathered across several screens and passed between them as a Serializable.
 * Setters fill it step by step, and getParams packs the profile and location fields into the
 * server request object. avatarMap is never packed and stays on the model for the caller to use
 * separately.
 */
package com.vellenia.immeet.mode;

import java.io.Serializable;
import java.util.Map;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * @desc：注册请求, 在注册的各个界面间传递
 * 
 */
public class RegisterReqModel implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	private String				mobile;			// 手机号, 作为登录名
	private String				password;		// 密码(MD5)
	private String				nickname;		// 昵称
	private int					sex;			// 男1 女2
	private int					age;			// 年龄
	private String				birthday;		// 生日 年-月-日
	private int					constellation;	// 星座
	private long				recommend;		// 推荐人Meet号 -1表示没有
	private LocationResultModel	locationMode;	// 注册时的位置
	/**
	 * Java serialization of the whole model fails with NotSerializableException if this map or any
	 * value in it is not serializable.
	 */
	private Map<String, Object>	avatarMap;		// 头像数据, 注册成功后上传

	public String getMobile()
	{
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}

	public void setAge(int age)
	{
		this.age = age;
	}

	public void setBirthday(String birthday)
	{
		this.birthday = birthday;
	}

	public void setConstellation(int constellation)
	{
		this.constellation = constellation;
	}

	public long getRecommend()
	{
		return recommend;
	}

	public void setRecommend(long recommend)
	{
		this.recommend = recommend;
	}

	public void setLocationMode(LocationResultModel locationMode)
	{
		this.locationMode = locationMode;
	}

	public Map<String, Object> getAvatarMap()
	{
		return avatarMap;
	}

	public void setAvatarMap(Map<String, Object> avatarMap)
	{
		this.avatarMap = avatarMap;
	}

	/**
	 * mobile和password作为登录名和密码发送, 不放入params; req为2表示注册
	 */
	public ISFSObject getParams()
	{
		// locationMode must be set before this call; it is dereferenced for city, lat, lng and
		// addr, and an unset field throws NullPointerException.
		ISFSObject params = new SFSObject();
		params.putInt("req", 2);
		params.putUtfString("nickname", nickname);
		params.putInt("sex", sex);
		params.putInt("age", age);
		params.putUtfString("birthday", birthday);
		params.putInt("constellation", constellation);
		// Sent unchanged, so the -1 no-referrer value reaches the server as -1.
		params.putLong("recommend", recommend);
		params.putUtfString("city", locationMode.getCity());
		// If the location never resolved, lat and lng go out as the 1.0 defaults from
		// LocationResultModel.
		params.putDouble("lat", locationMode.getLat());
		params.putDouble("lng", locationMode.getLng());
		params.putUtfString("addr", locationMode.getAddr());
		return params;
	}
}
