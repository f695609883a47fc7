// Stand-in for the WeChat open SDK, which no registry serves: a message to share.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String description;

	public interface IMediaObject {
	}
}
