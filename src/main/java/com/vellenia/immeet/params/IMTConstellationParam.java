/*
 * Zodiac sign codes numbered 1 to 12 in the usual calendar order, starting at Aries and ending at
 * Pisces; 0 and values above 12 have no constant here, so callers must treat them as unset or
 * invalid.
 */
package com.vellenia.immeet.params;

/**
 * ClassName: IMTConstellationParam
 * Function:     星座
 */
public class IMTConstellationParam {
	public static final int IMT_CONSTELLATION_ARIES_1 =1; // 白羊座
	public static final int IMT_CONSTELLATION_TAURUS_2 = 2; //金牛座
	public static final int IMT_CONSTELLATION_GEMINI_3 = 3;//双子座
	public static final int IMT_CONSTELLATION_CANCER_4 = 4;//巨蟹座
	public static final int IMT_CONSTELLATION_LEO_5 = 5;//狮子座
	public static final int IMT_CONSTELLATION_VIRGO_6 = 6;//处女座
	public static final int IMT_CONSTELLATION_LIBRA_7 = 7;//天秤座
	public static final int IMT_CONSTELLATION_SCORPIO_8 = 8;//天蝎座
	public static final int IMT_CONSTELLATION_SAGITTARIUS_9 = 9;//射手座
	public static final int IMT_CONSTELLATION_CAPRICORN_10 = 10;//摩羯座
	public static final int IMT_CONSTELLATION_AQUARIUS_11 = 11;//水瓶座
	public static final int IMT_CONSTELLATION_PISCES_12 = 12;//双鱼座
}
