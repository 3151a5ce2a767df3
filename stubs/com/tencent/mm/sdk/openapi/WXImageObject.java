/*
 * Plain stand-in for the WeChat open SDK (not rebuilt), written for this project from its
 * callers: it asks the package manager whether WeChat is installed and hands requests to it by
 * intent; a response comes back as intent extras.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public WXImageObject(Bitmap bitmap) {
	}
}
