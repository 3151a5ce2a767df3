/*
 * Plain stand-in for the WeChat open SDK (not rebuilt), written for this project from its
 * callers: it asks the package manager whether WeChat is installed and hands requests to it by
 * intent; a response comes back as intent extras.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public byte[] thumbData;
	public String title;
	public String description;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
