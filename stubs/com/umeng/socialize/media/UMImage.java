/*
 * Plain stand-in for the Umeng share and sign-in service (not rebuilt), written for this
 * project from its callers: sign-in always completes, a share always reports its result.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The picture a share carries.
 */
public class UMImage {

	public UMImage(Context context, Bitmap bitmap) {
	}
}
