/*
 * Shows a gallery of items to guess and lets the user open one, fetch a new batch or start
 * drawing. Each onResume calls getData, which shows the loading dialog and uses the manager's disk
 * data whenever it is non-null; only a null result triggers a network request. Network results
 * come back through GetDataListener, which refills the adapter, while asyncToSaveData stores any
 * non-empty result on disk. The loading dialog is hidden through mHandler one second after data or
 * a network outcome arrives. Tapping an item passes the whole current list and the tapped position
 * to AnswerMainActivity2.
 */
package com.zenlanor.chengyu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.Toast;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.adapter.GuessGalleryAdapter;
import com.zenlanor.chengyu.manager.GuessTopListManager;
import com.zenlanor.chengyu.net.AutoLoginTask;
import com.zenlanor.chengyu.utils.Utils;
import com.zenlanor.sdk.log.CyouLog;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class GuessTopListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private Gallery mGallery;
	private Button mNextBtn;
	private Button mWantDrawBtn;
	
	private GuessGalleryAdapter mAdapter = null;
	private Context mContext;
	private List<ChengyuItem> mCurrentData = null;
	
	private GuessTopListManager mManager = null;
	
	public static final int SHOW_LOADING = 1;
	public static final int HIDE_LOADING = 2;
	/**
	 * Handles the delayed HIDE_LOADING messages posted after data arrives, so the loading dialog
	 * stays up about one second longer.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SHOW_LOADING:
				setLoadingDialogVisibility(true);
				break;
				
			case HIDE_LOADING:
				setLoadingDialogVisibility(false);
				break;
			}			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActivityBackgroundDrawableResource(R.drawable.main_activity_bg);
		setActivityLayout(R.layout.guess_toplist_main);
		initTitleViews();
		initViews();		
		
		mContext = this;
		mCurrentData = new ArrayList<ChengyuItem>();
		mAdapter = new GuessGalleryAdapter(this, new ArrayList<ChengyuItem>());		
		
		mManager = new GuessTopListManager(this, mSp);
		mManager.setTopListListener(new GuessTopListManager.GuessTopListListener() {
			
			@Override
			public void asyncToSaveData(List<ChengyuItem> result) {
				//保存到本地
				if(result!=null && result.size()!=0){
					// Empty or null results are not saved, so a failed or empty fetch never
					// replaces stored data.
					mManager.saveData(result);
				}
				
			}
		});
		mManager.setGetDataListener(new GuessTopListManager.GetDataListener() {
			
			//成功有数据
			@Override
			public void onNetSuccess() {
				mHandler.sendEmptyMessageDelayed(GuessTopListActivity.HIDE_LOADING, 1000);
			}
			@Override
			public void onNetFail() {
				mHandler.sendEmptyMessageDelayed(GuessTopListActivity.HIDE_LOADING, 1000);
			}
			
			//网络返回的数据
			@Override
			public void onGetDataPostExecute(List<ChengyuItem> result) {
				// A null result leaves the gallery and mCurrentData untouched; an empty list
				// clears the gallery without selecting anything.
				if(result!=null){					
					mCurrentData = result;
					if(mAdapter != null){
						mAdapter.removeAllData();
						mAdapter.addSource(mCurrentData);
						mAdapter.notifyDataSetChanged();
						if(mGallery != null && mCurrentData.size()>0){
							mGallery.setSelection(0);
						}
					}
				}
			}
		});
		
		// The adapter is attached before onResume runs getData, so data arriving from disk or
		// network always has a gallery to fill.
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		getData();
	}
	
	private void getData(){
		setLoadingDialogVisibility(true);
		// Any non-null disk result, even an empty list, is shown as is and skips the network; in
		// the null case the net listener posts HIDE_LOADING.
		mCurrentData = mManager.getGuessDataFromDisk();
		if(mCurrentData!=null){
			mAdapter.removeAllData();
			mAdapter.addSource(mCurrentData);
			mAdapter.notifyDataSetChanged();
			if(mCurrentData.size()>0){
				mGallery.setSelection(0);
			}
			mHandler.sendEmptyMessageDelayed(HIDE_LOADING, 1000);
			
		}else{
			mManager.getDataFromNet();
		}
		CyouLog.e(GuessTopListActivity.class, "===mCurrentData.size()==="+(mCurrentData!=null?mCurrentData.size():"null"));
	}
	
	private void initViews() {
		mGallery = (Gallery)findViewById(R.id.guess_gallery);		
		
		mNextBtn = (Button) findViewById(R.id.guess_next_btn);
		mWantDrawBtn = (Button) findViewById(R.id.guess_want_draw);
		
		mNextBtn.setOnClickListener(this);		
		mWantDrawBtn.setOnClickListener(this);
	}
	
	
	private void initTitleViews(){
		
		// Left title button closes the screen; the right one records an analytics event and hands
		// the score screen intent to AutoLoginTask.
		setLeftButtonOnClick(R.drawable.title_back_btn_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuessTopListActivity.this.finish();
			}
		});
		
		setRightButtonOnClick(R.drawable.main_title_score_btn_selector, 
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				TCAgent.onEvent(GuessTopListActivity.this,
						getResources().getString(R.string.talking_data_press_myscore));
				Intent intent = new Intent(
						GuessTopListActivity.this,
						MyScoreActivity.class);
				
				AutoLoginTask task = new AutoLoginTask();
				task.autoLogin(GuessTopListActivity.this, intent, mSp);
			}
		});
	}
	
	@Override
	protected void onActivityDestroy() {
		
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.guess_next_btn:
			// Clears the gallery before the new request so old items are not tapped while the next
			// batch loads.
			mAdapter.removeAllData();
			mAdapter.notifyDataSetChanged();
			
			setLoadingDialogVisibility(true);
			mManager.getDataFromNet();
			break;
		case R.id.guess_want_draw:
			// Drawing needs a connection, so the login and subject-selection step only starts when
			// one is present.
			if(Utils.hasInternet(mContext)){
				//显示画画界面
				Intent i = new Intent(this, SelectSubjectActivity.class);
				AutoLoginTask task = new AutoLoginTask();
				task.autoLogin(this, i,mSp);
			}else{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if(Utils.hasInternet(mContext)){
			// A position beyond mCurrentData means the list was replaced or is still empty, so a
			// loading notice is shown instead.
			if(mCurrentData != null && position < mCurrentData.size()){
				Intent i = new Intent(this, AnswerMainActivity2.class);
				i.putExtra("answer_intent_extra_type_key", AnswerMainActivity2.TYPE_NET);
				i.putExtra("net_data_position_key", position);
				
				// The extra holds a single element, the entire current list, and
				// net_data_position_key names the tapped item within it.
				ArrayList extraData = new ArrayList();				
				extraData.add(mCurrentData);
				i.putParcelableArrayListExtra("answer_intent_extra_data_key", extraData);
				startActivity(i);
			}else{
				Toast.makeText(this, getResources().getString(R.string.loading_data), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
}
