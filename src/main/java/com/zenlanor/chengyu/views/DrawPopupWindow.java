/*
 * A focusable popup paired with a separate background view. That view becomes visible when the
 * popup opens as a drop-down and invisible when it is dismissed.
 */
package com.zenlanor.chengyu.views;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class DrawPopupWindow extends PopupWindow {
	
	View background;
	
	public DrawPopupWindow(View contentView, View background) {
		super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.background = background;
		setFocusable(true);
		// The empty BitmapDrawable gives the popup a non-null background, which PopupWindow uses
		// to close on outside touches and back presses.
		setBackgroundDrawable(new BitmapDrawable());
	}

	public DrawPopupWindow(View container, View background,int width,
			int height) {
		super(container, width, height, true);
		this.background = background;
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Only this show method is overridden, so showAtLocation leaves the background view untouched.
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		background.setVisibility(View.VISIBLE);
		super.showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void dismiss() {
		background.setVisibility(View.INVISIBLE);
		super.dismiss();
	}

}
