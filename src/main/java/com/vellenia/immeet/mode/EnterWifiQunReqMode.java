/*
 * Request bean for entering a wifi group, holding a wifi name and a mac address.
 */
package com.vellenia.immeet.mode;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class EnterWifiQunReqMode {

	private String wifi;// 附近wifi

	private String mac;//附近wifi的mac地址
	
	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * Packs only the wifi name into a new SmartFoxServer object under key wifi.
	 */
	public ISFSObject getParams() {
		SFSObject params = new SFSObject();
		params.putUtfString("wifi", wifi);// 附近wifi名
		return params;
	}

}
