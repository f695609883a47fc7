package com.vellenia.immeet.params;

/**
 * ClassName: IMTAppUpdateParam
 * Function:     App 升级方式
 */
public class IMTAppUpdateParam {
	/**
	 * Upgrade mode codes as plain ints; 3 means no upgrade is needed, not an unknown value.
	 */
	public static final int IMT_OPTIONAL_UPDATE_1 = 1; //1	可选升级
	public static final int IMT_FORCE_UPDATE_2 = 2; //2	强制升级
	public static final int IMT_NOTREQUIRED_UPDATE_3 = 3; //3	无需升级
}
