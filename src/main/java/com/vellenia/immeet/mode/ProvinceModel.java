/*
 * Read-only province code, name and child CityModel list; no setters, so all three stay null
 * unless filled field by field.
 */
package com.vellenia.immeet.mode;

import java.util.List;

/**
 * @desc：省级实体类
 * 
 */
public class ProvinceModel
{
	private String			provinceId;		// 省份编号
	private String			provinceName;	// 省份名称
	private List<CityModel>	citys;			// 下属城市

	public String getProvinceId()
	{
		return provinceId;
	}

	public String getProvinceName()
	{
		return provinceName;
	}

	public List<CityModel> getCitys()
	{
		return citys;
	}

}
