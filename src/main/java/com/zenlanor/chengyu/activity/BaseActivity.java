/*
 * Gives every game screen one shared layout, a title bar over a container, into which subclasses
 * inflate their own layout and set title buttons. Scores come from three places: a local score in
 * the default preferences, and online and live scores read from the application. The total on the
 * right title button adds all three. Per-programme live answers and queued failed live posts are
 * stored as serialized lists in the same preferences. Every screen registers for the exit
 * broadcast in onCreate and drops it in onDestroy, and subclasses get their own teardown through
 * onActivityDestroy.
 */
package com.zenlanor.chengyu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.chengyu.AnswerSubject;
import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.views.LoadingDialog;
import com.zenlanor.sdk.image.AsyncImageLoader;
import com.zenlanor.sdk.preference.PreferenceUtils;
import com.zenlanor.statistics.CYAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the game's screens: the title bar over a content container, the loading dialog, the
 * score keeping in preferences, the exit broadcast and the statistics agent's resume and pause.
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Each screen still alive when this action is broadcast finishes itself, which lets one
	 * broadcast close them all.
	 */
	public static final String EXIT_ACTION = "com.zenlanor.chengyu.exit.broadcast";
	private static final String LOCAL_INTEGRAL_KEY = "local_show_integral";
	/**
	 * The programme id is appended, so each programme keeps its own list, for example the key for
	 * programme 12 ends in 12.
	 */
	private static final String ANSWER_SUBJECT_KEY = "live_answer_subject_";
	private static final String NEED_POST_LIVE_GRADE_KEY = "need_to_post_live_grade_class_save_key";

	protected SharedPreferences mSp;
	protected ChengyuApp application;

	private View mRootView;
	private FrameLayout mContainer;
	private Button mLeftButton, mLeftButton2, mRightButton;
	private TextView mTopText;
	private LoadingDialog mLoadingDialog;

	/**
	 * Made when the object is built, so the same receiver instance is registered and later
	 * unregistered.
	 */
	private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences and the application are set before anything else, because every score helper
		// reads them.
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		application = (ChengyuApp) getApplication();
		// With no parent given, the root keeps only its own size rules until setContentView
		// attaches it.
		mRootView = LayoutInflater.from(this).inflate(R.layout.base_activity_main, null);
		setContentView(mRootView);
		mContainer = (FrameLayout) mRootView.findViewById(R.id.main_container);
		mLeftButton = (Button) mRootView.findViewById(R.id.title_left_brn);
		mLeftButton2 = (Button) mRootView.findViewById(R.id.title_left_brn2);
		mRightButton = (Button) mRootView.findViewById(R.id.title_right_brn);
		mTopText = (TextView) mRootView.findViewById(R.id.title_top_text);
		// Not exported, so only broadcasts sent from inside this app reach the receiver.
		registerReceiver(mExitReceiver, new IntentFilter(EXIT_ACTION), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CYAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CYAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The receiver and dialog are released before the subclass hook and super, so they are
		// gone even if the hook fails.
		unregisterReceiver(mExitReceiver);
		// Dismissing here stops an open loading dialog from outliving the screen's window.
		setLoadingDialogVisibility(false);
		onActivityDestroy();
		super.onDestroy();
	}

	/**
	 * Each subclass must supply this, even if empty, for its own cleanup during onDestroy.
	 */
	protected abstract void onActivityDestroy();

	/**
	 * Returns a plain View, as the screens' code expects (a generic result makes
	 * PopupWindow.showAtLocation(findViewById(...), ...) ambiguous).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	protected void setActivityBackgroundDrawableResource(int resId) {
		mRootView.setBackgroundResource(resId);
	}

	/**
	 * Replaces what the container holds with the layout.
	 */
	protected void setActivityLayout(int layoutResId) {
		// Old content is removed first, so a second call replaces the layout instead of stacking
		// it under the first.
		mContainer.removeAllViews();
		// Passing true attaches the inflated views straight to the container.
		LayoutInflater.from(this).inflate(layoutResId, mContainer, true);
	}

	protected void setMainMargin(int left, int top, int right, int bottom) {
		// The cast needs the container's parent to give it margin layout params, or it throws
		// ClassCastException.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContainer.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		mContainer.setLayoutParams(params);
	}

	protected void setLeftButtonOnClick(int drawableResId, View.OnClickListener listener) {
		setTitleButton(mLeftButton, drawableResId, listener);
	}

	protected void setLeftButtonOnClick2(int drawableResId, View.OnClickListener listener) {
		setTitleButton(mLeftButton2, drawableResId, listener);
	}

	protected void setRightButtonOnClick(int drawableResId, View.OnClickListener listener) {
		setTitleButton(mRightButton, drawableResId, listener);
	}

	/**
	 * Each call also makes the button visible, so a button stays hidden until a screen sets it.
	 */
	private void setTitleButton(Button button, int drawableResId, View.OnClickListener listener) {
		button.setBackgroundResource(drawableResId);
		button.setText(titleWord(drawableResId));
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * The word a title button shows over its drawable, which is a plain placeholder.
	 */
	private static String titleWord(int drawableResId) {
		// The drawable id chooses the word, and any drawable not listed here gets the score word.
		switch (drawableResId) {
		case R.drawable.title_back_btn_selector:
			return "返回";
		case R.drawable.answer_main_restart_btn_selector:
			return "重来";
		case R.drawable.main_title_hero_list_btn_selector:
			return "英雄榜";
		default:
			return "积分";
		}
	}

	protected void setTopTextText(String text) {
		mTopText.setText(text);
	}

	protected void setTopTextVisibilty(boolean visible) {
		mTopText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the total score on the title's right button over the drawable.
	 */
	protected void showScore(int drawableResId) {
		mRightButton.setBackgroundResource(drawableResId);
		// The number is read only when this is called, so the button must be shown again to
		// reflect a later score change.
		mRightButton.setText(String.valueOf(getLocalAddShowIntegral()));
		mRightButton.setVisibility(View.VISIBLE);
	}

	protected void setLoadingDialogVisibility(boolean visible) {
		if (visible) {
			// No dialog is shown over a screen that is already finishing.
			if (isFinishing()) {
				return;
			}
			// Made once and reused on every later show.
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingDialog(this);
			}
			// The isShowing check keeps repeated calls from showing the dialog twice.
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		} else if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected void setTextString(TextView view, String text) {
		// A null view or text is ignored and the view keeps its old text.
		if (view != null && text != null) {
			view.setText(text);
		}
	}

	protected void setImagePic(ImageView view, String url) {
		AsyncImageLoader.setViewImage(view, url);
	}

	/**
	 * The score of the local game, kept on this device.
	 */
	protected int getLocalSaveIntegral() {
		// A device that never scored locally reads 0.
		return mSp.getInt(LOCAL_INTEGRAL_KEY, 0);
	}

	/**
	 * Adds delta (negative when an answer is bought) to the local score.
	 */
	protected boolean saveLocalShowIntegral(int delta) {
		// Reads the current value and writes the sum back with commit, which returns whether the
		// write succeeded. For example, a stored 40 with a delta of -10 leaves 30.
		return mSp.edit().putInt(LOCAL_INTEGRAL_KEY, getLocalSaveIntegral() + delta).commit();
	}

	protected int getOnlineIntegral() {
		return application.getOnlineIntegral();
	}

	protected int getLiveIntegral() {
		return application.getLiveIntegral();
	}

	/**
	 * The total shown to the player: local, online and live scores together.
	 */
	protected int getLocalAddShowIntegral() {
		// For example, local 30, online 120 and live 15 show as 165.
		return getLocalSaveIntegral() + getOnlineIntegral() + getLiveIntegral();
	}

	/**
	 * Records the integral won on a live subject of the programme; a subject is kept once.
	 */
	protected boolean saveAnswerSubjectStatus(int programId, int subjectId, int integral) {
		// A missing list starts empty, so the first answer of a programme creates its stored list.
		List<AnswerSubject> list = getSaveAnswerGradeClassData(programId);
		if (list == null) {
			list = new ArrayList<AnswerSubject>();
		}
		for (AnswerSubject subject : list) {
			// A subject already recorded has its grade overwritten rather than added twice, so the
			// sum in getAnswerGrade counts each subject once.
			if (subject.pos == subjectId) {
				subject.grade = integral;
				// The whole list is written back under the programme's key.
				return PreferenceUtils.putObject(mSp, ANSWER_SUBJECT_KEY + programId, list);
			}
		}
		list.add(new AnswerSubject(subjectId, integral));
		return PreferenceUtils.putObject(mSp, ANSWER_SUBJECT_KEY + programId, list);
	}

	@SuppressWarnings("unchecked")
	protected List<AnswerSubject> getSaveAnswerGradeClassData(int programId) {
		// Null when this programme has nothing stored yet.
		return (List<AnswerSubject>) PreferenceUtils.getObject(mSp, ANSWER_SUBJECT_KEY + programId, null);
	}

	/**
	 * The programme's live score: the sum of its answered subjects.
	 */
	protected int getAnswerGrade(int programId) {
		// Adds the grades of the stored subjects; for example, subjects worth 5 and 8 give 13, and
		// a programme with nothing stored gives 0.
		int grade = 0;
		List<AnswerSubject> list = getSaveAnswerGradeClassData(programId);
		if (list != null) {
			for (AnswerSubject subject : list) {
				grade += subject.grade;
			}
		}
		return grade;
	}

	/**
	 * Queues a live answer whose post failed, for LiveCompleteActivity to send again.
	 */
	protected boolean addNeedPostLiveGradeClass2Sp(ChengyuItem item) {
		List<ChengyuItem> list = getSaveNeed2PostLiveAnswerGradeClassData();
		if (list == null) {
			list = new ArrayList<ChengyuItem>();
		}
		// Items are appended without any check, so the same item queued twice is stored twice.
		list.add(item);
		return saveNeed2PostLiveGradeData2Sp(list);
	}

	@SuppressWarnings("unchecked")
	protected List<ChengyuItem> getSaveNeed2PostLiveAnswerGradeClassData() {
		return (List<ChengyuItem>) PreferenceUtils.getObject(mSp, NEED_POST_LIVE_GRADE_KEY, null);
	}

	protected boolean saveNeed2PostLiveGradeData2Sp(List<ChengyuItem> list) {
		// A null list is stored as an empty one, so a later read returns an empty list rather than
		// null.
		return PreferenceUtils.putObject(mSp, NEED_POST_LIVE_GRADE_KEY, list != null ? list : new ArrayList<ChengyuItem>());
	}
}
