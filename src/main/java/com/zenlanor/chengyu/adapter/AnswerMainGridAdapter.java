/*
 * Adapts a GuessCharacter list for a grid, showing each character in an AnswerMainGridItem.
 */
package com.zenlanor.chengyu.adapter;

import android.content.Context;
import android.view.View;

import com.zenlanor.chengyu.GuessCharacter;
import com.zenlanor.chengyu.views.AnswerMainGridItem;
import com.zenlanor.sdk.adapter.MainAdapter;

import java.util.List;

public class AnswerMainGridAdapter extends MainAdapter<GuessCharacter> {
  private Context mContext;

  public AnswerMainGridAdapter(Context context, List<GuessCharacter> objectList) {
    super(context, objectList);
    mContext = context;
  }

  @Override
  public void bindView(View view, Context context, int position,
      GuessCharacter data, boolean isTopData) {
    // The cast requires every view here to come from newView.
    AnswerMainGridItem item = (AnswerMainGridItem) view;
    item.setData(data);
  }

  @Override
  public View newView(View view, GuessCharacter data) {
    // Ignores the passed view and data and builds a fresh item each time.
    return new AnswerMainGridItem(mContext);
  }

}
