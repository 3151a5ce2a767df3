/*
 * Home screen with four entry buttons and two title buttons. Each click is logged to three
 * analytics agents before it navigates. On every resume, LiveDataManager fetches the live question
 * list, and mLiveDataListener uses it to colour the live button and label it with the start time.
 * Tapping the live button calls getPuzzleInfo, which fetches the current puzzle state and hands it
 * to liveStart. liveStart routes to the notice, completion or answer screen, and re-enters
 * getPuzzleInfo to skip puzzles that already have a saved answer. Back opens an exit popup whose
 * confirm button sends the app's exit broadcast.
 */
package com.zenlanor.chengyu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.chengyu.AnswerSubject;
import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.LivePuzzleData;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.manager.LiveDataManager;
import com.zenlanor.chengyu.net.AutoLoginTask;
import com.zenlanor.chengyu.utils.Utils;
import com.zenlanor.sdk.log.CyouLog;
import com.zenlanor.statistics.CYAgent;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView mChengyuHeroBtn;
    private TextView mHistroyBtn;
    /**
     * The live-show entry; its background and text follow the latest live question list.
     */
    private TextView mPOPBtn;
    private TextView mYouGuessBtn;

    private LiveDataManager mLiveDataManager;
    /**
     * Question list of the current live program from the last non-empty load. It is null until
     * then, and getPuzzleInfo does nothing while it is null.
     */
    private List<ChengyuItem> mCurrentData;
    /**
     * Taken from the first question's getPuzzleId and passed as the first argument of
     * getLivePuzzleData, the slot LiveNoticeActivity fills with a program id.
     */
    private int mCurrentPuzzleId;
    /**
     * 提示退出的弹窗
     */
    PopupWindow mPopupWindow = null;
    /**
     * 直播开启时间的显示格式
     */
    private SimpleDateFormat format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityBackgroundDrawableResource(R.drawable.main_activity_bg);
        setActivityLayout(R.layout.activity_main);
        int marginLeftRight = getResources().getDimensionPixelSize(
                R.dimen.activity_main_margin_leftright);
        setMainMargin(marginLeftRight, 0, marginLeftRight, 50);
        // SimpleDateFormat treats only the letters a-z and A-Z as pattern letters, so the
        // parentheses and Chinese characters print literally around month, day and 24-hour time.
        format = new SimpleDateFormat("(MM月dd日  HH:mm开启)");
        mLiveDataManager = new LiveDataManager(this, mSp,
                findViewById(R.id.title_top_text));
        // Results of getLiveSubjectsDataFromNet, requested in onResume, arrive in this listener.
        mLiveDataManager.setLiveDataListener(mLiveDataListener);
        initViews();
    }

    private LiveDataManager.LiveDataListener mLiveDataListener = new LiveDataManager.LiveDataListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onFinished(Object data) {

            // The payload is cast unchecked to a question list; a null payload is ignored and
            // leaves the button unchanged.
            List<ChengyuItem> list = (List<ChengyuItem>) data;

            if (list != null) {
                setLiveSubjectsDataAndShowTime(list);

            }
        }

        @Override
        public void onFailed(String msg) {

        }

        @Override
        public void onFailed(Throwable error, String content) {
        }
    };

    /**
     * A non-empty list turns the live button green, stores the list and shows the first question's
     * start time. An empty list only greys the button, leaving mCurrentData and the button text
     * from an earlier load in place.
     */
    private void setLiveSubjectsDataAndShowTime(List<ChengyuItem> data) {
        if (data.size() > 0) {
            mPOPBtn.setBackgroundResource(R.drawable.main_pop_green_btn_selector);
            mCurrentData = data;
            ChengyuItem item = data.get(0);
            if (item != null) {
                mCurrentPuzzleId = item.getPuzzleId();
                // The start time is in seconds; 1000L turns it into milliseconds in long
                // arithmetic for Date.
                String date = format.format(new Date(item.getPuzzleStart() * 1000L));
                mPOPBtn.setText(date);
            }
        } else {
            mPOPBtn.setBackgroundResource(R.drawable.main_pop_grey_btn_selector);
        }
    }

    void initViews() {
        mChengyuHeroBtn = (TextView) findViewById(R.id.main_chengyu_hero);
        mYouGuessBtn = (TextView) findViewById(R.id.main_you_guess);
        mPOPBtn = (TextView) findViewById(R.id.main_pop);
        mHistroyBtn = (TextView) findViewById(R.id.main_histroy);

        // All four entries share this activity's onClick, which dispatches on the view id.
        mChengyuHeroBtn.setOnClickListener(this);
        mYouGuessBtn.setOnClickListener(this);
        mPOPBtn.setOnClickListener(this);
        mHistroyBtn.setOnClickListener(this);

        setLeftButtonOnClick(R.drawable.main_title_score_btn_selector,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The same event is reported to two agents by resource string and to
                        // CYAgent by a fixed name before the score screen is requested.
                        TCAgent.onEvent(MainActivity.this, getResources()
                                .getString(R.string.talking_data_press_myscore));
                        MobclickAgent.onEvent(MainActivity.this, getString(R.string.talking_data_press_myscore));
                        CYAgent.onEvent(MainActivity.this, "clickMyCredits");
                        Intent intent = new Intent(MainActivity.this, MyScoreActivity.class);
                        // The intent is handed to AutoLoginTask with mSp instead of being started
                        // directly, as with the ranking button below.
                        new AutoLoginTask().autoLogin(MainActivity.this, intent, mSp);

                    }

                });
        setRightButtonOnClick(R.drawable.main_title_hero_list_btn_selector,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(MainActivity.this, getResources()
                                .getString(R.string.talking_data_press_hero));
                        MobclickAgent.onEvent(MainActivity.this, getString(R.string.talking_data_press_hero));
                        CYAgent.onEvent(MainActivity.this, "clickRankingList");
                        Intent intent = new Intent(MainActivity.this, HeroTopListActivity.class);
                        new AutoLoginTask().autoLogin(MainActivity.this, intent, mSp);
                    }

                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return to this screen, so the live button follows the current program
        // after other screens have been visited.
        mLiveDataManager.getLiveSubjectsDataFromNet(false);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_chengyu_hero:
                TCAgent.onEvent(this, getResources().getString(
                        R.string.talking_data_press_chengyu));
                MobclickAgent.onEvent(this, getString(R.string.talking_data_press_chengyu));
                CYAgent.onEvent(this, "clickHeroRoad");
                Intent customsPassIntent = new Intent(this, CustomsPassActivity.class);
                startActivity(customsPassIntent);
                break;
            case R.id.main_you_guess:
                TCAgent.onEvent(this, getResources().getString(
                        R.string.talking_data_press_guess));
                MobclickAgent.onEvent(this, getString(R.string.talking_data_press_guess));
                CYAgent.onEvent(this, "clickDrawAndGuess");

                Intent guessListIntent = new Intent(this, GuessTopListActivity.class);
                startActivity(guessListIntent);

                break;
            case R.id.main_pop:
                TCAgent.onEvent(this, getResources().getString(
                        R.string.talking_data_press_pop));
                MobclickAgent.onEvent(this, getString(R.string.talking_data_press_pop));
                CYAgent.onEvent(this, "clickLiveShow");
                // The live flow needs the network; without it, only a toast is shown and no
                // request is made.
                if (!Utils.hasInternet(this)) {
                    Toast.makeText(this,
                            getResources().getString(R.string.network_error),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Starts with puzzle id -1; liveStart may call getPuzzleInfo again with the
                    // next question's id.
                    getPuzzleInfo(-1);
                }
                break;
            case R.id.main_histroy:
                TCAgent.onEvent(this, getResources().getString(
                        R.string.talking_data_press_history));
                MobclickAgent.onEvent(this, getString(R.string.talking_data_press_history));
                CYAgent.onEvent(this, "clickOldShowReview");
                Intent histroyIntent = new Intent(this, HistroyActivity.class);
                startActivity(histroyIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the loading dialog, requests the live puzzle state, and on success passes it with
     * mCurrentData to liveStart. onRetry and both onFailed variants only hide the dialog, and
     * onStart does nothing.
     */
    private void getPuzzleInfo(final int puzzleId) {
        if (mCurrentData != null) {
            setLoadingDialogVisibility(true);
            mLiveDataManager.getLivePuzzleData(mCurrentPuzzleId, puzzleId,
                    new LiveDataManager.LiveDataListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onRetry() {
                            setLoadingDialogVisibility(false);

                        }

                        @Override
                        public void onFinished(Object data) {
                            LivePuzzleData item = (LivePuzzleData) data;
                            // Logs the raw reply, or the text null, before routing.
                            String s = data == null ? "null" : data.toString();
                            CyouLog.e(MainActivity.class, s);
                            if (item != null) {
                                liveStart(item, mCurrentData);
                            }

                            setLoadingDialogVisibility(false);

                        }

                        @Override
                        public void onFailed(String msg) {
                            setLoadingDialogVisibility(false);

                        }

                        @Override
                        public void onFailed(Throwable error,
                                             String content) {
                            setLoadingDialogVisibility(false);
                        }
                    }, true);
        }
    }

    /**
     * 根据直播题目数据进入对应的界面
     */
    protected void liveStart(LivePuzzleData data, List<ChengyuItem> items) {
        // Checks the state in a fixed order, and the first match wins: program not started,
        // program over (puzzle id -1), puzzle waiting to start, then puzzle open with time left. A
        // state that matches none of these, such as an open puzzle with no time left, starts
        // nothing.
        if (data != null) {
            if (data.getProgramSecStart() > 0) {
                // 直播未开始
                Intent noticeIntent = new Intent(this, LiveNoticeActivity.class);
                noticeIntent.putExtra(LiveNoticeActivity.INTENT_EXTRA_TYPE_KEY,
                        LiveNoticeActivity.TYPE_NOT_START);
                // The notice screen reads the state as element 0 of this list, and reads element 0
                // of the second list as the question list.
                ArrayList<LivePuzzleData> listItem = new ArrayList<LivePuzzleData>();
                listItem.add(data);
                noticeIntent.putParcelableArrayListExtra(
                        LiveNoticeActivity.INTENT_EXTRA_ITEM_DATA_KEY, listItem);

                // A raw list with the question list as its only element, the shape that
                // LiveNoticeActivity and the answer screen unwrap.
                ArrayList list = new ArrayList();
                list.add(items);
                noticeIntent.putParcelableArrayListExtra("answer_intent_extra_data_key", list);

                startActivity(noticeIntent);
            } else if (data.getPuzzleId() == -1) {
                // 直播结束了
                Intent intent = new Intent(this, LiveCompleteActivity.class);
                // The finished case passes the state's program id to the completion screen.
                intent.putExtra("intent_extra_key_program_id", data.getProgramId());
                startActivity(intent);

            }

            else if (data.getPuzzleSecStart() > 0) {
                // 直播等待
                Intent noticeIntent = new Intent(this, LiveNoticeActivity.class);
                noticeIntent.putExtra(LiveNoticeActivity.INTENT_EXTRA_TYPE_KEY,
                        LiveNoticeActivity.TYPE_LIVE_WAIT);
                ArrayList<LivePuzzleData> listItem = new ArrayList<LivePuzzleData>();
                listItem.add(data);
                noticeIntent.putParcelableArrayListExtra(
                        LiveNoticeActivity.INTENT_EXTRA_ITEM_DATA_KEY, listItem);

                ArrayList list = new ArrayList();
                list.add(items);
                noticeIntent.putParcelableArrayListExtra("answer_intent_extra_data_key", list);

                startActivity(noticeIntent);
            } else {
                // Seconds left to answer; the answer screen is reached only when this is positive.
                int time = data.getPuzzleSecEnd();
                if (time > 0) {
                    int pos = data.getPuzzleId();

                    // Finds the question whose id matches the open puzzle. The answer screen opens
                    // only when that question has a non-empty result string.
                    for (ChengyuItem item : items) {
                        if (item.getId() == pos) {
                            String result = item.getResult();
                            if (!com.zenlanor.sdk.utils.Utils.isStringEmpty(result)) {
                                // Looks up saved answers by the question's getPuzzleId. A saved
                                // subject whose pos equals the open puzzle marks it as answered,
                                // so the flow moves past it.
                                List<AnswerSubject> answerSubjects = getSaveAnswerGradeClassData(item.getPuzzleId());
                                if (answerSubjects != null && answerSubjects.size() != 0) {
                                    for (AnswerSubject subject : answerSubjects) {
                                        if (subject != null) {
                                            if (subject.pos == pos) {

                                                int index = items.indexOf(item);
                                                // With question ids 11, 12 and 13 and an answered
                                                // pos of 12, index is 1 and question 13 is requested
                                                // through getPuzzleInfo. With pos 13, index+1 equals
                                                // the size 3 and the completion screen opens.
                                                if (index + 1 < items.size() && index + 1 >= 0) {
                                                    ChengyuItem nextItem = items.get(index + 1);
                                                    if (nextItem != null) {
                                                        int nextId = nextItem.getId();
                                                        // A next id of -1 is not requested; the subject loop
                                                        // goes on, and afterwards the answer screen opens
                                                        // for the current puzzle.
                                                        if (nextId != -1) {
                                                            getPuzzleInfo(nextId);
                                                            return;
                                                        }
                                                    }
                                                } else if (index + 1 == items.size()) {// 最后一道题也做完了就进入直播完成界面
                                                    Intent intent = new Intent(this, LiveCompleteActivity.class);
                                                    // Here the id passed is the question's getPuzzleId,
                                                    // whereas the finished case above uses the state's
                                                    // getProgramId.
                                                    intent.putExtra("intent_extra_key_program_id", item.getPuzzleId());
                                                    startActivity(intent);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Reached when no saved subject matches, or when there is no next
                                // question to move to. It opens live answering at this puzzle with
                                // its remaining seconds.
                                Intent intent = new Intent(this, AnswerMainActivity2.class);
                                // 设置类型为直播
                                intent.putExtra("answer_intent_extra_type_key", AnswerMainActivity2.TYPE_ONLINE);
                                intent.putExtra("net_data_position_key", pos);
                                intent.putExtra("net_data_time_key", time);
                                ArrayList list = new ArrayList();
                                list.add(items);
                                intent.putParcelableArrayListExtra("answer_intent_extra_data_key", list);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }

        }

    }

    @Override
    protected void onActivityDestroy() {
    }

    /**
     * Back never closes this screen directly; it always shows the exit popup.
     */
    @Override
    public void onBackPressed() {
        // 显示确认对话框
        showEXITWindow();
    }

    /**
     * 退出的弹窗
     */
    private void showEXITWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.activity_main_dialog_exit, null);

        Button abandon = (Button) v
                .findViewById(R.id.activity_main_dialog_exit_dialog_exit_btn);
        Button cancle = (Button) v
                .findViewById(R.id.activity_main_dialog_cancle_btn);
        abandon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    // 如果退出使用的弹窗不为空，并且正显示着，则弹窗消失
                    mPopupWindow.dismiss();
                }
                // Confirming does not finish this activity here; it dismisses the popup and sends
                // the exit broadcast action.
                sendBroadcast(new Intent("com.zenlanor.chengyu.exit.broadcast"));
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    // 直接弹窗消失
                    mPopupWindow.dismiss();
                }
            }
        });

        // Each call builds a new popup and replaces mPopupWindow, so both buttons act on the
        // latest one. The title view only supplies the window, and Gravity.CENTER with zero
        // offsets centres the popup on screen.
        mPopupWindow = new PopupWindow(v);
        mPopupWindow.setOutsideTouchable(true); // 设置允许在外点击消失
        mPopupWindow.setFocusable(true); // 使其聚焦
        mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置位置
        mPopupWindow.showAtLocation(findViewById(R.id.title_top_text),
                Gravity.CENTER, 0, 0);
    }

}
