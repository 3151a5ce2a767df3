/*
 * A grid cell for one level. setData keeps the CustomsPassData and picks a passed or not-passed
 * background. It draws the grade as a plus-sign image followed by one or two digit images, and
 * sets up to three number images. Because the bound item is held in a field, a tap acts on
 * whatever the cell shows. On a passed cell the tap opens AnswerMainActivity2 with the level's
 * ChengyuItem list; on any other cell it shows a toast.
 */
package com.zenlanor.chengyu.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.CustomsPassData;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.activity.AnswerMainActivity2;
import com.zenlanor.sdk.log.CyouLog;
import com.zenlanor.sdk.view.BaseRelativeItemView;

import java.util.ArrayList;

public class CustomsPassGridItem extends BaseRelativeItemView implements
		View.OnClickListener {

	private ImageView mGradePlugSign, mFGrade, mLGrade;
	private TextView mFirstNum, mSecondNum, mThirdNum;
	private View mMainView;
	private int mCurrentPosition;
	private CustomsPassData item;

	/**
	 * Digit drawables indexed by value, so mGradeIds[d] is the image for digit d, from 0 to 9.
	 */
	private int[] mGradeIds = new int[] {
			R.drawable.customs_pass_grade_0, // 零
			R.drawable.customs_pass_grade_1, // 一
			R.drawable.customs_pass_grade_2, // 二
			R.drawable.customs_pass_grade_3, // 三
			R.drawable.customs_pass_grade_4, // 四
			R.drawable.customs_pass_grade_5, // 五
			R.drawable.customs_pass_grade_6, // 六
			R.drawable.customs_pass_grade_7, // 七
			R.drawable.customs_pass_grade_8, // 八
			R.drawable.customs_pass_grade_9 // 九
	};

	public CustomsPassGridItem(Context context) {
		super(context);
	}

	public CustomsPassGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomsPassGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void inflateLayout() {
		mMainView = mInflater.inflate(R.layout.customs_pass_gridview_item, null);
		addView(mMainView);
	}

	@Override
	protected void initializeWidget() {
		mGradePlugSign = (ImageView) findViewById(R.id.customs_pass_item_grade_plugsign_text);
		mFGrade = (ImageView) findViewById(R.id.customs_pass_item_first_grade_text);
		mLGrade = (ImageView) findViewById(R.id.customs_pass_item_second_grade_text);
		mThirdNum = (TextView) findViewById(R.id.customs_pass_item_third_grade_text);
		mFirstNum = (TextView) findViewById(R.id.customs_pass_item_firstnumber_text);
		mSecondNum = (TextView) findViewById(R.id.customs_pass_item_secondnumber_text);
		// The listener is attached to the inflated child, which is why onClick compares v against
		// mMainView.
		mMainView.setOnClickListener(this);
	}

	public void setCurrentPos(int pos) {
		this.mCurrentPosition = pos;
	}

	@Override
	public void setData(Object data) {
		item = (CustomsPassData) data;
		CyouLog.e(CustomsPassGridItem.class, item.toString());
		if (item.isAnswer()) {
			mMainView
					.setBackgroundResource(R.drawable.customs_griditem_passed_bg_selector);
		} else {
			mMainView
					.setBackgroundResource(R.drawable.customs_griditem_notpass_bg_selector);
		}
		setGradePhoto(item.getGrade());
		int firstBgId = item.getFirstNumberResid();
		int secondBgId = item.getSecondNumberResid();
		// The first two number images change only when both ids are non-zero; otherwise both views
		// keep their previous backgrounds.
		if (firstBgId != 0 && secondBgId != 0) {
			mFirstNum.setBackgroundResource(firstBgId);
			mSecondNum.setBackgroundResource(secondBgId);
		}
		int thirdBgId = item.getThirdNumberResid();
		// A zero id means there is no third number, so the view is set to GONE and takes no space.
		if (thirdBgId != 0) {
			mThirdNum.setBackgroundResource(thirdBgId);
			mThirdNum.setVisibility(View.VISIBLE);
		} else {
			mThirdNum.setVisibility(View.GONE);
		}

	}

	// 设置分数
	private void setGradePhoto(int grade) {
		// A grade of 0 or less hides the sign and both digits. A grade below 10 shows one image:
		// grade 7 shows mGradeIds[7] and hides the second digit.
		if (grade > 0) {
			mGradePlugSign
					.setBackgroundResource(R.drawable.customs_pass_grade_plugsign);
			mGradePlugSign.setVisibility(View.VISIBLE);
			mFGrade.setVisibility(View.VISIBLE);
			if (grade < 10) {
				mFGrade.setBackgroundResource(mGradeIds[grade]);
				mLGrade.setVisibility(View.GONE);
			} else {
				// Digits are read from the decimal string, so grade 47 gives fNum 4 and lNum 7.
				int fNum = Integer.valueOf(String.valueOf(grade).substring(0,
						1));
				if (fNum > 0 && fNum < 10) {
					mFGrade.setBackgroundResource(mGradeIds[fNum]);
					int lNum = Integer.valueOf(String.valueOf(grade)
							.substring(1, 2));
					if (lNum >= 0 && lNum < 10) {
						mLGrade.setBackgroundResource(mGradeIds[lNum]);
						mLGrade.setVisibility(View.VISIBLE);
					}
				}
			}

		} else {
			mGradePlugSign.setVisibility(View.GONE);
			mFGrade.setVisibility(View.GONE);
			mLGrade.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// item stays null until setData runs, so a tap before that does nothing.
		if (mMainView == v && item != null) {
			if (item.isAnswer()) {
				Intent intent = new Intent(mContext,
						AnswerMainActivity2.class);
				intent.putExtra(
						"answer_intent_extra_type_key",
						AnswerMainActivity2.TYPE_LOCAL);
				ArrayList<ChengyuItem> data = item.getChengYuItemList();
				// A null list means no activity starts and no toast appears either.
				if (data != null) {
					// The whole list becomes the single element of an outer list, so the
					// receiver's first entry is the ChengyuItem list.
					ArrayList list = new ArrayList();
					list.add(data);
					intent.putParcelableArrayListExtra(
							"answer_intent_extra_data_key",
							list);

					mContext.startActivity(intent);
				}
			} else {
				Toast.makeText(mContext,
						R.string.customs_pass_item_click_not_answer_text,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
