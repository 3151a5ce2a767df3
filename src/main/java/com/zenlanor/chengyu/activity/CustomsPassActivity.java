package com.zenlanor.chengyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.zenlanor.chengyu.CustomsPassData;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.adapter.CustomsPassGridAdapter;
import com.zenlanor.chengyu.manager.ZipDataManger;

import java.util.ArrayList;
import java.util.List;

/**
 * The hero road: a grid of the passes saved from the level data. Each item opens its pass when
 * it is answered, and the grid is read again on return so new grades show.
 */
public class CustomsPassActivity extends BaseActivity {

	private CustomsPassGridAdapter mAdapter;
	private ZipDataManger mZipDataManger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityBackgroundDrawableResource(R.drawable.main_activity_bg);
		setActivityLayout(R.layout.activity_customs_pass_main);
		setLeftButtonOnClick(R.drawable.title_back_btn_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mZipDataManger = new ZipDataManger(this, mSp);
		mAdapter = new CustomsPassGridAdapter(this, new ArrayList<CustomsPassData>());
		GridView gridView = (GridView) findViewById(R.id.customs_pass_gridview);
		gridView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		List<CustomsPassData> data = mZipDataManger.getSaveUnzipDataFromPreference(mSp);
		mAdapter.removeAllData();
		mAdapter.addSource(data);
	}

	@Override
	protected void onActivityDestroy() {
	}
}
