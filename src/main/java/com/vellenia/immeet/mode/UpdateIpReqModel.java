package com.vellenia.immeet.mode;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * @desc：更新请求IP
 * 
 */
public class UpdateIpReqModel
{
	private String wifi;// wifiID
	/**
	 * Mac address of the wifi, sent under key mac by getParams.
	 */
	private String mac;

	public String getWifi()
	{
		return wifi;
	}

	public void setWifi(String wifi)
	{
		this.wifi = wifi;
	}

	public String getMac()
	{
		return mac;
	}

	public void setMac(String mac)
	{
		this.mac = mac;
	}

	/**
	 * Packs wifi and mac as UTF strings under keys wifi and mac into a new SmartFoxServer object,
	 * unlike EnterWifiQunReqMode, which puts in wifi alone.
	 */
	public ISFSObject getParams()
	{
		SFSObject params = new SFSObject();
		params.putUtfString("wifi", wifi);
		params.putUtfString("mac", mac);
		return params;
	}
}
