// Stand-in for the WeChat open SDK, which no registry serves: the text body of a WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
