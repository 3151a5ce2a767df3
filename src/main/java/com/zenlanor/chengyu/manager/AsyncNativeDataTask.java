/*
 * Starts unzipping the bundled question data from assets through ZipDataManger, either the level
 * data or the random-question set. loadData and loadRandomData pass the caller's UnZipDataCallBack
 * straight through. loadNativeData checks the saved preferences and unzips only the set that is
 * missing, using a callback that ignores every stage.
 */
package com.zenlanor.chengyu.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.CustomsPassData;
import com.zenlanor.chengyu.callback.UnZipDataCallBack;

import java.util.List;

/**
 * 异步加载本地文件数据
 */
public class AsyncNativeDataTask {

	private Context mContext;
	private ZipDataManger zipDataManger;
	
	
	public AsyncNativeDataTask(Context context) {
		this.mContext = context;
		zipDataManger = new ZipDataManger(context);
	}


	public void loadData(final UnZipDataCallBack unzipCallback) {
		getData(false, unzipCallback);
	}
	
	public void loadRandomData(final UnZipDataCallBack unzipCallback) {
		getData(true, unzipCallback);
	}
	
	/**
	 * isRandom selects the random-question set; an exception caught here is only printed.
	 */
	private void getData(boolean isRandom, final UnZipDataCallBack unzipCallback) {
		
			try {
				if(isRandom){
					zipDataManger.initDataFromAssets(unzipCallback, isRandom);
				}else{
					zipDataManger.initDataFromAssets(unzipCallback, isRandom);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	
	/**
	 * No-op callback used by loadNativeData, so that unzip's progress and result reach no one.
	 */
	private UnZipDataCallBack callBack = new UnZipDataCallBack() {
		
		@Override
		public void onUnzipPostExecute() {
			
		}
		
		@Override
		public void onUnzipFail(Exception ex) {
			
		}
		
		@Override
		public void onStartUnzip() {
			
		}
		
		@Override
		public void onPreExecute() {
			
		}
		
		@Override
		public void onEndUnzip(String path) {
			
		}
	}; 
	
	public void loadNativeData(SharedPreferences mSp) {
		
		List<CustomsPassData> datas = zipDataManger.getSaveUnzipDataFromPreference(mSp);
		List<ChengyuItem> chengyuItems = zipDataManger.getSaveUnzipRandomDataFromPreference(mSp);
		
		try {
			// A null or empty saved list counts as missing; for example, saved levels with no
			// saved random items trigger only the random unzip.
			if(datas == null || datas.size() == 0){
				zipDataManger.initDataFromAssets(callBack, false);
			}
			if(chengyuItems == null || chengyuItems.size() == 0){
				zipDataManger.initDataFromAssets(callBack, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
