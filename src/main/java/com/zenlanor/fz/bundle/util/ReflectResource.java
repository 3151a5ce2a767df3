/*
 * Resolves resource ids by name and type through getIdentifier against the context's own package,
 * then inflates a layout, returns a view id or loads a drawable with that id.
 */
package com.zenlanor.fz.bundle.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The bundle's layouts, view ids and drawables, looked up by name in the host app's resources.
 */
public class ReflectResource {
	private Context mContext;

	public ReflectResource(Context context) {
		mContext = context;
	}

	/**
	 * getIdentifier returns 0 when the name is not found, and that 0 is passed on to the callers
	 * unchanged.
	 */
	private int getId(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	public View getResApkLayoutView(Context context, String name) {
		return LayoutInflater.from(context).inflate(getId(name, "layout"), null);
	}

	public int getResApkWidgetViewID(String name) {
		return getId(name, "id");
	}

	public Drawable getResApkDrawable(String name) {
		return mContext.getResources().getDrawable(getId(name, "drawable"), null);
	}
}
