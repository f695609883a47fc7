/*
 * Full user profile, Serializable so it can travel between screens and Cloneable for making an
 * independent copy. clone copies every field shallowly but gives the copy its own photos list, so
 * adding or removing photos on one side leaves the other intact.
 */
package com.vellenia.immeet.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc：用户详细资料实体类
 * 
 */
public class UserDetailModel implements Serializable, Cloneable
{
	private static final long	serialVersionUID	= 1L;
	private String				meetid;			// 用户ID
	private String				username;		// 昵称
	private String				mb;				// 手机号
	private int					sex;			// 男1 女2
	private int					age;			// 年龄
	private String				birthday;		// 生日 年-月-日
	private int					constellation;	// 星座
	private String				signature;		// 签名
	private int					industry;		// 行业
	private String				position;		// 职位
	private String				hobby;			// 爱好
	private String				homeprovince;	// 家乡省份
	private String				homecity;		// 家乡城市
	private String				updatetime;		// 资料更新时间
	/**
	 * Serializing the model also serializes every PhotoModel in the list, so the list and its
	 * elements must be serializable.
	 */
	private List<PhotoModel>	photos;			// 生活照

	public String getMeetid()
	{
		return meetid;
	}

	public void setMeetid(String meetid)
	{
		this.meetid = meetid;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getMb()
	{
		return mb;
	}

	public void setMb(String mb)
	{
		this.mb = mb;
	}

	public int getSex()
	{
		return sex;
	}

	public void setSex(int sex)
	{
		this.sex = sex;
	}

	public int getAge()
	{
		return age;
	}

	public void setAge(int age)
	{
		this.age = age;
	}

	public String getBirthday()
	{
		return birthday;
	}

	public void setBirthday(String birthday)
	{
		this.birthday = birthday;
	}

	public int getConstellation()
	{
		return constellation;
	}

	public void setConstellation(int constellation)
	{
		this.constellation = constellation;
	}

	public String getSignature()
	{
		return signature;
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}

	public int getIndustry()
	{
		return industry;
	}

	public void setIndustry(int industry)
	{
		this.industry = industry;
	}

	public String getPosition()
	{
		return position;
	}

	public void setPosition(String position)
	{
		this.position = position;
	}

	public String getHobby()
	{
		return hobby;
	}

	public void setHobby(String hobby)
	{
		this.hobby = hobby;
	}

	public String getHomeprovince()
	{
		return homeprovince;
	}

	public void setHomeprovince(String homeprovince)
	{
		this.homeprovince = homeprovince;
	}

	public String getHomecity()
	{
		return homecity;
	}

	public void setHomecity(String homecity)
	{
		this.homecity = homecity;
	}

	public String getUpdatetime()
	{
		return updatetime;
	}

	public void setUpdatetime(String updatetime)
	{
		this.updatetime = updatetime;
	}

	public List<PhotoModel> getPhotos()
	{
		return photos;
	}

	public void setPhotos(List<PhotoModel> photos)
	{
		this.photos = photos;
	}

	/**
	 * 复制一份资料, 生活照列表另建一份, 修改当前列表不影响副本
	 */
	@Override
	public Object clone()
	{
		try
		{
			UserDetailModel copy = (UserDetailModel) super.clone();
			// A null list stays null in the copy instead of becoming an empty list.
			if (photos != null)
				copy.photos = new ArrayList<PhotoModel>(photos);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			// Unreachable while the class implements Cloneable; wrapping in AssertionError keeps
			// the signature free of a checked exception.
			throw new AssertionError(e);
		}
	}

}
