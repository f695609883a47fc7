/*
 * Minimal server reply carrying only a result code; with no setter it is filled field by field.
 */
package com.vellenia.immeet.mode;

/**
 * 通用的请求返回实体类
 * 
 */
public class ResponseModel
{
	private int retcode; // 1012成功

	public int getRetcode()
	{
		return retcode;
	}

}
