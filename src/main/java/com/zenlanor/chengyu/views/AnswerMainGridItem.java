/*
 * A grid cell that shows one character from a GuessCharacter. setData decides whether that
 * character is visible, and getItemString and isShowing read the cell's state back.
 * initializeWidget can find the text view only after inflateLayout has added the inflated layout
 * as a child.
 */
package com.zenlanor.chengyu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.chengyu.GuessCharacter;
import com.zenlanor.chengyu.R;
import com.zenlanor.sdk.view.BaseRelativeItemView;

public class AnswerMainGridItem extends BaseRelativeItemView {

	private TextView mText;
	private View mMainView;
	
	
	public AnswerMainGridItem(Context context) {
		super(context);
	}
	
	public AnswerMainGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AnswerMainGridItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void inflateLayout() {
		mMainView = mInflater.inflate(R.layout.answer_grid_item, null);
		addView(mMainView);
	}

	@Override
	protected void initializeWidget() {
		mText=(TextView)findViewById(R.id.answer_grid_item_text);
	}
	
	/**
	 * The text is trimmed, so surrounding whitespace never counts as part of the item.
	 */
	public String getItemString(){
		return mText.getText().toString().trim();
	}
	
	public boolean isShowing(){
		return mText.isShown();
	}

	@Override
	public void setData(Object data) {
		GuessCharacter item=(GuessCharacter)data;
		// INVISIBLE keeps the cell's space, so a hidden character leaves a gap instead of shifting
		// the grid, and isShowing then returns false.
		mText.setVisibility(item.isShow()?View.VISIBLE:View.INVISIBLE);
		setTextString(mText, item.getCharacter());
	}
}
