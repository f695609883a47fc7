package com.vellenia.immeet.mode;

import java.util.List;

/**
 * @desc：省级实体类
 * 
 */
public class MeetProvincesModel
{
	/**
	 * List of ProvinceModel entries; the setter stores the caller's list reference without copying
	 * it.
	 */
	private List<ProvinceModel> meetprovinces;

	public List<ProvinceModel> getMeetprovinces()
	{
		return meetprovinces;
	}

	public void setMeetprovinces(List<ProvinceModel> meetprovinces)
	{
		this.meetprovinces = meetprovinces;
	}

}
