/*
 * Result screen after a live program: shows the live score beside the overall score, the next
 * program's start time, and buttons for the ranking and home. Answers saved earlier are posted one
 * at a time through postGradeHandler, each success storing its points, removing the answer from
 * the saved list and posting the next. The score starts at zero and is refreshed after one second,
 * after each posted answer and after registration. onCreate's order matters: postLiveGrade creates
 * mLiveDataManager, which getNextTime uses.
 */
package com.zenlanor.chengyu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.LivePuzzleData;
import com.zenlanor.chengyu.NextProgramData;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.manager.LiveDataManager;
import com.zenlanor.chengyu.manager.RegisterManager;
import com.zenlanor.chengyu.net.AutoLoginTask;
import com.zenlanor.sdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LiveCompleteActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The program id defaults to -1 when this extra is absent.
	 */
	public static final String INTENT_EXTRA_KEY_PROGRAM_ID = "intent_extra_key_program_id";

	private TextView scoreText;
	private TextView timeText;
	private Button toplistBtn;
	private Button homeBtn;
	private Context mContext;
	private int programId;
	private LiveDataManager mLiveDataManager;
	private List<ChengyuItem> mLiveResultList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setActivityBackgroundDrawableResource(R.drawable.main_activity_bg);
		setActivityLayout(R.layout.activity_live_complete);
		initTitleViews();
		initViews();
		// Delayed 1000 ms on the main thread, so programId, read just below, is set before
		// setScore runs.
		handler.sendEmptyMessageDelayed(0, 1000L);
		programId = getIntent().getIntExtra(INTENT_EXTRA_KEY_PROGRAM_ID, -1);
		
		postLiveGrade();
		getNextTime();
		getRegisterTask();
	}
	
	/**
	 * Created on the main thread, so setScore updates views there; the message's contents are
	 * ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setScore();
		}
	};

	/**
	 * Combines the stored score for this program with the local overall score; splitScore takes
	 * them in the reverse order.
	 */
	public void setScore() {
		int score = getAnswerGrade(programId);
		scoreText.setText(splitScore(getLocalAddShowIntegral(), score));
	}
	
	private void getRegisterTask() {
		RegisterManager mRegisterManager = new RegisterManager(this, mSp, application);
		mRegisterManager.register(new RegisterManager.RegisterListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// Registration success shows the title score icon and refreshes the text with the
				// latest stored values.
				showScore(R.drawable.main_title_score);
				setScore();
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFail() {
			}
			
			@Override
			public void onEnd() {
			}
		});
	}

	private void initViews() {
		scoreText = (TextView) findViewById(R.id.activity_livecomplete_text_score);
		timeText = (TextView) findViewById(R.id.activity_livecomplete_text_time);
		toplistBtn = (Button) findViewById(R.id.activity_livecomplete_btn_toplist);
		homeBtn = (Button) findViewById(R.id.activity_livecomplete_btn_gohome);
		toplistBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		timeText.setVisibility(View.VISIBLE);
		// Placeholders until the next-program time and scores arrive: an empty time and two zeros.
		timeText.setText(splitTime(""));
		scoreText.setText(splitScore(0, 0));
	}

	private void initTitleViews() {
		setLeftButtonOnClick(R.drawable.title_back_btn_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		setRightButtonOnClick(R.drawable.main_title_score_btn_selector,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent scoreIntent = new Intent(LiveCompleteActivity.this,
								MyScoreActivity.class);
						new AutoLoginTask().autoLogin(LiveCompleteActivity.this,
								scoreIntent, mSp);
					}
				});
	}

	@Override
	protected void onActivityDestroy() {
	}

	private void getNextTime() {
		LiveDataManager.LiveDataListener mGetNextProgramDataListener = new LiveDataManager.LiveDataListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onRetry() {
			}

			@Override
			public void onFinished(Object data) {
				// Start is in seconds; a positive value is shown as a date, zero or less hides the
				// time line.
				NextProgramData nextProgram = (NextProgramData) data;
				long time = nextProgram.getStart();
				timeText.setVisibility(View.VISIBLE);
				if (time > 0) {
					timeText.setText(splitTime(getDate(nextProgram.getStart())));
				}else {
					timeText.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onFailed(Throwable e, String responseBody) {
				
			}

			@Override
			public void onFailed(String msg) {
			}
		};
		mLiveDataManager.getNextProgramData(programId,
				mGetNextProgramDataListener, false);
	}

	private void postLiveGrade() {
		// Recreated on every call, including the retry path, and the pending list is reloaded from
		// storage each time.
		mLiveDataManager = new LiveDataManager(this, mSp,
				findViewById(R.id.title_top_text));
		mLiveResultList = getSaveNeed2PostLiveAnswerGradeClassData();
		postGradeHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Each message posts one saved answer; the loop stops when the list is empty or a post fails.
	 */
	Handler postGradeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AsyncPostLiveResult();
		}
	};	

	private String splitTime(String time) {
		return String
				.format(getResources().getString(R.string.live_next_time), time);
	}

	/**
	 * The format has two slots, live score first: splitScore(120, 30) fills 30, then 120.
	 */
	private String splitScore(int titleScore, int liveScore) {
		return String.format(getResources().getString(R.string.live_score),
				liveScore, titleScore);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.activity_livecomplete_btn_toplist:
			Intent heroIntent = new Intent(mContext, HeroTopListActivity.class);
			new AutoLoginTask().autoLogin(this, heroIntent, mSp);
			break;
		case R.id.activity_livecomplete_btn_gohome:
			finish();
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String getDate(long seconds) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date(seconds * 1000);
		return dfs.format(d);
	}
	
	/**
	 * Always works on the head of the list, so answers are posted in saved order.
	 */
	private void AsyncPostLiveResult() {

		if (mLiveResultList != null && mLiveResultList.size() > 0) {
			final ChengyuItem item = mLiveResultList.get(0);
			if (item != null) {
				final int id = item.getId();
				final String result = item.getResult();
				if (id != -1 && !Utils.isStringEmpty(result)) {
					LiveDataManager.LiveDataListener mPostLiveListener = new LiveDataManager.LiveDataListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onRetry() {
							postLiveGrade();
						}

						@Override
						public void onFinished(Object data) {
							LivePuzzleData puzzleData = (LivePuzzleData) data;
							if (puzzleData != null) {
								// Stores the points returned for this answer under the program and
								// answer id, which getAnswerGrade later sums into the shown score.
								saveAnswerSubjectStatus(programId, id,
										puzzleData.getIntegral());
							}
							// Removes the item before saving, so storage matches the list, then
							// queues the next post and refreshes the score.
							mLiveResultList.remove(item);
							saveNeed2PostLiveGradeData2Sp(mLiveResultList);
							postGradeHandler.sendEmptyMessage(0);
							setScore();
						}

						@Override
						public void onFailed(Throwable e, String responseBody) {
						}

						@Override
						public void onFailed(String msg) {
						}
					};
					mLiveDataManager.getLiveAnswerData(id, result,
							mPostLiveListener, true);
				} else {
					// An entry with id -1 or an empty result is dropped and saved away, and the
					// loop continues with the next.
					mLiveResultList.remove(item);
					saveNeed2PostLiveGradeData2Sp(mLiveResultList);
					postGradeHandler.sendEmptyMessage(0);
				}
			}
		}

	}
}
