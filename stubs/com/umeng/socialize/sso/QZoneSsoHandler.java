/*
 * Plain stand-in for the Umeng share and sign-in service (not rebuilt), written for this
 * project from its callers: sign-in always completes, a share always reports its result.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity) {
		super(5657, SHARE_MEDIA.QZONE);
	}
}
