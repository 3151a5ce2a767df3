/*
 * Adapts a ChengyuItem list for a gallery, showing each entry in a GuessGalleryItem.
 */
package com.zenlanor.chengyu.adapter;

import android.content.Context;
import android.view.View;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.views.GuessGalleryItem;
import com.zenlanor.sdk.adapter.MainAdapter;

import java.util.List;

public class GuessGalleryAdapter extends MainAdapter<ChengyuItem> {
  private Context mContext;

  public GuessGalleryAdapter(Context context, List<ChengyuItem> objectList) {
    super(context, objectList);
    mContext = context;
  }

  @Override
  public void bindView(View view, Context context, int position,
      ChengyuItem data, boolean isTopData) {
    // The cast requires every view here to come from newView.
    GuessGalleryItem item = (GuessGalleryItem) view;
    item.setData(data);
  }

  @Override
  public View newView(View view, ChengyuItem data) {
    // Ignores both arguments and always builds a new item.
    return new GuessGalleryItem(mContext);
  }

}
