/*
 * Plain stand-in for the WeChat open SDK (not rebuilt), written for this project from its
 * callers: it asks the package manager whether WeChat is installed and hands requests to it by
 * intent; a response comes back as intent extras.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
