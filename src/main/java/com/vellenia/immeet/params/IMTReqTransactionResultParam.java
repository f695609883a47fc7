package com.vellenia.immeet.params;

/**
 * ClassName: IMTReqTransactionResultParam
 * Function:     历史交易结果
 */
public class IMTReqTransactionResultParam {
	/**
	 * These two fields are not final, so any code can change them at runtime.
	 */
	public static int IMT_REQ_TRANSACTION_RET_OK_1012 = 1012; //交易成功
	public static int IMT_REQ_TRANSACTION_RET_ERR_1013 = 1013; //交易出错
}
