package com.zenlanor.fz.bundle.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapUtil {
	/**
	 * The bitmap scaled to widthDip x heightDip in this screen's pixels.
	 */
	public static Bitmap scaleBitmapByDip(Context context, Bitmap bitmap, int widthDip, int heightDip) {
		float density = context.getResources().getDisplayMetrics().density;
		return Bitmap.createScaledBitmap(bitmap, Math.round(widthDip * density), Math.round(heightDip * density), true);
	}
}
