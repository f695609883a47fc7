/*
 * Serializable location fix with coordinates, city and street address, so it can be carried inside
 * other serializable objects such as the registration request.
 */
package com.vellenia.immeet.mode;

import java.io.Serializable;

/**
 * @desc：定位结果实体类
 * 
 */
public class LocationResultModel implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Starts at the not-located marker rather than 0.0, so a new instance reads as unlocated until
	 * setLat runs.
	 */
	private double				lat					= 1.0;	// 纬度 1.0表示尚未定位
	private double				lng					= 1.0;	// 经度 1.0表示尚未定位
	private String				city;						// 城市
	private String				addr;						// 详细地址

	public double getLat()
	{
		return lat;
	}

	public void setLat(double lat)
	{
		this.lat = lat;
	}

	public double getLng()
	{
		return lng;
	}

	public void setLng(double lng)
	{
		this.lng = lng;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getAddr()
	{
		return addr;
	}

	public void setAddr(String addr)
	{
		this.addr = addr;
	}

}
