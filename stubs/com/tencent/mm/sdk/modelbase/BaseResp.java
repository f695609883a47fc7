// Stand-in for the WeChat open SDK, which no registry serves: WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String transaction;
}
