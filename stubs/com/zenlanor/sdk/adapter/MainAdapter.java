/*
 * Stand-in for the maker's SDK (com.zenlanor.sdk), written for this project from its callers:
 * a list adapter whose subclasses make and fill the item views.
 */
package com.zenlanor.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MainAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mList;

	public MainAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Fills view with data; isTopData is true for the first item.
	 */
	public abstract void bindView(View view, Context context, int position, T data, boolean isTopData);

	/**
	 * Makes the view for data when there is none to reuse.
	 */
	public abstract View newView(View view, T data);

	public void removeAllData() {
		mList.clear();
		notifyDataSetChanged();
	}

	public void addSource(List<T> list) {
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T data = getItem(position);
		View view = convertView == null ? newView(convertView, data) : convertView;
		bindView(view, mContext, position, data, position == 0);
		return view;
	}
}
