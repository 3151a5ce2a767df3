/*
 * Stand-in for the maker's SDK (com.zenlanor.sdk), written for this project from its callers:
 * an item view that inflates its layout and finds its widgets when it is made.
 */
package com.zenlanor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.sdk.image.AsyncImageLoader;

public abstract class BaseLinearItemView extends LinearLayout {

	protected LayoutInflater mInflater;

	public BaseLinearItemView(Context context) {
		super(context);
		init(context);
	}

	public BaseLinearItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseLinearItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mInflater = LayoutInflater.from(context);
		inflateLayout();
		initializeWidget();
	}

	protected abstract void inflateLayout();

	protected abstract void initializeWidget();

	public abstract void setData(Object data);

	protected void setTextString(TextView view, String text) {
		if (view != null && text != null) {
			view.setText(text);
		}
	}

	protected void setImagePic(ImageView view, String url) {
		AsyncImageLoader.setViewImage(view, url);
	}
}
