/*
 * Plain int codes 1 through 5 naming a report reason; there is no enum, so any range check on
 * incoming values is left to callers.
 */
package com.vellenia.immeet.params;

/**
 * ClassName: IMTComplaintReasonParam
 * Function:     举报理由
 */
public class IMTComplaintReasonParam {
	public static final int IMT_COMPLAINT_REASON_HARASS_1= 1; //骚扰(发送垃圾广告)
	public static final int IMT_COMPLAINT_REASON_EROTICISM_2 = 2; //传播色情
	public static final int IMT_COMPLAINT_REASON_INVALIDINFO_3 = 3; //传播虚假信息
	public static final int IMT_COMPLAINT_REASON_THEFT_OTHERS_4 = 4; //盗用他人头像或信息
	public static final int IMT_COMPLAINT_REASON_ADS_5 = 5; //广告
}
