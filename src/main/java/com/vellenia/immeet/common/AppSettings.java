/*
 * Static helpers built on one shared context: preference reads and writes on the meet_settings
 * file, plus connectivity, package-version and WiFi queries. It also holds verification codes that
 * expire on Timer threads. mContext must be set before any method here runs. The registration code
 * counts down once per second and is cleared at zero. The two change-mobile codes share one
 * 180-second window, which each new code restarts.
 */
package com.vellenia.immeet.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用设置：SharedPreferences中的配置、网络与版本信息，以及短信验证码的有效期计时。
 */
public class AppSettings {
	public static Context mContext;

	/** 验证码有效期(秒)，其中前90秒不能重发 */
	private static final int AUTHCODE_VALID_SECONDS = 180;

	private static String registerAuthcode;
	private static String registerMobile;
	private static int registerCount;
	private static Timer registerTimer;

	private static String changeMobileAuthcode1;
	private static String changeMobileAuthcode2;
	private static Timer changeMobileTimer;

	private static SharedPreferences getPreferences() {
		return mContext.getSharedPreferences("meet_settings", Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		// Keys that are missing read as an empty string, 0 or false in these getters.
		return getPreferences().getString(key, "");
	}

	public static void putString(String key, String value) {
		// commit writes synchronously and blocks until the preferences file is saved.
		getPreferences().edit().putString(key, value).commit();
	}

	public static int getInt(String key) {
		return getPreferences().getInt(key, 0);
	}

	public static void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public static void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	private static PackageInfo getPackageInfo() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The checked exception is rethrown as an unchecked one, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	public static int getAppVersionCode() {
		return getPackageInfo().versionCode;
	}

	public static String getAppVersion() {
		return getPackageInfo().versionName;
	}

	private static WifiInfo getWifiInfo() {
		WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm == null ? null : wm.getConnectionInfo();
	}

	/** 本机MAC地址，取不到时为null */
	public static String getLocalMacAddress() {
		WifiInfo info = getWifiInfo();
		return info == null ? null : info.getMacAddress();
	}

	/** 当前连接的WiFi名称(去掉引号)，未连接WiFi时为null */
	public static String getWifiName() {
		WifiInfo info = getWifiInfo();
		// A network id of -1 means no WiFi network is joined.
		if (info == null || info.getSSID() == null || info.getNetworkId() == -1) {
			return null;
		}
		// Strips one leading and one trailing double quote, so "Home" in quotes becomes Home; an
		// SSID without quotes is unchanged.
		return info.getSSID().replaceAll("^\"|\"$", "");
	}

	/** 收到注册/找回密码验证码：保存并开始有效期倒计时 */
	public static synchronized void setRegisterAuthcode(String authcode) {
		// Cancelling any running countdown also clears the old code, and only then is the new code
		// stored.
		cancelRegisterTimer();
		registerAuthcode = authcode;
		registerCount = AUTHCODE_VALID_SECONDS;
		registerTimer = new Timer();
		registerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread once a second after a one-second delay. After 180 ticks
				// the count reaches 0 and the code is cleared.
				if (--registerCount <= 0) {
					cancelRegisterTimer();
				}
			}
		}, 1000, 1000);
	}

	public static String getRegisterAuthcode() {
		return registerAuthcode;
	}

	/** 验证码剩余有效秒数 */
	public static int getRegisterCcount() {
		return registerCount;
	}

	public static void setRegisterMobile(String mobile) {
		registerMobile = mobile;
	}

	public static String getRegisterMobile() {
		return registerMobile;
	}

	/** 停止计时, 验证码作废 */
	public static synchronized void cancelRegisterTimer() {
		if (registerTimer != null) {
			// Calling cancel from inside the timer's own task is allowed and stops any further
			// runs.
			registerTimer.cancel();
			registerTimer = null;
		}
		registerCount = 0;
		registerAuthcode = null;
	}

	public static void setChangeMobileAuthcode1(String authcode) {
		startChangeMobileTimer();
		changeMobileAuthcode1 = authcode;
	}

	public static String getChangeMobileAuthcode1() {
		return changeMobileAuthcode1;
	}

	public static void setChangeMobileAuthcode2(String authcode) {
		startChangeMobileTimer();
		// Storing the second code restarts the window for both codes. If the first is set at 0 s
		// and the second at 60 s, both are cleared at 240 s.
		changeMobileAuthcode2 = authcode;
	}

	public static String getChangeMobileAuthcode2() {
		return changeMobileAuthcode2;
	}

	/** 更换手机号的验证码在有效期后作废 */
	private static synchronized void startChangeMobileTimer() {
		if (changeMobileTimer != null) {
			changeMobileTimer.cancel();
		}
		changeMobileTimer = new Timer();
		// Fires once after 180 000 ms and clears both change-mobile codes.
		changeMobileTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				cancelChangeMobileTimer();
			}
		}, AUTHCODE_VALID_SECONDS * 1000L);
	}

	public static synchronized void cancelChangeMobileTimer() {
		if (changeMobileTimer != null) {
			changeMobileTimer.cancel();
			changeMobileTimer = null;
		}
		changeMobileAuthcode1 = null;
		changeMobileAuthcode2 = null;
	}
}
