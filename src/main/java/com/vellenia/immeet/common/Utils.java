/*
 * Static helpers for checking account formats, finding a zodiac sign from a birth date, formatting
 * chat timestamps, converting dp to pixels and measuring the distance between coordinates.
 */
package com.vellenia.immeet.common;

import android.content.Context;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：账号格式、星座、聊天时间、尺寸换算、距离
 */
public class Utils {
	private static final String[] CONSTELLATIONS = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
			"天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };
	/** 各月(下标为月份0-11)中进入下一星座的日期 */
	private static final int[] EDGE_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** 11位手机号 */
	public static boolean isPhone(String mobile) {
		// matches requires the whole string to fit, so the number must be a 1 followed by exactly
		// ten digits, 11 digits in all.
		return mobile.matches("1\\d{10}");
	}

	/** Meet号或手机号只能是数字 */
	public static boolean isValidAccount(String account) {
		return account.matches("\\d+");
	}

	/** 星座编号(1白羊座...12双鱼座)对应的名称 */
	public static String getConstellation(int constellation) {
		// Numbers outside 1 to 12 give an empty string.
		return constellation >= 1 && constellation <= 12 ? CONSTELLATIONS[constellation - 1] : "";
	}

	/** 生日(月份0-11)对应的星座编号 */
	public static int date2ConstellationInt(int monthOfYear, int dayOfMonth) {
		// 1月20日之前为摩羯座(10), 此后每月到分界日进入下一个星座
		int index = dayOfMonth < EDGE_DAYS[monthOfYear] ? monthOfYear - 1 : monthOfYear;
		// January 10 (month 0) falls before the edge day 20, giving index -1 and sign 10. March 25
		// (month 2) reaches the edge day 21, giving index 2 and sign 1. The month must be 0 to 11,
		// or the array lookup throws.
		return (index + 10) % 12 + 1;
	}

	public static String date2ConstellationStr(int monthOfYear, int dayOfMonth) {
		return getConstellation(date2ConstellationInt(monthOfYear, dayOfMonth));
	}

	/** 聊天时间(秒)：今天"HH:mm"，昨天"昨天 HH:mm"，今年"M月d日 HH:mm"，更早"yyyy年M月d日 HH:mm" */
	public static String chatDateStringFromTime(long seconds) {
		Date date = new Date(seconds * 1000);
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		String pattern;
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			pattern = "yyyy年M月d日 HH:mm";
		} else if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			pattern = "HH:mm";
		} else if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) - 1) {
			pattern = "昨天 HH:mm";
		} else {
			pattern = "M月d日 HH:mm";
		}
		// The chosen pattern is formatted in the device's default time zone with the Chinese
		// locale.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel; 3 dp at density 1.5 gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 两点间距离(米) */
	public static float calculateDistance(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		// distanceBetween writes the distance in meters into the first slot of the array.
		return results[0];
	}
}
