/*
 * Fetches live-quiz data from the server through NetWorkApi, turns the JSON replies into
 * NextProgramData, LivePuzzleData or a list of ChengyuItem, and hands the result to a
 * LiveDataListener. Every request method routes its reply the same way: a reply whose "success"
 * flag is true goes to onFinished. A false or missing flag, a parse exception or a transport
 * failure goes to onFailed and, when isRetry is set, also opens the retry popup anchored on the
 * constructor's view. The three per-call methods take their listener as an argument, while
 * getLiveSubjectsDataFromNet uses the one given to setLiveDataListener. Its subject list is parsed
 * on an AsyncTask, delivered to that listener, then cached in SharedPreferences, where
 * getLiveSubjectsData reads it back.
 */
package com.zenlanor.chengyu.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.LivePuzzleData;
import com.zenlanor.chengyu.NextProgramData;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.activity.LiveCompleteActivity;
import com.zenlanor.chengyu.net.NetWorkApi;
import com.zenlanor.chengyu.net.ParamUtils;
import com.zenlanor.sdk.log.CyouLog;
import com.zenlanor.sdk.network.synchttp.JsonHttpResponseHandler;
import com.zenlanor.sdk.preference.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps at most one retry popup on screen at a time; the popup field is shared by all request
 * methods.
 */
public class LiveDataManager {
	/**
	 * Used only to inflate the retry popup's layout.
	 */
	private Context mContext;
	/**
	 * Supplies the request headers through ParamUtils and stores the cached subject list.
	 */
	private SharedPreferences mSp;
	private static final String PREF_LIVE_SUBJECTS_DATA_KEY = "live_subjects_data_key";
	/**
	 * Read only by getLiveSubjectsDataFromNet and its AsyncTask, and read when each callback runs
	 * rather than when the request starts; while it is null, those results and failures reach no
	 * one.
	 */
	private LiveDataListener mLiveDataListener;
	/**
	 * Anchor for showAtLocation; only the three-argument constructor sets it.
	 */
	private View view;
	private PopupWindow mPopupWindow;

	/**
	 * onFinished receives a NextProgramData, a LivePuzzleData or a List of ChengyuItem depending
	 * on the request, and any of these may be null. The String-only onFailed carries the server's
	 * message or raw reply; the Throwable form carries transport and parse errors.
	 */
	public interface LiveDataListener {
		void onStart();

		void onFailed(String strData);

		void onFailed(Throwable e, String strData);

		void onFinished(Object data);

		void onRetry();
	}

	public LiveDataManager(Context c, SharedPreferences sp, View view) {
		this.mContext = c;
		this.mSp = sp;
		this.view = view;
	}

	/**
	 * Leaves the popup anchor unset; only the other constructor supplies one.
	 */
	public LiveDataManager(Context c, SharedPreferences sp) {
		this.mContext = c;
		this.mSp = sp;
	}

	/**
	 * Builds a new popup on each failure, closing the one shown before, and stores it in
	 * mPopupWindow. Retry dismisses it and then calls listener.onRetry; cancel only dismisses it. A
	 * null listener still gets a popup, but retry then does nothing beyond closing it.
	 */
	private void showWindow(final LiveDataListener listener) {
		// Closing the previous popup first keeps repeated failures from stacking windows.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.answer_main_no_internet_window, null);
		ImageButton resubmit = (ImageButton) v.findViewById(R.id.answer_no_internet_resubmit);
		resubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler reads the field when clicked, so it closes whichever popup is
				// current at that moment.
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
				if (listener != null) {
					listener.onRetry();
				}
			}
		});
		ImageButton cancle = (ImageButton) v.findViewById(R.id.answer_no_internet_cancel);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			}
		});
		// Created only after both buttons are wired, then stored so the next failure and the click
		// handlers can reach it.
		mPopupWindow = new PopupWindow(v);
        mPopupWindow.setOutsideTouchable(true);
        // A focusable popup together with outside touch lets a tap outside the window dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	//获取下一场次数据 
	public void getNextProgramData(int programId,final LiveDataListener listener, final boolean isRetry) {
		// Headers come from mSp and the body from programId. Every failure branch below calls
		// onFailed exactly once, then shows the popup only if isRetry is true.
		NetWorkApi api = new NetWorkApi();
		api.requestNextProgramData(ParamUtils.getRequestHeaders(mSp), ParamUtils.getNextProgramParams(programId),
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(Throwable e,JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						// Logged under this class, unlike the later methods.
						CyouLog.e(LiveDataManager.class, errorResponse == null ? "null" : errorResponse.toString());
						if (listener != null) {
							// String concatenation turns a null errorResponse into
							// "getNextProgramData:null".
							listener.onFailed(e,"getNextProgramData:" + (errorResponse == null ? null : errorResponse.toString()));
						}
						if (isRetry) {
							showWindow(listener);
						}
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						CyouLog.e(LiveDataManager.class,
								"getNextProgramData:" + (response == null ? "null" : response.toString()));
						// A null reply or one without "success" skips the try and goes to the else
						// branch, which reports the whole reply text, or the word "null".
						if (response != null && response.has("success")) {
							try {
								boolean isSuccess = response.getBoolean("success");
								if (isSuccess) {
									// getJSONObject throws when "data" is missing or not an
									// object, so that case lands in the catch below.
									JSONObject data = response.getJSONObject("data");
									NextProgramData nextProgramData = null;
									// Each field is optional; an absent key leaves
									// NextProgramData's default value in place.
									if (data != null) {
										nextProgramData = new NextProgramData();
										if (data.has("id")) {
											nextProgramData.setId(data.getInt("id"));
										}
										if (data.has("start")) {
											nextProgramData.setStart(data.getLong("start"));
										}
										if (data.has("end")) {
											nextProgramData.setEnd(data.getLong("end"));
										}
										if (data.has("episode")) {
											nextProgramData.setEpisode(data.getString("episode"));
										}
									}
									// onFinished runs inside the try, so an exception thrown by
									// the listener is caught below and followed by an onFailed
									// call.
									if (listener != null) {
										listener.onFinished(nextProgramData);
									}
								} else {
									CyouLog.e(LiveDataManager.class, "getNextProgramData error msg : " + response.optString("message"));
									if (listener != null) {
										// A reply without "message" reaches the listener as
										// onFailed(null).
										listener.onFailed(response.has("message") ? response.getString("message") : null);
									}
									if (isRetry) {
										showWindow(listener);
									}
								}
							} catch (Exception e) {
								if (listener != null) {
									listener.onFailed(e,response == null ? "null" : response.toString());
								}
								if (isRetry) {
									showWindow(listener);
								}
								e.printStackTrace();
							}
						} else {
							if (listener != null) {
								listener.onFailed(response == null ? "null" : response.toString());
							}
							if (isRetry) {
								showWindow(listener);
							}
						}
					}

					@Override
					protected void handleFailureMessage(Throwable e, String responseBody) {
						super.handleFailureMessage(e, responseBody);
						if (listener != null) {
							listener.onFailed(e, responseBody);
						}
						if (isRetry) {
							showWindow(listener);
						}
						CyouLog.e(LiveDataManager.class,"getNextProgramData:"+(responseBody == null ? "null" : responseBody));
					}

				});
	}
	// 获取答案验证结果数据
	public void getLiveAnswerData(int puzzleId, String answer,	final LiveDataListener listener, final boolean isRetry) {
		// Posts puzzleId and answer; a successful reply's "data" is parsed by parseJson2LiveData.
		// Failures are routed exactly as in getNextProgramData.
		NetWorkApi api = new NetWorkApi();
		api.requestPostNetLiveAnswerData(ParamUtils.getRequestHeaders(mSp),
				ParamUtils.getPostNetLiveAnswerParams(puzzleId, answer),
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(Throwable e,JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						CyouLog.e(LiveCompleteActivity.class, errorResponse == null ? "null" : errorResponse.toString());
						if (listener != null) {
							listener.onFailed(e,"getLiveAnswerData:" + (errorResponse == null ? null : errorResponse.toString()));
						}
						if (isRetry) {
							showWindow(listener);
						}
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						CyouLog.e(LiveCompleteActivity.class,"getLiveAnswerData:" + (response == null ? "null" : response.toString()));
						if (response != null && response.has("success")) {
							try {
								boolean isSuccess = response.getBoolean("success");
								if (isSuccess) {
									JSONObject data = response.getJSONObject("data");
									// A JSONException from a wrongly typed field propagates here
									// and is handled by the catch below.
									LivePuzzleData livePuzzleData = parseJson2LiveData(data);
									if (listener != null) {
										listener.onFinished(livePuzzleData);
									}
								} else {
									CyouLog.e(LiveDataManager.class, "getLiveAnswerData error msg : " + response.optString("message"));
									if (listener != null) {
										listener.onFailed(response.has("message") ? response.getString("message") : null);
									}
									if (isRetry) {
										showWindow(listener);
									}
								}
							} catch (Exception e) {
								if (listener != null) {
									listener.onFailed(e,response == null ? "null" : response.toString());
								}
								if (isRetry) {
									showWindow(listener);
								}
								e.printStackTrace();
							}
						} else {
							if (listener != null) {
								listener.onFailed(response == null ? "null" : response.toString());
							}
							if (isRetry) {
								showWindow(listener);
							}
						}

					}

					@Override
					protected void handleFailureMessage(Throwable e, String responseBody) {
						super.handleFailureMessage(e, responseBody);
						if (listener != null) {
							listener.onFailed(e, responseBody);
						}
						if (isRetry) {
							showWindow(listener);
						}
						CyouLog.e(LiveCompleteActivity.class, "getLiveAnswerData:" + (responseBody == null ? "null" : responseBody));
					}

				});
	}

	// 获取当前谜语数据
	public void getLivePuzzleData(int programId, int puzzleId,final LiveDataListener listener, final boolean isRetry) {
		// Reads the current puzzle for programId and puzzleId, parsing and routing the reply as
		// getLiveAnswerData does.
		NetWorkApi api = new NetWorkApi();
		api.requestGetNetLivePuzzleData(ParamUtils.getRequestHeaders(mSp), ParamUtils.getNetLivePuzzleParams(programId, puzzleId),
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(Throwable e,JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						if (listener != null) {
							// Unlike the other two methods, this passes the error text without a
							// prefix and passes a real null when errorResponse is null.
							listener.onFailed(e, errorResponse == null ? null : errorResponse.toString());
						}
						if (isRetry) {
							showWindow(listener);
						}
						CyouLog.e(LiveCompleteActivity.class, "getLivePuzzleData:" + (errorResponse == null ? "null" : errorResponse.toString()));
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						CyouLog.e(LiveCompleteActivity.class, response == null ? "null" : response.toString());
						if (response != null && response.has("success")) {
							try {
								boolean isSuccess = response.getBoolean("success");
								if (isSuccess) {
									JSONObject data = response.getJSONObject("data");
									LivePuzzleData livePuzzleData = parseJson2LiveData(data);
									if (listener != null) {
										listener.onFinished(livePuzzleData);
									}
								} else {
									if (listener != null) {
										listener.onFailed(response.has("message") ? response.getString("message") : null);
									}
									if (isRetry) {
										showWindow(listener);
									}
									CyouLog.e(LiveCompleteActivity.class, "getLivePuzzleData error msg : "	+ response.optString("message"));
								}
							} catch (Exception e) {
								if (listener != null) {
									listener.onFailed(e,response == null ? "null" : response.toString());
								}
								if (isRetry) {
									showWindow(listener);
								}
								e.printStackTrace();
							}
						} else {
							if (listener != null) {
								listener.onFailed(response == null ? "null" : response.toString());
							}
							if (isRetry) {
								showWindow(listener);
							}
						}
					}

					@Override
					protected void handleFailureMessage(Throwable e, String responseBody) {
						super.handleFailureMessage(e, responseBody);
						if (listener != null) {
							listener.onFailed(e, responseBody);
						}
						if (isRetry) {
							showWindow(listener);
						}
						CyouLog.e(LiveCompleteActivity.class, "getLivePuzzleData:" + (responseBody == null ? "null" : responseBody));
					}

				});
	}

	/**
	 * Copies each key present in data into a new LivePuzzleData and leaves the others at their
	 * defaults. A null data yields null, which callers hand straight to onFinished. A value of the
	 * wrong type throws, and the exception goes to the caller's catch.
	 */
	private LivePuzzleData parseJson2LiveData(JSONObject data) throws Exception {
		LivePuzzleData livePuzzleData = null;
		if (data != null) {
			livePuzzleData = new LivePuzzleData();
			if (data.has("program_sec_start")) {
				livePuzzleData.setProgramSecStart(data.getInt("program_sec_start"));
			}
			if (data.has("puzzle_sec_end")) {
				livePuzzleData.setPuzzleSecEnd(data.getInt("puzzle_sec_end"));
			}
			if (data.has("episode")) {
				livePuzzleData.setEpisode(data.getString("episode"));
			}
			if (data.has("puzzle_id")) {
				livePuzzleData.setPuzzleId(data.getInt("puzzle_id"));
			} else {
				// A reply without "puzzle_id", such as {"episode":"3"}, gives a puzzleId of -1
				// rather than the default.
				livePuzzleData.setPuzzleId(-1);
			}
			if (data.has("program_sec_end")) {
				livePuzzleData.setProgramSecEnd(data.getInt("program_sec_end"));
			}
			if (data.has("puzzle_answer")) {
				livePuzzleData.setPuzzleAnswer(data.getString("puzzle_answer"));
			}
			
			if (data.has("puzzle_image")) {
				livePuzzleData.setPuzzleImage(data.getString("puzzle_image"));
			}
			if (data.has("program_id")) {
				livePuzzleData.setProgramId(data.getInt("program_id"));
			}
			if (data.has("puzzle_sec_start")) {
				livePuzzleData.setPuzzleSecStart(data.getInt("puzzle_sec_start"));
			}
			if (data.has("next_program_start")) {
				livePuzzleData.setNextProgramStart(data.getInt("next_program_start"));
			}
			if (data.has("integral")) {
				livePuzzleData.setIntegral(data.getInt("integral"));
			}
		} else {
			CyouLog.e(LiveCompleteActivity.class, "data is null");
		}
		return livePuzzleData;
	}

	public void getLiveSubjectsDataFromNet(final boolean isRetry) {
		NetWorkApi api = new NetWorkApi();
		// The request carries no parameters; results go to mLiveDataListener rather than to an
		// argument.
		api.requestGetNetLiveProgramData(ParamUtils.getRequestHeaders(mSp), null, new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				if (mLiveDataListener != null) {
					mLiveDataListener.onFailed(e,errorResponse == null ? null : errorResponse.toString());
				}
				if (isRetry) {
					showWindow(mLiveDataListener);
				}
				CyouLog.e(LiveCompleteActivity.class, errorResponse == null ? "null" : errorResponse.toString());
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				CyouLog.e(LiveCompleteActivity.class,"getDataFromNet3============\n"	+ (response == null ? "null" : response.toString()));
				// A null reply ends here with no listener call and no popup.
				if (response != null) {
					if (response.has("success")) {
						try {
							boolean isSuccess = response.getBoolean("success");
							if (isSuccess) {
								// A successful reply without "data" also ends with no listener
								// call.
								if (response.has("data")) {
									// Parsing and saving move to an AsyncTask. Its onPostExecute
									// runs on the main thread, which is where the listener gets
									// the list.
									new AysncParserLiveDataAndSave(response.getJSONObject("data")).execute();
								}
							} else {
								if (mLiveDataListener != null) {
									mLiveDataListener.onFailed(response.has("message") ? response.getString("message") : null);
								}
								if (isRetry) {
									showWindow(mLiveDataListener);
								}
								if (response.has("message")) {
									response.getString("message");
								}
							}
						} catch (JSONException e) {
							if (mLiveDataListener != null) {
								mLiveDataListener.onFailed(e, response == null ? "null" : response.toString());
							}
							if (isRetry) {
								showWindow(mLiveDataListener);
							}
							e.printStackTrace();
						}
					} else {
						if (mLiveDataListener != null) {
							mLiveDataListener.onFailed(response == null ? "null" : response.toString());
						}
						if (isRetry) {
							showWindow(mLiveDataListener);
						}
					}
				}
				

			}

			@Override
			protected void handleFailureMessage(Throwable e, String responseBody) {
				super.handleFailureMessage(e, responseBody);
				if (mLiveDataListener != null) {
					mLiveDataListener.onFailed(e, responseBody);
				}
				if (isRetry) {
					showWindow(mLiveDataListener);
				}
				CyouLog.e(LiveCompleteActivity.class, responseBody == null ? "null" : responseBody);

			}

		});
	}

	/**
	 * An inner, non-static class, so it reaches the manager's listener field and its parse and
	 * save methods.
	 */
	class AysncParserLiveDataAndSave extends
			AsyncTask<Void, Void, List<ChengyuItem>> {
		private JSONObject response;

		AysncParserLiveDataAndSave(JSONObject response) {
			this.response = response;
		}

		@Override
		protected List<ChengyuItem> doInBackground(Void... params) {
			List<ChengyuItem> chengyuItems = null;
			try {
				// A JSONException is swallowed, so a malformed reply reaches the listener as a
				// null list.
				chengyuItems = parserLiveSubjectsData(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return chengyuItems;
		}

		@Override
		protected void onPostExecute(List<ChengyuItem> result) {
			super.onPostExecute(result);
			// The listener gets the result before it is saved, and it gets it even when the result
			// is null.
			if (mLiveDataListener != null) {
				mLiveDataListener.onFinished(result);
			}
			// Only a non-null list is cached, so a failed parse keeps the previous cache.
			if (result != null) {
				if (saveLiveSubjectsData(result)) {
					CyouLog.e(LiveCompleteActivity.class,"----------save success--------------");
				} else {
					CyouLog.e(LiveCompleteActivity.class,"----------save fail--------------");
				}
			}
		}

	}

	/**
	 * Copies the top-level id, episode, start and end onto every puzzle item. Example:
	 * {"id":7,"episode":"E","puzzle":[{"id":1,"answer":"X"},{"id":2}]} yields two items, both with
	 * puzzleId 7 and episode "E"; the first has result and name "X", the second neither. A null
	 * data or a missing "puzzle" key returns null, while an empty array returns an empty list.
	 */
	private List<ChengyuItem> parserLiveSubjectsData(JSONObject data) throws JSONException {
		if (data != null) {
			int puzzleId = 0;
			String episode = null;
			long start = 0;
			long end = 0;
			if (data.has("id")) {
				puzzleId = data.getInt("id");
			}
			if (data.has("episode")) {
				episode = data.getString("episode");
			}
			if (data.has("start")) {
				start = data.getLong("start");
			}
			if (data.has("end")) {
				end = data.getLong("end");
			}
			if (data.has("puzzle")) {
				List<ChengyuItem> items = new ArrayList<ChengyuItem>();
				// Throws JSONException when "puzzle" is not an array, which ends the whole parse.
				JSONArray jsonArray = data.getJSONArray("puzzle");
				if (jsonArray != null) {
					for (int index = 0; index < jsonArray.length(); index++) {
						JSONObject jsonObject = jsonArray.getJSONObject(index);
						if (jsonObject != null) {
							ChengyuItem item = new ChengyuItem();
							if (jsonObject.has("id")) {
								item.setId(jsonObject.getInt("id"));
							}
							if (jsonObject.has("answer")) {
								// The same answer text fills both the result and the name.
								item.setResult(jsonObject.getString("answer"));
								item.setName(jsonObject.getString("answer"));
							}
							if (jsonObject.has("image")) {
								item.setPhotoUrl(jsonObject.getString("image"));
							}
							if (jsonObject.has("start")) {
								item.setSubjectStart(jsonObject.getLong("start"));
							}
							if (jsonObject.has("end")) {
								item.setSubjectEnd(jsonObject.getLong("end"));
							}
							// 创建谜题标识(puzzle)
							item.setPuzzleId(puzzleId);
							// 创建谜题所属期数
							item.setPuzzleEpisode(episode);
							// 创建谜题起始时间戳
							item.setPuzzleStart(start);
							// 创建谜题结束时间戳
							item.setPuzzleEnd(end);
							items.add(item);
						}
					}
					return items;
				}
				return items;
			}
		}
		return null;
	}

	public void setLiveDataListener(LiveDataListener liveDataListener) {
		// Must be set before getLiveSubjectsDataFromNet; replacing it while a request is pending
		// sends that request's result to the new listener.
		this.mLiveDataListener = liveDataListener;
	}

	/**
	 * Returns true only when the list differed from the stored copy and PreferenceUtils.putObject
	 * succeeded. An equal list returns false, so the caller's "save fail" log also follows
	 * unchanged data.
	 */
	private boolean saveLiveSubjectsData(List<ChengyuItem> items) {
		if (items != null) {
			if (!PreferenceUtils.isObjectEqual(mSp, PREF_LIVE_SUBJECTS_DATA_KEY, items)) {
				return PreferenceUtils.putObject(mSp, PREF_LIVE_SUBJECTS_DATA_KEY, items);
			} else {
				CyouLog.e(LiveCompleteActivity.class,"----------saved--------------");
			}
		}
		return false;
	}

	/**
	 * Returns the list last cached by saveLiveSubjectsData, or null if nothing is stored under the
	 * key; the unchecked cast assumes only that list is ever written there.
	 */
	@SuppressWarnings("unchecked")
	public List<ChengyuItem> getLiveSubjectsData() {
		Object object = PreferenceUtils.getObject(mSp, PREF_LIVE_SUBJECTS_DATA_KEY, null);
		if (object != null) {
			return (List<ChengyuItem>) object;
		}
		return null;
	}
}
