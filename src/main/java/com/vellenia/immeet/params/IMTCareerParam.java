package com.vellenia.immeet.params;

/**
 * ClassName: IMTCareerParam
 * Function:     职业
 */
public class IMTCareerParam {
	/**
	 * Career codes from 1 to 11 with no gaps; they are stored and sent as plain ints, so a value
	 * must never be renumbered.
	 */
	public static final int IMT_CAREER_IT_1 =1; // IT/互联网
	public static final int IMT_CAREER_INDUSTRIAL_2 = 2; //工矿/制造
	public static final int IMT_CAREER_BUSINESS_3 = 3;//商贸
	public static final int IMT_CAREER_FINANCIAL_4 = 4;//金融
	public static final int IMT_CAREER_CULTURAL_5 = 5;//文化
	public static final int IMT_CAREER_ART_6 = 6;//艺术
	public static final int IMT_CAREER_MEDICAL_7 = 7;//医疗
	public static final int IMT_CAREER_LEGAL_8 = 8;//法律
	public static final int IMT_CAREER_EDUCATION_9 = 9;//教育
	public static final int IMT_CAREER_CIVIL_10 = 10;//公共事业
	public static final int IMT_CAREER_STUDENT_11 = 11;//学生
}
