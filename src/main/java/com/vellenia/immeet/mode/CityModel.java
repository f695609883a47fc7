/*
 * Read-only city code and name; no setters, so both stay null unless filled field by field.
 */
package com.vellenia.immeet.mode;

/**
 * @desc：市级实体类
 * 
 */
public class CityModel
{
	private String	cityId;		// 城市编号
	private String	cityName;	// 城市名称

	public String getCityId()
	{
		return cityId;
	}

	public String getCityName()
	{
		return cityName;
	}

}
