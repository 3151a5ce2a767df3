package com.zenlanor.fz.bundle.util;

import android.graphics.Bitmap;

/**
 * The result of an AsyncImageLoader request.
 */
public interface ImageLoadListener {
	void onLoadSuccess(Bitmap bitmap, String imageUrl);

	void onLoadFailed(Bitmap defaultImage);
}
