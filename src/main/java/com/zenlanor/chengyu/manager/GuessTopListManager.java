/*
 * Fetches the question bank from the server, parses it on a background thread and keeps the latest
 * chengyu list in SharedPreferences. getDataFromNet reports the network outcome to a
 * GetDataListener and starts ParserGalleryData. ParserGalleryData parses the response, hands the
 * items from a successful response to a GuessTopListListener and finally delivers them to
 * onGetDataPostExecute. saveData and getGuessDataFromDisk write and read that list under a single
 * preference key. Both listeners are optional, and each must be set before getDataFromNet for its
 * callbacks to fire.
 */
package com.zenlanor.chengyu.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.GuessNetCustomPass;
import com.zenlanor.chengyu.activity.GuessTopListActivity;
import com.zenlanor.chengyu.net.JsonParser;
import com.zenlanor.chengyu.net.NetWorkApi;
import com.zenlanor.chengyu.net.ParamUtils;
import com.zenlanor.sdk.log.CyouLog;
import com.zenlanor.sdk.network.synchttp.JsonHttpResponseHandler;
import com.zenlanor.sdk.preference.PreferenceUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理类
 * 其中包括的业务:
 * 	 1.从网络加载数据
 * 	 2.网络加载的数据是否需要保存在磁盘上
 *   3.如果网络数据加载失败,找询问是否需要从磁盘上加载
 */
public class GuessTopListManager {

	/**
	 * Preference key under which saveData stores the list and getGuessDataFromDisk reads it back.
	 */
	public static final String PREF_GUESS_TOPLIST_DATA_KEY = "pref_guess_toplist_data_key";
	
	private Context mContext;
	private SharedPreferences mSp;
	private GuessTopListListener mGuessTopListListener = null;
	private GetDataListener mGetDataListener = null; 
	
	public GuessTopListManager(Context context, SharedPreferences sp) {
		this.mContext = context;
		this.mSp = sp;
	}
	
	/**
	 * Called from doInBackground, and so off the main thread, with the items from a successful
	 * response.
	 */
	public static interface GuessTopListListener {
		public void asyncToSaveData(List<ChengyuItem> chengyuItems);
	}
	
	public static interface GetDataListener {
		public void onNetFail();
		public void onNetSuccess();
		public void onGetDataPostExecute(List<ChengyuItem> chengyuItems);
	}
	
	public void setTopListListener(GuessTopListListener guessTopListListener) {
		this.mGuessTopListListener = guessTopListListener;
	}
	
	public void setGetDataListener(GetDataListener getDataLisener) {
		this.mGetDataListener = getDataLisener;
	}
	
	/**
	 * 从网路上获取数据
	 */
	public void getDataFromNet() {
	
		NetWorkApi api = new NetWorkApi();
		api.requestQuestionBankData(ParamUtils.getRequestHeaders(mSp), ParamUtils.getQuestionBankParams(),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, JSONObject errorResponse) {
						super.onFailure(error, errorResponse);
						CyouLog.e(GuessTopListActivity.class, (errorResponse == null) ? "null" : errorResponse.toString());
						if(mGetDataListener != null) {
							mGetDataListener.onNetFail();
						}
					};

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						CyouLog.e(GuessTopListActivity.class, "statusCode=" + statusCode + " response=" + ((response == null) ? null : response.toString()));
						//处理从网络上获取到的数据
						new ParserGalleryData(response).execute();
						// This is called right after parsing is started, so it reports only that
						// the request succeeded, not that the data parsed.
						if(mGetDataListener != null) {
							mGetDataListener.onNetSuccess();
						}
					};

					@Override
					protected void handleFailureMessage(Throwable e,
							String responseBody) {
								CyouLog.e(GuessTopListManager.class, "exception=" + e.getMessage());
								super.handleFailureMessage(e, responseBody);
								if(mGetDataListener != null) {
									mGetDataListener.onNetFail();
								}
							}
				});
		CyouLog.e(GuessTopListActivity.class, "------------------");
		
	}
	
	/**
	 * Turns one response into a list of items off the main thread; the list is null when parsing
	 * throws or when the response does not report success.
	 */
	class ParserGalleryData extends AsyncTask<Void, Void, List<ChengyuItem>> {

		private JSONObject response;
		
		ParserGalleryData(JSONObject jsonObject){
			this.response = jsonObject;
		}
		
		@Override
		protected List<ChengyuItem> doInBackground(Void... params) {
		    GuessNetCustomPass data;
		    List<ChengyuItem> chengyuItems = null;
			try {
				data = JsonParser.parserGuessNetCustomPass(response);
				if (data.isSuccess()) {
					chengyuItems = data.getChengyuItems();
					//一定要确保这些问题能够加载到
					if(mGuessTopListListener != null) {
						// Saving happens inside doInBackground, before onPostExecute, so the
						// listener's work runs on the background thread and finishes before the UI
						// receives the list.
						mGuessTopListListener.asyncToSaveData(chengyuItems);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    return chengyuItems;
		}
		
		@Override
		protected void onPostExecute(List<ChengyuItem> chengyuItems) {
			super.onPostExecute(chengyuItems);
			if(mGetDataListener != null) {
				mGetDataListener.onGetDataPostExecute(chengyuItems);
			}
		}
		
	}
	
	/**
	 * 询问是否已经保存了最新的数据
	 * @param List<ChengyuItem> chengyuItems 最新的数据集
	 * @return
	 * 如果发现最新的数据和以前的数据是相同的,那么直接返回
	 * 否则就将新的数据保存到磁盘上.并且返回保存成功与否的标识
	 */
	public boolean saveData(List<ChengyuItem> chengyuItems) {
		// Returns true only when the list is non-null, differs from the stored one and is written
		// successfully; an unchanged list returns false, the same as a failed write.
		if(chengyuItems != null) {
			//判断数据是否已经存在
			if(!PreferenceUtils.isObjectEqual(mSp, PREF_GUESS_TOPLIST_DATA_KEY, chengyuItems)) {
				//将其保存在磁盘上
				if(PreferenceUtils.putObject(mSp, PREF_GUESS_TOPLIST_DATA_KEY, chengyuItems)) {
					//保存数据成功
					CyouLog.e(GuessTopListActivity.class, "save guess top list data success");
					return true;
				} else {
					CyouLog.e(GuessTopListActivity.class, "save guess top list data fail");
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * 从磁盘上获取数据
	 * 如果存在最新的数据集则返回
	 * 否则返回null
	 */
	public List<ChengyuItem> getGuessDataFromDisk() {
		Object object = PreferenceUtils.getObject(mSp, PREF_GUESS_TOPLIST_DATA_KEY, null);
		if(object != null) {
			// Unchecked cast: whatever object is stored under the key is taken to be the list
			// written by saveData.
			List<ChengyuItem> items = (List<ChengyuItem>) object;
			return items;
		}
		return null;
	}
	
	
}
