/*
 * Adapts a CustomsPassData list for a grid, showing each entry in a CustomsPassGridItem that also
 * receives its list position.
 */
package com.zenlanor.chengyu.adapter;

import android.content.Context;
import android.view.View;

import com.zenlanor.chengyu.CustomsPassData;
import com.zenlanor.chengyu.views.CustomsPassGridItem;
import com.zenlanor.sdk.adapter.MainAdapter;

import java.util.List;

public class CustomsPassGridAdapter extends MainAdapter<CustomsPassData> {
  private Context mContext;

  public CustomsPassGridAdapter(Context context,
      List<CustomsPassData> objectList) {
    super(context, objectList);
    mContext = context;
  }

  @Override
  public void bindView(View view, Context context, int position,
      CustomsPassData data, boolean isTopData) {
    // The cast requires every view here to come from newView.
    CustomsPassGridItem item = (CustomsPassGridItem) view;
    item.setData(data);
    // Passes the adapter position, so each item knows its index in the list.
    item.setCurrentPos(position);

  }

  @Override
  public View newView(View view, CustomsPassData data) {
    // Always returns a new item, ignoring the passed view and data.
    return new CustomsPassGridItem(mContext);
  }

}
