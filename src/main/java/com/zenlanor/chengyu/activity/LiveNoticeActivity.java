/*
 * Shows a live-quiz waiting screen. It either shows the scheduled start time of a program that has
 * not begun, or counts down to the next puzzle. onCreate reads the screen type, the puzzle state
 * and the question list from the intent. initDatas then picks a layout and, for the countdown
 * types, seeds mCurrentTime from the puzzle's seconds-to-start and starts timeHandler ticking once
 * a second. When the count reaches zero, the handler asks LiveDataManager for the puzzle again,
 * and timeUp opens the live answer screen if the puzzle reports time left. Stopping the screen
 * cancels the ticks and finishes it.
 */
package com.zenlanor.chengyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.LivePuzzleData;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.manager.LiveDataManager;
import com.zenlanor.chengyu.net.AutoLoginTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveNoticeActivity extends BaseActivity {
    /**
     * Callers set this extra to one of the TYPE_ constants below; MainActivity.liveStart sends
     * only TYPE_NOT_START or TYPE_LIVE_WAIT.
     */
    public static final String INTENT_EXTRA_TYPE_KEY = "intent_extra_type_key";
    /**
     * Holds a parcelable list whose first element is the current puzzle state; onCreate reads only
     * element 0.
     */
    public static final String INTENT_EXTRA_ITEM_DATA_KEY = "intent_extra_item_data_key";
    public static final String INTENT_EXTRA_List_DATA_KEY = "intent_extra_list_data_key";

    // 未开始
    public static final int TYPE_NOT_START = 1;
    // 直播等待
    public static final int TYPE_LIVE_WAIT = 2;
    public static final int TYPE_GREAT = 3;
    // 超时
    public static final int TYPE_TIME_UP = 4;

    /**
     * Read once in onCreate and used by both initDatas and setVisiableWithType; a missing extra
     * gives 0.
     */
    private int type;

    private TextView timeText;
    private ImageView personImage, noticeText;

    /**
     * Message codes for timeHandler: one countdown tick, and the end of the countdown, which
     * triggers the server check.
     */
    private final static int TIME_START_TIME = 1;
    private final static int TIME_TIME_UP = 2;

    /**
     * Seconds left in the countdown; the handler decrements it once per tick and never takes it
     * below zero.
     */
    private int mCurrentTime;
    private LiveDataManager mLiveDataManager;

    /**
     * Passed on unchanged to the answer screen; as MainActivity fills it, its single element is
     * the whole question list.
     */
    private ArrayList listData;
    private LivePuzzleData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityBackgroundDrawableResource(R.drawable.main_activity_bg);
        mLiveDataManager = new LiveDataManager(this, mSp);
        Intent intent = getIntent();
        type = intent.getIntExtra(INTENT_EXTRA_TYPE_KEY, 0);
        ArrayList<LivePuzzleData> puzzleDatas = intent
                .getParcelableArrayListExtra(INTENT_EXTRA_ITEM_DATA_KEY);
        // Only the first puzzle state is used; it travels wrapped in a list because it is sent as
        // a parcelable list extra.
        data = puzzleDatas.get(0);

        listData = intent.getParcelableArrayListExtra("answer_intent_extra_data_key");

        initTitle();

        // Must run after type, data and listData are set, since every branch reads them.
        initDatas();


    }

    /**
     * Must be called after setActivityLayout, so that findViewById searches the layout that was
     * just set.
     */
    private void initViews() {
        noticeText = (ImageView) findViewById(R.id.live_notice_text);
        personImage = (ImageView) findViewById(R.id.live_notice_person);
        timeText = (TextView) findViewById(R.id.live_notice_time);
    }

    private void initDatas() {
        switch (type) {
            case TYPE_NOT_START:
                setActivityLayout(R.layout.activity_live_not_start);
                // Only the time view is looked up here. noticeText and personImage stay unset,
                // which setVisiableWithType tolerates because it has no case for TYPE_NOT_START.
                timeText = (TextView) findViewById(R.id.live_notice_time);
                ArrayList<ChengyuItem> datas = (ArrayList<ChengyuItem>) listData.get(0);
                ChengyuItem item = datas.get(0);
                // The start time is in seconds. Multiplying by 1000L converts it to milliseconds
                // for Date and keeps the product in long, so it cannot overflow int.
                long startTime = item.getPuzzleStart() * 1000L;
                // Formats in the device's default time zone, so the start time is shown as local
                // time.
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                String date = format.format(new Date(startTime));
                timeText.setText(date);
                setVisiableWithType();
                break;
            // 以下各类型依次贯穿到 default，开始倒计时
            case TYPE_GREAT:
                setActivityLayout(R.layout.activity_live_notice);
                initViews();
                // Seeds the countdown with the seconds until the puzzle starts and shows it at
                // once, before the first tick.
                mCurrentTime = data.getPuzzleSecStart();
                timeText.setText(second2String(mCurrentTime));

            case TYPE_TIME_UP:
                setActivityLayout(R.layout.activity_live_notice);
                initViews();
                mCurrentTime = data.getPuzzleSecStart();
                timeText.setText(second2String(mCurrentTime));

            case TYPE_LIVE_WAIT:
                setActivityLayout(R.layout.activity_live_notice);
                initViews();
                mCurrentTime = data.getPuzzleSecStart();
                timeText.setText(second2String(mCurrentTime));


            default:
                setVisiableWithType();
                // Starts the tick loop immediately; the handler then reschedules itself every 1000
                // ms.
                timeHandler.sendEmptyMessage(TIME_START_TIME);
                break;
        }

    }


    /**
     * 将秒转化为分：秒格式
     */
    private String second2String(int s) {
        // Minutes are not capped at 59 or at two digits: 125 gives m=2, se=5 and "02:05", while
        // 6000 gives "100:00".
        StringBuilder sb = new StringBuilder();
        int m = s / 60;
        int se = s % 60;
        if (m < 10) {
            sb.append("0");
        }
        sb.append(m).append(":");
        if (se < 10) {
            sb.append("0");
        }
        sb.append(se);
        return sb.toString();
    }

    private void initTitle() {

    /* 初始化标题 */
        setRightButtonOnClick(R.drawable.main_title_score_btn_selector,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The score screen is handed to AutoLoginTask together with mSp instead of
                        // being started directly.
                        Intent intent = new Intent(LiveNoticeActivity.this,
                                MyScoreActivity.class);
                        new AutoLoginTask().autoLogin(LiveNoticeActivity.this, intent, mSp);
                    }
                });
        setLeftButtonOnClick(R.drawable.title_back_btn_selector,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LiveNoticeActivity.this.finish();
                    }
                });
    }

    /**
     * Only the live-wait and time-up types swap the two drawables; any other type keeps whatever
     * the layout defines.
     */
    private void setVisiableWithType() {
        switch (type) {
            case TYPE_LIVE_WAIT:
                noticeText.setBackgroundResource(R.drawable.live_notice_live);
                personImage.setBackgroundResource(R.drawable.live_notice_live_person);
                break;
            case TYPE_TIME_UP:
                noticeText.setBackgroundResource(R.drawable.live_time_up);
                personImage.setBackgroundResource(R.drawable.live_time_up_person);
                break;


        }
    }

    /**
     * Created on the main thread with no Looper argument, so its messages run on the UI thread and
     * may update views.
     */
    Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_START_TIME:
                    // Each tick shows the current value, queues the next tick a second later, then
                    // decrements. Starting from 2, the screen shows 00:02, 00:01 and 00:00. The
                    // tick that finds 0 sends TIME_TIME_UP with no delay, so it is handled before
                    // the already queued delayed tick.
                    timeText.setText(second2String(mCurrentTime));
                    timeHandler.sendEmptyMessageDelayed(TIME_START_TIME, 1000);
                    if (mCurrentTime - 1 >= 0) {
                        mCurrentTime--;
                    } else {
                        timeHandler.sendEmptyMessage(TIME_TIME_UP);
                    }
                    break;
                case TIME_TIME_UP:
                    // Drops that queued tick so the display stays at 00:00 while the server is
                    // asked.
                    timeHandler.removeMessages(TIME_START_TIME);
                    getCurrentTime();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Asks for the current state of the same program and puzzle. Only a successful reply moves on,
     * through timeUp; a failure just hides the loading dialog and leaves the screen as it is.
     */
    private void getCurrentTime() {
        if (data != null) {
            mLiveDataManager.getLivePuzzleData(data.getProgramId(),
                    data.getPuzzleId(), new LiveDataManager.LiveDataListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onRetry() {
                        }

                        @Override
                        public void onFinished(Object data) {
                            setLoadingDialogVisibility(false);
                            LivePuzzleData item = (LivePuzzleData) data;
                            // Inside this callback, data is the reply and shadows the field;
                            // timeUp still reads the field's puzzle id.
                            timeUp(item.getPuzzleSecEnd());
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
                    }, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both message codes are removed so that no tick or server check runs after the screen
        // stops. The screen then finishes, so coming back to it needs a new launch.
        timeHandler.removeMessages(TIME_START_TIME);
        timeHandler.removeMessages(TIME_TIME_UP);
        this.finish();
    }

    @Override
    protected void onActivityDestroy() {

    }

    /**
     * time is the puzzle's seconds until it ends; zero or less means answering is not open, and
     * nothing happens.
     */
    private void timeUp(int time) {
        if (time > 0) {
            int pos = data.getPuzzleId();
            Intent intent = new Intent(this, AnswerMainActivity2.class);
            // 设置类型为直播
            intent.putExtra("answer_intent_extra_type_key", AnswerMainActivity2.TYPE_ONLINE);
            intent.putExtra("net_data_position_key", pos);
            intent.putExtra("net_data_time_key", time);
            // Forwards listData unchanged, so the answer screen gets the same one-element shape
            // that MainActivity builds.
            intent.putParcelableArrayListExtra("answer_intent_extra_data_key", listData);

            startActivity(intent);
            this.finish();
        }

    }


}
