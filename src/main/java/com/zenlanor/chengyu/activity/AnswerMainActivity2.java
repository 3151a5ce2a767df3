/*
 * Runs one idiom-guessing screen: a picture, a row of empty answer slots and a grid of shuffled
 * candidate characters. An intent extra selects the mode: local passes timed by one countdown per
 * pass with random bonus subjects, net subjects from other users with no clock, or online live
 * puzzles timed from an intent value. onCreate reads the intent; initData builds the slots and
 * starts GetAllResultData, whose completion fills the grid and starts timeControlHandler. Grid
 * taps go through setCharactersAndCheckSuccess and checkSuccess, which record points in
 * mAnswerSubjectList and schedule the next subject on controlHanler. Every dialog shares the
 * mPopupWindow field, which the clock code checks.
 */
package com.zenlanor.chengyu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.chengyu.ChengyuItem;
import com.zenlanor.chengyu.CustomsPassData;
import com.zenlanor.chengyu.GuessCharacter;
import com.zenlanor.chengyu.LivePuzzleData;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.User;
import com.zenlanor.chengyu.adapter.AnswerMainGridAdapter;
import com.zenlanor.chengyu.callback.SharedWindowCallBack;
import com.zenlanor.chengyu.callback.UnZipDataCallBack;
import com.zenlanor.chengyu.library.sns.SNSLoginManager;
import com.zenlanor.chengyu.manager.AsyncNativeDataTask;
import com.zenlanor.chengyu.manager.GuessTopListManager;
import com.zenlanor.chengyu.manager.GuessTopListManager.GuessTopListListener;
import com.zenlanor.chengyu.manager.LiveDataManager;
import com.zenlanor.chengyu.manager.LiveDataManager.LiveDataListener;
import com.zenlanor.chengyu.manager.RegisterManager;
import com.zenlanor.chengyu.manager.RegisterManager.RegisterListener;
import com.zenlanor.chengyu.manager.ZipDataManger;
import com.zenlanor.chengyu.net.AsyncScreenShotTask;
import com.zenlanor.chengyu.net.AsyncScreenShotTask.ScreenShotListener;
import com.zenlanor.chengyu.net.NetWorkApi;
import com.zenlanor.chengyu.net.ParamUtils;
import com.zenlanor.chengyu.utils.RandomChinese;
import com.zenlanor.chengyu.views.AnswerMainGridItem;
import com.zenlanor.chengyu.views.SharedWindow;
import com.zenlanor.sdk.image.AsyncImageLoader;
import com.zenlanor.sdk.log.CyouLog;
import com.zenlanor.sdk.network.synchttp.JsonHttpResponseHandler;
import com.zenlanor.sdk.preference.PreferenceUtils;
import com.zenlanor.sdk.utils.Utils;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks on its own buttons and on the candidate grid, and implements
 * SharedWindowCallBack so the share window can pause and resume the countdown.
 */
public class AnswerMainActivity2 extends BaseActivity implements OnClickListener, OnItemClickListener, SharedWindowCallBack {

    public static final String ANSWER_INTENT_EXTRA_TYPE_KEY = "answer_intent_extra_type_key";
    /**
     * The value is a parcelable ArrayList whose element 0 is itself the subject list;
     * initIntentExtraData reads it that way and goToView builds it the same way.
     */
    public static final String ANSWER_INTENT_EXTRA_DATA_KEY = "answer_intent_extra_data_key";
    /**
     * In net mode this is the starting index into the subject list; in online mode it is first
     * compared with item ids and then replaced by the index of the matching item.
     */
    public static final String NET_DATA_POSITION_KEY = "net_data_position_key";
    /**
     * Seconds the online clock starts from; GetAllResultData copies it into time before each
     * online countdown.
     */
    public static final String NET_DATA_TIME_KEY = "net_data_time_key";
    /**
     * Values for mType; when the extra is missing mType stays 0 and none of the mode branches run.
     */
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_NET = 2;
    public static final int TYPE_ONLINE = 3;
    // 本地的文件都是有正常的成语级别的
    public static final int GRADE_LOCAL_NORMAL_SUBJECT = 1;
    // 这是本地随机题的基础分数
    public static final int GRADE_BASE_LOCAL_RANDOM_SUBJECT = 1;
    // 每一个关卡后，随机题的累增分数
    public static final int GRADE_INCREMENT_LOCAL_RANDOM_SUBJECT = 1;
    /**
     * Preference key holding the list of net subjects answered correctly whose grade has not yet
     * been posted; postNetGrade removes entries as the server accepts them.
     */
    private static final String PREF_NEED_TO_POST_GRADE_CLASS_SAVE_KEY = "need_to_post_grade_class_save_key";
    /**
     * Integral spent to reveal part of the answer with the show-answer button.
     */
    private static final int BUY_ANWSER_GRADE = 10;
    private static final int GAME_NEXT_SUBJECT = 1;
    private static final int GAME_NEXT_CUSTOMS_PASS = 2;
    /**
     * Values for mCurrtenStatus, which getNextPuzzleData uses to choose the notice screen and then
     * resets to -1.
     */
    public static final int STATUS_ANSWER_SUCCESS = 1;
    public static final int STATUS_TIME_UP = 2;
    /**
     * Besides being the starting seconds, time == INIT_TIME marks a clock that has not ticked:
     * backPressed then finishes directly, onItemClick ignores taps in timed modes, and nextSubject
     * adds no random subject. stopTime restores this value.
     */
    private static final int INIT_TIME = 45;
    /**
     * Message codes for timeControlHandler; PAUSE only removes pending START ticks, so time keeps
     * its value for a later START.
     */
    private static final int TIME_CONTROL_START = 1;
    private static final int TIME_CONTROL_COUNTDOWN = 2;
    private static final int TIME_CONTROL_STOP = 3;
    private static final int TIME_CONTROL_PAUSE = 4;

    private String mAnswerSuccessToastText; // 答对后显示的提示文字（含分数）
    private GridView mGridView;
    // 已答题目及其得分
    private List<AnswerSubject2> mAnswerSubjectList;

    private List<ChengyuItem> mCurrentData = null; // 当前缓存的数据
    private List<ResultTextViews> mCurrentResultTextViews = null; // 保存下的当前正在用的TextView
    private LinearLayout mAnswerResultView;
    private ImageView mGuessPhoto, mUserIcon;
    private TextView mUserName;
    private LinearLayout mGradeLinearLayout, mUserInfoView;
    private TextView mGradeText; // 自定义的提示数据
    private Button mShowAnswerBtn, mSupport, mReport, mShare;

    /**
     * Candidates backing the grid; a candidate's index equals its grid position, and its show flag
     * is false while it sits in a slot.
     */
    private List<GuessCharacter> mCurrentCharacterData = null;
    private AnswerMainGridAdapter mAdapter = null;
    private ChengyuItem mCurrentChengyuItem = null;
    /**
     * True for local and online rounds; net rounds never start the clock.
     */
    private boolean isHaveTime = false;
    private int mType = 0;
    /**
     * Index into mCurrentData. In local rounds indices 0 and 1 are the pass's normal subjects and
     * 2 onward are random subjects appended by nextSubject; the grade rules depend on this split.
     */
    private int mCurrentSubjectNumber = 0;
    /**
     * Index of the current pass in mAllLocalData, derived as the first subject's id divided by 2;
     * a first id of 6 gives index 3, shown to the player as pass 4.
     */
    private int mCurrentChengyuPos;
    private SharedWindow mSharedWindow = null;
    /**
     * All local passes as stored in preferences; endGamePass updates them and saveDataToDisk
     * writes them back.
     */
    private List<CustomsPassData> mAllLocalData = null;
    private GuessTopListManager mManager = null;
    private ZipDataManger mParserZipData = null;
    /**
     * Pool from which local rounds draw random subjects once the pass's own list is used up.
     */
    private List<ChengyuItem> mRandomChengyuItems;
    private String[] mCharacterNumbers = null;
    private String mPassInfoMsg = null;
    private Resources res = null;
    private Animation shake = null;
    private SNSLoginManager mSnsManager;
    /**
     * True from the moment a subject's candidates are shown until stopTime; every pause and resume
     * path checks it.
     */
    private boolean isTimeCounting = false;
    /**
     * Seconds left; the tick handler shows the value before decrementing it.
     */
    private int time = INIT_TIME;

    private String mUserNameString;
    private String mUserPhotoUrl;
    private LiveDataManager mLiveDataManager;
    /**
     * Online starting seconds read from NET_DATA_TIME_KEY.
     */
    private int mCurrentTime;
    private int mCurrtenStatus;
    private String mPassTypeLocal;
    private String mPassTypeRandom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews and initStrings must run before initIntentExtraData, because that call sets
        // view visibility, formats the pass label and loads the first picture and slots. The
        // adapter made afterwards in initGrideViews is first read in
        // GetAllResultData.onPostExecute, which runs on the main thread only after onCreate
        // returns.
        super.onCreate(savedInstanceState);
        setActivityBackgroundDrawableResource(R.drawable.main_activity_bg);
        setActivityLayout(R.layout.answer_main_view);
        res = getResources();
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        initMemoryData();
        initStrings();
        initShareWindows();
        initViews();
        initTitleViews();
        initIntentExtraData();
        initGrideViews();
    }

    private void initStrings() {
        mAnswerSuccessToastText = res.getString(R.string.answer_main_answer_success_toast_txt);
        mPassTypeLocal = res.getString(R.string.answer_main_pass_info_passname_normal_string);
        mPassTypeRandom = res.getString(R.string.answer_main_pass_info_passname_random_string);
        mCharacterNumbers = res.getStringArray(R.array.character_numbers);
        mPassInfoMsg = res.getString(R.string.answer_main_pass_info_string);
    }

    private void initShareWindows() {
        String shareContent = res.getString(R.string.share_content);
        // The share window is 90% of the screen width and 0.83 of that in height; a 720-pixel-wide
        // screen gives 648 by 537.
        int windowWidth = (int) (0.9F * application.getScreen_width());
        int windowHeight = (int) (windowWidth * 0.83F);
        mSharedWindow = new SharedWindow(this, shareContent, null, windowWidth, windowHeight);
        mSnsManager = new SNSLoginManager(this);
        mSharedWindow.setShareWindowLintener(this);
    }

    /**
     * The adapter starts empty; GetAllResultData swaps in each subject's candidates.
     */
    private void initGrideViews() {
        mAdapter = new AnswerMainGridAdapter(this, new ArrayList<GuessCharacter>());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Loads per-mode data after the intent is read, and is the only place mAllLocalData and
     * mManager are set. Local rounds need the random pool and all passes from preferences; net
     * rounds need GuessTopListManager, whose listener is how nextSubject continues after fetching
     * more subjects.
     */
    private void initNormalData() {
        if (mType == TYPE_LOCAL) {
            mParserZipData = new ZipDataManger(this, mSp);
            mRandomChengyuItems = mParserZipData.getSaveUnzipRandomDataFromPreference(mSp);
            // An empty pool is unpacked in the background behind the loading dialog and read again
            // from preferences when unpacking finishes; until then nextSubject finds no random
            // subject.
            if (mRandomChengyuItems == null || mRandomChengyuItems.size() == 0) {
                setLoadingDialogVisibility(true);
                AsyncNativeDataTask task = new AsyncNativeDataTask(this);
                task.loadRandomData(new UnZipDataCallBack() {

                    @Override
                    public void onUnzipPostExecute() {
                        mRandomChengyuItems = mParserZipData.getSaveUnzipRandomDataFromPreference(mSp);
                        setLoadingDialogVisibility(false);
                    }

                    @Override
                    public void onUnzipFail(Exception e) {
                        setLoadingDialogVisibility(false);
                    }

                    @Override
                    public void onStartUnzip() {
                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onEndUnzip(String path) {
                        setLoadingDialogVisibility(false);
                    }
                });
            }
            mAllLocalData = mParserZipData.getSaveUnzipDataFromPreference(mSp);
            // Resets each pass's added grade on a posted Runnable on the main thread; a null list
            // and null passes are skipped.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    if (mAllLocalData != null) {
                        for (CustomsPassData item : mAllLocalData) {
                            if (item != null) {
                                item.setAddGrade(0);
                            }
                        }
                    }
                }
            });
        } else if (mType == TYPE_NET) {
            mManager = new GuessTopListManager(this, mSp);
            mManager.setTopListListener(new GuessTopListListener() {

                @Override
                public void asyncToSaveData(List<ChengyuItem> list) {
                    // Appends the fetched subjects to the list stored on disk, saves it, makes it
                    // the current list and advances after 2 seconds. addAll returns false for an
                    // empty fetch, so nothing is saved or scheduled then, and a null disk list
                    // also stops here.
                    List<ChengyuItem> oldList = mManager.getGuessDataFromDisk();
                    if (oldList != null) {
                        if (oldList.addAll(list)) {
                            mManager.saveData(oldList);
                            mCurrentData = oldList;
                            controlHanler.sendEmptyMessageDelayed(GAME_NEXT_SUBJECT, 2000);
                        }
                    }
                }
            });
        }

    }

    /**
     * Writes mAllLocalData back to preferences; an exception is printed and does not interrupt the
     * round.
     */
    private void saveDataToDisk() {
        try {
            mParserZipData.saveUnzipDataToPreference(mSp, mAllLocalData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads mode and subjects from the intent; with no subject list nothing else here runs, so no
     * picture, slots or candidates appear.
     */
    private void initIntentExtraData() {
        Intent intent = getIntent();
        mType = intent.getIntExtra(ANSWER_INTENT_EXTRA_TYPE_KEY, 0);
        List list = intent.getParcelableArrayListExtra(ANSWER_INTENT_EXTRA_DATA_KEY);
        if (list != null) {
            switch (mType) {
            case TYPE_LOCAL:
                isHaveTime = true;
                // Local rounds start at subject 0 of the pass list.
                mCurrentData = (ArrayList) list.get(0);
                if (mCurrentData != null && mCurrentData.size() > 0) {
                    mCurrentChengyuPos = mCurrentData.get(0).getId() / 2;
                    mCurrentChengyuItem = mCurrentData.get(mCurrentSubjectNumber);
                }
                break;
            case TYPE_NET:
                isHaveTime = false;
                // Net rounds start at the index the caller passed and never count down.
                mCurrentSubjectNumber = intent.getIntExtra(NET_DATA_POSITION_KEY, 0);
                mCurrentData = (List) list.get(0);
                if (mCurrentData != null && mCurrentData.size() > 0) {
                    mCurrentChengyuItem = mCurrentData.get(mCurrentSubjectNumber);
                }
                break;
            case TYPE_ONLINE:
                mLiveDataManager = new LiveDataManager(this, mSp, findViewById(R.id.title_top_text));
                isHaveTime = true;
                mCurrentSubjectNumber = intent.getIntExtra(NET_DATA_POSITION_KEY, 0);
                mCurrentData = (ArrayList) list.get(0);
                // Finds the item whose id equals the extra and turns the id into its index; with
                // id 57 at index 2 the round starts at index 2. If no id matches,
                // mCurrentChengyuItem stays null and initData is skipped.
                for (ChengyuItem item : mCurrentData) {
                    if (item.getId() == mCurrentSubjectNumber) {
                        mCurrentChengyuItem = item;
                        mCurrentSubjectNumber = mCurrentData.indexOf(item);
                    }
                }
                mCurrentTime = intent.getIntExtra(NET_DATA_TIME_KEY, 0);
                break;
            }
            // setLoaclView and initNormalData run before the first subject is shown, so the mode's
            // views and data sources exist when initData and the later advance steps use them.
            setLoaclView();
            initNormalData();
            if (mCurrentChengyuItem != null) {
                initData(mCurrentChengyuItem);
            }
            CyouLog.e(AnswerMainActivity2.class, "in AnswerMainActivity " + list.size() + " \n" + list.get(0).toString() + " type=" + mType + "  mCurrentSubjectNumber=" + mCurrentSubjectNumber);
        }
    }

    private void initViews() {
        mUserIcon = (ImageView) findViewById(R.id.answer_main_user_icon);
        mUserName = (TextView) findViewById(R.id.answer_main_user_name);
        mSupport = (Button) findViewById(R.id.answer_main_support);
        mReport = (Button) findViewById(R.id.answer_main_report);
        mShare = (Button) findViewById(R.id.answer_main_share);
        mShowAnswerBtn = (Button) findViewById(R.id.answer_main_show_answer);
        mGuessPhoto = (ImageView) findViewById(R.id.answer_main_guess_photo);
        mAnswerResultView = (LinearLayout) findViewById(R.id.answer_main_result_view);
        mGridView = (GridView) findViewById(R.id.answer_main_all_result);
        mGradeText = (TextView) findViewById(R.id.answer_main_normal_info);
        mGradeLinearLayout = (LinearLayout) findViewById(R.id.answer_main_normal_info_layout);
        mUserInfoView = (LinearLayout) findViewById(R.id.answer_main_user_info_view);
        mSupport.setOnClickListener(this);
        mReport.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mShowAnswerBtn.setOnClickListener(this);
        mSupport.setClickable(true);
        mReport.setClickable(true);
    }

    private void initTitleViews() {
        // The title back button follows the same path as the hardware back key.
        setLeftButtonOnClick(R.drawable.title_back_btn_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        showScore(R.drawable.main_title_score);
    }

    /**
     * Removes every pending clock message so at most one tick chain runs; each restart calls this
     * before sending START, since two chains would each take a second off per second.
     */
    private void clearTimeControlHandler() {
        timeControlHandler.removeMessages(TIME_CONTROL_START);
        timeControlHandler.removeMessages(TIME_CONTROL_COUNTDOWN);
        timeControlHandler.removeMessages(TIME_CONTROL_STOP);
        timeControlHandler.removeMessages(TIME_CONTROL_PAUSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CyouLog.e(AnswerMainActivity2.class, "------------------------");
        // Resumes the countdown only for a timed round that was counting and has neither a popup
        // nor the share window showing; in those cases the popup's buttons or onDismissWindow
        // resume it.
        if (isTimeCounting && isHaveTime) {
            if (mPopupWindow == null || (mPopupWindow != null && !mPopupWindow.isShowing())) {
                if (!mSharedWindow.isShowing()) {
                    clearTimeControlHandler();
                    timeControlHandler.sendEmptyMessage(TIME_CONTROL_START);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the tick chain without touching time, so onResume continues from the same second.
        if (isTimeCounting && isHaveTime) {
            clearTimeControlHandler();
            timeControlHandler.sendEmptyMessage(TIME_CONTROL_PAUSE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An online round ends as soon as the screen is no longer visible.
        if (mType == TYPE_ONLINE) {
            clearTimeControlHandler();
            finish();
        }
    }

    /**
     * Ends the countdown. Only when time has run down to 0 and the activity is not being destroyed
     * does it open the local or net result popup, or for online rounds record a time-up and fetch
     * the next puzzle. It then shows the final seconds and restores INIT_TIME, which blocks grid
     * taps in timed modes until the next START.
     */
    private void stopTime() {
        isTimeCounting = false;
        clearTimeControlHandler();
        if (time == 0 && !isOnDestroy) {
            if (mType == TYPE_LOCAL || mType == TYPE_NET) {
                showPopupWindow();
            } else if (mType == TYPE_ONLINE) {
                mCurrtenStatus = STATUS_TIME_UP;
                liveSubjectEnd();
            }
        }
        setTopTextText(String.valueOf(time));
        time = INIT_TIME;
    }

    private void initMemoryData() {
        // Clears the answered-subject list at the start of a pass or a restart.
        if (mAnswerSubjectList == null) {
            mAnswerSubjectList = new ArrayList<AnswerSubject2>();
        } else {
            mAnswerSubjectList.clear();
        }
    }

    /**
     * Shows one subject: local rounds use a bundled drawable plus the pass label, net rounds the
     * author and a remote picture, online rounds a large remote bitmap. Slots are built here at
     * once, while candidates are built in the background by GetAllResultData. A null item changes
     * nothing.
     */
    private void initData(ChengyuItem data) {
        if (data != null) {
            if (mType == TYPE_LOCAL) {
                int resId = data.getResId(this);
                mGuessPhoto.setImageResource(resId);
                initPassInfoData();
            } else if (mType == TYPE_NET) {
                setUserInfo(data);
                setImagePic(mGuessPhoto, data.getPhotoUrl());
            } else if (mType == TYPE_ONLINE) {
                AsyncImageLoader.loadBigBitmap(mGuessPhoto, data.getPhotoUrl());
            }
            initResultViews(data);
            GetAllResultData task = new GetAllResultData(data);
            task.execute();
        }
    }

    /**
     * Only non-empty fields replace the views, so an empty name or photo URL leaves the previous
     * author's value on screen.
     */
    private void setUserInfo(ChengyuItem item) {
        if (item != null) {
            User u = item.getUser();
            if (u != null) {
                mUserPhotoUrl = u.getImage_url();
                mUserNameString = u.getUsername();
                CyouLog.e(AnswerMainActivity2.class, "-----------------\nmUserPhotoUrl=" + mUserPhotoUrl + " mUserNameString=" + mUserNameString);
                if (!Utils.isStringEmpty(mUserPhotoUrl)) {
                    setImagePic(mUserIcon, mUserPhotoUrl);
                }
                if (!Utils.isStringEmpty(mUserNameString)) {
                    setTextString(mUserName, mUserNameString);
                }
            } else {
                CyouLog.e(AnswerMainActivity2.class, "-----------------null");
            }
        }
    }

    /**
     * Builds the local pass label from the pass number (mCurrentChengyuPos + 1), a numbered
     * subject name and the points the subject will score, matching getAnswerSubjectGrade.
     */
    private void initPassInfoData() {
        // Subjects 0 and 1 are normal ones worth GRADE_LOCAL_NORMAL_SUBJECT, numbered from
        // mCharacterNumbers at their own index.
        if (mCurrentSubjectNumber == 0 || mCurrentSubjectNumber == 1) {
            String characterNumber = null;
            if (mCurrentSubjectNumber < mCharacterNumbers.length) {
                characterNumber = mCharacterNumbers[mCurrentSubjectNumber];
            }
            mGradeText.setText(String.format(mPassInfoMsg, String.valueOf(mCurrentChengyuPos + 1), String.format(mPassTypeLocal, characterNumber), GRADE_LOCAL_NORMAL_SUBJECT));
        } else if (mCurrentSubjectNumber > 1) {
            // Random subjects are numbered from index 0 of mCharacterNumbers, so subject 2 is the
            // first random one; from subject 10 the plain number is used instead, and only while
            // the subject index is below the array length.
            String characterNumber = null;
            if (mCurrentSubjectNumber < mCharacterNumbers.length) {
                if (mCurrentSubjectNumber - 2 >= 0 && mCurrentSubjectNumber - 2 < mCharacterNumbers.length) {
                    if (mCurrentSubjectNumber < 10) {
                        characterNumber = mCharacterNumbers[mCurrentSubjectNumber - 2];
                    } else {
                        characterNumber = String.valueOf(mCurrentSubjectNumber);
                    }
                }
            }
            if (mCurrentSubjectNumber == 2) {
                mGradeText.setText(String.format(mPassInfoMsg, String.valueOf(mCurrentChengyuPos + 1), String.format(mPassTypeRandom, characterNumber), GRADE_BASE_LOCAL_RANDOM_SUBJECT + GRADE_LOCAL_NORMAL_SUBJECT));
            } else {
                // Later random subjects are worth the previous subject's recorded points plus one;
                // if subject 3 follows a subject 2 that scored 2, the label shows 3, and with no
                // record for the previous subject it shows 1.
                int grade = getPreAnswerSubjectGrade();
                mGradeText.setText(String.format(mPassInfoMsg, String.valueOf(mCurrentChengyuPos + 1), String.format(mPassTypeRandom, characterNumber), grade + GRADE_INCREMENT_LOCAL_RANDOM_SUBJECT));
            }
        }
    }

    /**
     * The background step builds a new candidate list; onPostExecute puts it in
     * mCurrentCharacterData and the grid together, so the main thread never reads a list being
     * filled. The clock starts only after the candidates are on screen.
     */
    class GetAllResultData extends AsyncTask<Void, Void, List<GuessCharacter>> {

        private ChengyuItem item;

        GetAllResultData(ChengyuItem item) {
            this.item = item;
        }

        @Override
        protected List<GuessCharacter> doInBackground(Void... params) {
            return makeCharacterData(item);
        }

        @Override
        protected void onPostExecute(List<GuessCharacter> result) {
            super.onPostExecute(result);
            if (result != null) {
                mCurrentCharacterData = result;
                // The old candidates are removed before the new list goes in, so grid positions
                // match indices in mCurrentCharacterData.
                mAdapter.removeAllData();
                mAdapter.addSource(mCurrentCharacterData);
                if (isHaveTime) {
                    if (mType == TYPE_ONLINE) {
                        // Online rounds restart from the given time for every puzzle; other modes
                        // keep the current value of time, which is how a local pass shares one
                        // countdown across all its subjects.
                        time = mCurrentTime;
                    }
                    isTimeCounting = true;
                    clearTimeControlHandler();
                    timeControlHandler.sendEmptyMessage(TIME_CONTROL_START);
                }
            }
        }

    }

    /**
     * Advances within the current list. When the list is used up, local rounds append a random
     * subject from the pool when it holds any, but only while the clock is running (time neither 0
     * nor INIT_TIME).
     * Net rounds fetch more subjects, and the fetch listener continues from the next index.
     */
    private void nextSubject() {
        // Support and report are disabled after one use and become usable again for each new
        // subject.
        mSupport.setClickable(true);
        mReport.setClickable(true);
        if (mCurrentSubjectNumber >= 0 && mCurrentSubjectNumber + 1 < mCurrentData.size()) {
            mCurrentSubjectNumber += 1;
            mCurrentChengyuItem = mCurrentData.get(mCurrentSubjectNumber);
            initData(mCurrentChengyuItem);
        } else {
            if (mType == TYPE_LOCAL) {
                CyouLog.e(AnswerMainActivity2.class, "---------");
                if (mRandomChengyuItems != null && mRandomChengyuItems.size() > 0 && time != 0 && time != INIT_TIME) {
                    int len = mRandomChengyuItems.size();
                    CyouLog.e(AnswerMainActivity2.class, "len=========" + len);
                    Random rand = new Random();
                    // Picks a pool index uniformly from 0 to len - 1.
                    int pos = rand.nextInt(len);
                    if (pos >= 0 && pos < len) {
                        ChengyuItem item = mRandomChengyuItems.get(pos);
                        if (item != null) {
                            if (mCurrentData != null) {
                                // The random subject is appended so the index-based grade rules
                                // treat it as the next subject in the pass.
                                mCurrentData.add(item);
                                mCurrentChengyuItem = item;
                                mCurrentSubjectNumber = mCurrentData.indexOf(item);
                                initData(mCurrentChengyuItem);
                            }
                        }
                    }
                } else {
                    CyouLog.e(AnswerMainActivity2.class, "mRandomChengyuItems=null");
                }
            } else if (mType == TYPE_NET) {
                // The listener set in initNormalData continues once the fetch is saved.
                mManager.getDataFromNet();
            }
        }
    }

    /**
     * Replays the round: clears recorded points and, for local rounds, returns to subject 0, while
     * net and online rounds replay the current index. stopTime resets the clock to INIT_TIME
     * without a popup since time is not 0 here, and initData then starts a fresh countdown.
     */
    private void restart() {
        if (mCurrentData != null) {
            initMemoryData();
            if (mType == TYPE_LOCAL) {
                if (mCurrentSubjectNumber >= 1) {
                    mCurrentSubjectNumber = 0;
                }
            }
            mCurrentChengyuItem = mCurrentData.get(mCurrentSubjectNumber);
            stopTime();
            initData(mCurrentChengyuItem);
        }
    }

    /**
     * Moves to the following pass only when the current one is marked answered, which endGamePass
     * does when subject 1 was solved. It loads that pass's subjects, clears points and shows
     * subject 0; past the last pass the activity finishes, and an unanswered pass only shows a
     * toast.
     */
    private void nextPass() {
        if (mType == TYPE_LOCAL) {
            if (mCurrentChengyuPos >= 0 && mCurrentChengyuPos < mAllLocalData.size()) {
                CustomsPassData olditem = mAllLocalData.get(mCurrentChengyuPos);
                if (olditem != null) {
                    if (olditem.isAnswer()) {
                        if (mCurrentChengyuPos + 1 < mAllLocalData.size()) {
                            CustomsPassData item = mAllLocalData.get(mCurrentChengyuPos + 1);
                            if (item != null) {
                                mCurrentData = item.getChengYuItemList();
                                // The pass index is recomputed from the new pass's first id rather
                                // than incremented.
                                mCurrentChengyuPos = mCurrentData.get(0).getId() / 2;
                                mCurrentSubjectNumber = 0;
                                mCurrentChengyuItem = mCurrentData.get(mCurrentSubjectNumber);
                                initMemoryData();
                                mSupport.setClickable(true);
                                mReport.setClickable(true);
                                initData(mCurrentChengyuItem);
                            }
                        } else {
                            finish();
                        }
                    } else {
                        Toast.makeText(this, R.string.customs_pass_item_click_goon_error_text, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * true for local rounds: the author area is hidden, support and report become invisible but
     * keep their space, and the show-answer button and pass label appear; false does the reverse.
     */
    private void setViewVisibilty(boolean isLoacl) {
        mUserIcon.setVisibility(isLoacl ? View.GONE : View.VISIBLE);
        mUserName.setVisibility(isLoacl ? View.GONE : View.VISIBLE);
        mSupport.setVisibility(isLoacl ? View.INVISIBLE : View.VISIBLE);
        mReport.setVisibility(!isLoacl ? View.VISIBLE : View.INVISIBLE);
        mShowAnswerBtn.setVisibility(isLoacl ? View.VISIBLE : View.GONE);
        mGradeText.setVisibility(isLoacl ? View.VISIBLE : View.GONE);
        mGradeLinearLayout.setVisibility(isLoacl ? View.VISIBLE : View.GONE);
        mUserInfoView.setVisibility(!isLoacl ? View.VISIBLE : View.GONE);
    }

    private void setLoaclView() {
        if (mType == TYPE_LOCAL) {
            setTopTextVisibilty(true);
            setViewVisibilty(true);
            // Local rounds also get a restart button, which pauses the clock and asks before
            // restarting.
            setLeftButtonOnClick2(R.drawable.answer_main_restart_btn_selector, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRestartWindow();
                }
            });
        } else if (mType == TYPE_NET) {
            setTopTextVisibilty(false);
            setViewVisibilty(false);
        } else if (mType == TYPE_ONLINE) {
            // Online rounds hide author, support, report and the pass label, leaving the other
            // views as the layout sets them.
            setTopTextVisibilty(true);
            mUserIcon.setVisibility(View.INVISIBLE);
            mUserName.setVisibility(View.INVISIBLE);
            mSupport.setVisibility(View.INVISIBLE);
            mReport.setVisibility(View.INVISIBLE);
            mGradeLinearLayout.setVisibility(View.GONE);
            mUserInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates one blank slot per result character, only for results of 1 to 9 characters, reusing
     * the slot list object. Tapping a slot sends its character back to the grid.
     */
    private void initResultViews(ChengyuItem item) {
        if (item != null) {
            String resultString = item.getResult();
            if (!Utils.isStringEmpty(resultString)) {
                int resultNums = resultString.length();
                if (resultNums > 0 && resultNums < 10) {
                    mAnswerResultView.removeAllViews();
                    if (mCurrentResultTextViews == null) {
                        mCurrentResultTextViews = new ArrayList<ResultTextViews>();
                    } else {
                        mCurrentResultTextViews.clear();
                    }
                    for (int i = 0; i < resultNums; i++) {
                        final TextView view = new TextView(this);
                        view.setBackgroundResource(R.drawable.guess_main_char_bg);
                        view.setTextColor(Color.BLACK);
                        view.setGravity(Gravity.CENTER);
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resultTextViewClick(view);
                            }
                        });
                        mAnswerResultView.addView(view);
                        ResultTextViews textViewItem = new ResultTextViews();
                        textViewItem.textView = view;
                        mCurrentResultTextViews.add(textViewItem);
                        CyouLog.e(AnswerMainActivity2.class, i + "  =" + resultString.substring(i, i + 1));
                    }
                }
            }
        }
    }

    /**
     * Empty slots are ignored. The slot's stored grid index marks that candidate visible again,
     * the slot is cleared, any red flashing is stopped with message 3, and the grid redraws; this
     * runs on a posted Runnable on the main thread.
     */
    private void resultTextViewClick(final View v) {
        final TextView view = (TextView) v;
        String showString = view.getText().toString().trim();
        if (mCurrentResultTextViews != null && !Utils.isStringEmpty(showString)) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    for (int i = 0; i < mCurrentResultTextViews.size(); i++) {
                        ResultTextViews item = mCurrentResultTextViews.get(i);
                        if (v == item.textView) {
                            int pos = item.position;
                            if (pos >= 0 && pos < mCurrentCharacterData.size()) {
                                GuessCharacter mGuessCharacter = mCurrentCharacterData.get(pos);
                                if (mGuessCharacter != null) {
                                    mGuessCharacter.setShow(true);
                                    view.setText("");
                                    textColorHandler.removeMessages(1);
                                    textColorHandler.removeMessages(2);
                                    textColorHandler.sendEmptyMessage(3);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Wraps each string from getCharacters, in shuffled order, as a visible candidate, so list
     * index and grid position agree. Returns null only for a null item, and an empty list when
     * there are no characters.
     */
    private List<GuessCharacter> makeCharacterData(ChengyuItem item) {
        List<GuessCharacter> data = null;
        if (item != null) {
            data = new ArrayList<GuessCharacter>();
            List<String> chsList = getCharacters(item);
            if (chsList != null) {
                for (int i = 0; i < chsList.size(); i++) {
                    GuessCharacter itemCharacter = new GuessCharacter();
                    itemCharacter.setCharacter(chsList.get(i));
                    itemCharacter.setShow(true);
                    data.add(itemCharacter);
                }
            }
        }
        return data;
    }

    /**
     * Returns the answer's characters mixed with random ones and shuffled, or null when the result
     * is empty.
     */
    private List<String> getCharacters(ChengyuItem item) {
        if (item != null) {
            String result = item.getResult();
            if (!Utils.isStringEmpty(result)) {
                int len = result.length();
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < len; i++) {
                    String ch = result.substring(i, i + 1);
                    if (!Utils.isStringEmpty(ch)) {
                        list.add(ch);
                    }
                }
                // 补足到24个候选字
                int randomChsLen = 24 - len;
                // A four-character result gets 20 random fillers; a result of 24 or more
                // characters gets none. If the generator throws, filling stops and the grid has
                // fewer than 24 entries.
                if (24 != randomChsLen && randomChsLen > 0) {
                    for (int i = 0; i < randomChsLen; i++) {
                        try {
                            list.add(RandomChinese.createChineseFromUnicode());
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
                if (!list.isEmpty()) {
                    // Shuffling hides the answer order among the fillers.
                    Collections.shuffle(list);
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Pairs a slot with the grid index of the candidate placed in it; the index is only meaningful
     * while the slot holds text.
     */
    class ResultTextViews {
        public TextView textView;
        public int position;
    }

    @Override
    protected void onActivityDestroy() {
        isOnDestroy = true;
        stopTime();
        postLocalGrade();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes single sign-on results back to the SNS manager used for sharing.
        mSnsManager.onSsoResult(requestCode, resultCode, data);
    }

    Handler timeControlHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case TIME_CONTROL_START:
                // In local rounds a tick arriving while a popup or the share window is showing
                // ends the chain without rescheduling, until something sends START again.
                if (mType == TYPE_LOCAL && (mPopupWindow != null && mPopupWindow.isShowing() || (mSharedWindow != null && mSharedWindow.isShowing()))) {
                    break;
                }
                // A tick shows time, schedules the next tick one second later and then decrements,
                // so 45 down to 0 appear in turn. The tick that finds time already 0 sends STOP,
                // and stopTime clears the tick already scheduled.
                setTopTextText(String.valueOf(time));
                timeControlHandler.sendEmptyMessageDelayed(TIME_CONTROL_START, 1000);
                if ((time - 1) >= 0) {
                    time -= 1;
                } else {
                    timeControlHandler.sendEmptyMessage(TIME_CONTROL_STOP);
                }
                break;
            case TIME_CONTROL_STOP:
                stopTime();
                break;
            case TIME_CONTROL_PAUSE:
                timeControlHandler.removeMessages(TIME_CONTROL_START);
                break;
            }
        }

    };
    /**
     * Set once teardown starts; stopTime checks it.
     */
    private boolean isOnDestroy = false;

    /**
     * Runs nextSubject or nextPass from the main loop after the delay chosen by the sender, which
     * is 2 seconds at every call here.
     */
    Handler controlHanler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case GAME_NEXT_SUBJECT:
                nextSubject();
                break;
            case GAME_NEXT_CUSTOMS_PASS:
                nextPass();
                break;
            }
        }

    };

    /**
     * Counts red phases of the slot flashing; message 3 and checkSuccess reset it to 0 before
     * flashing starts.
     */
    private int count = 0;
    private long firClick;
    private long secClick;

    // 1: 标红；2: 恢复黑色并继续闪烁；3: 停止闪烁
    Handler textColorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Each red phase lasts 500 ms and bumps count; message 2 restores black and queues
            // another red phase while count is at most 10. Starting from 0 the slots turn red 11
            // times, about 11 seconds in all.
            case 1:
                for (int i = 0; i < mCurrentResultTextViews.size(); i++) {
                    mCurrentResultTextViews.get(i).textView.setTextColor(Color.RED);
                }
                textColorHandler.sendEmptyMessageDelayed(2, 500);
                count++;
                break;
            case 2:
                int len = mCurrentResultTextViews.size();
                for (int i = 0; i < len; i++) {
                    TextView v = mCurrentResultTextViews.get(i).textView;
                    v.setTextColor(Color.BLACK);
                }
                if (count <= 10) {
                    textColorHandler.sendEmptyMessageDelayed(1, 500);
                }
                break;
            case 3:
                count = 0;
                len = mCurrentResultTextViews.size();
                for (int i = 0; i < len; i++) {
                    TextView v = mCurrentResultTextViews.get(i).textView;
                    v.setTextColor(Color.BLACK);
                }
                break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        // Show-answer spends BUY_ANWSER_GRADE integral when at least that much is saved and
        // reveals half the answer; otherwise only a toast appears. Support and report act only in
        // net rounds. Share takes a screenshot in the background and opens the share window with
        // it.
        switch (v.getId()) {
        case R.id.answer_main_show_answer:
            int grade = getLocalSaveIntegral();
            // A negative amount is saved so the integral goes down by BUY_ANWSER_GRADE.
            if (grade >= BUY_ANWSER_GRADE) {
                saveLocalShowIntegral(-BUY_ANWSER_GRADE);
                showNoticeWindow(mCurrentChengyuItem.getResult());
            } else {
                Toast.makeText(this, getResources().getString(R.string.answer_notice), Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.answer_main_support:
            if (mType == TYPE_NET) {
                // Acts on the subject at the current index, which is the one on screen.
                ChengyuItem item = mCurrentData.get(mCurrentSubjectNumber);
                if (item != null) {
                    support(item.getId());
                    mSupport.setClickable(false);
                }
            }
            break;
        case R.id.answer_main_report:
            if (mType == TYPE_NET) {
                ChengyuItem item = mCurrentData.get(mCurrentSubjectNumber);
                if (item != null) {
                    report(item.getId());
                    mReport.setClickable(false);
                }
            }
            break;
        case R.id.answer_main_share:
            if (!com.zenlanor.chengyu.utils.Utils.hasInternet(this)) {
                Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            } else {
                setLoadingDialogVisibility(true);
                new AsyncScreenShotTask(this, new ScreenShotListener() {

                    @Override
                    public void onShotFinished(Bitmap result) {
                        // The same bitmap goes to the share window twice, once wrapped as a
                        // UMImage and once as the raw bitmap.
                        UMImage image = new UMImage(AnswerMainActivity2.this, result);
                        mSharedWindow.setUMImage(image);
                        mSharedWindow.setWxBitmap(result);
                        setLoadingDialogVisibility(false);
                        mSharedWindow.showAtLocation(findViewById(R.id.title_top_text), Gravity.CENTER, 0, 0);
                    }

                }).execute();
            }
            break;
        default:
            break;
        }
    }

    private String getCurrentPhotoUrl() {
        if (mCurrentSubjectNumber >= 0 && mCurrentSubjectNumber < mCurrentData.size()) {
            ChengyuItem item = mCurrentData.get(mCurrentSubjectNumber);
            if (item != null) {
                return item.getPhotoUrl();
            }
        }
        return null;
    }

    private int getCurrentPhotoId() {
        if (mCurrentSubjectNumber >= 0 && mCurrentSubjectNumber < mCurrentData.size()) {
            ChengyuItem item = mCurrentData.get(mCurrentSubjectNumber);
            if (item != null) {
                return item.getResId(this);
            }
        }
        return 0;
    }

    /**
     * True only when every slot holds text; false when no slots exist.
     */
    private boolean checkResultTextViewIsAllHaveText() {
        boolean allHaveText = false;
        if (mCurrentResultTextViews != null) {
            allHaveText = true;
            for (ResultTextViews item : mCurrentResultTextViews) {
                String str = item.textView.getText().toString().trim();
                if (Utils.isStringEmpty(str)) {
                    allHaveText = false;
                    break;
                }
            }
        }
        return allHaveText;
    }

    /**
     * Puts the tapped candidate into the first empty slot, hides it in the grid, remembers its
     * grid index for undo, and checks the answer each time a character is placed. The loop stops
     * at the first empty slot even when the index is out of range, so at most one slot is filled
     * per tap.
     */
    private synchronized void setCharactersAndCheckSuccess(AnswerMainGridItem itemView, int pos) {
        String setStr = itemView.getItemString();
        if (!Utils.isStringEmpty(setStr)) {
            int len = mCurrentResultTextViews.size();
            if (mCurrentResultTextViews != null && len > 0) {
                for (int i = 0; i < len; i++) {
                    ResultTextViews textViewItem = mCurrentResultTextViews.get(i);
                    TextView v = textViewItem.textView;
                    if (v != null) {
                        String str = v.getText().toString().trim();
                        if (Utils.isStringEmpty(str)) {
                            if (pos >= 0 && pos < mCurrentCharacterData.size()) {
                                v.setText(setStr);
                                mCurrentCharacterData.get(pos).setShow(false);
                                textViewItem.position = pos;
                                checkSuccess();
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Points for the current subject. Local: subjects 0 and 1 score 1, subject 2 scores 2, and
     * each later subject scores one more than the recorded points of the one before, so 3, 4, 5
     * and so on; with no record for the previous subject it scores 0. Net subjects carry their own
     * grade; online rounds score 0 here.
     */
    private int getAnswerSubjectGrade() {
        if (mType == TYPE_LOCAL) {
            if (mCurrentSubjectNumber < 2) {
                return GRADE_LOCAL_NORMAL_SUBJECT;
            } else if (mCurrentSubjectNumber == 2) {
                return (GRADE_BASE_LOCAL_RANDOM_SUBJECT + GRADE_LOCAL_NORMAL_SUBJECT);
            }
            if (mAnswerSubjectList != null) {
                for (AnswerSubject2 item : mAnswerSubjectList) {
                    if (item != null && item.pos == (mCurrentSubjectNumber - 1)) {
                        return (item.grade + GRADE_INCREMENT_LOCAL_RANDOM_SUBJECT);
                    }
                }
            }
        } else if (mType == TYPE_NET) {
            if (mCurrentChengyuItem != null) {
                return mCurrentChengyuItem.getGrade();
            }
        }
        return 0;
    }

    /**
     * Recorded points of the subject just before the current one in local rounds, or 0 when none
     * is recorded.
     */
    private int getPreAnswerSubjectGrade() {
        if (mType == TYPE_LOCAL) {
            if (mAnswerSubjectList != null) {
                for (AnswerSubject2 item : mAnswerSubjectList) {
                    if (item != null && item.pos == (mCurrentSubjectNumber - 1)) {
                        return item.grade;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * One answered subject: its index in mCurrentData and the points it scored.
     */
    class AnswerSubject2 {
        public int pos;
        public int grade;

        public AnswerSubject2(int pos, int grade) {
            this.pos = pos;
            this.grade = grade;
        }
    }

    /**
     * Called when a local countdown reaches 0. If at least one subject was answered, it adds up
     * their points, marks passes answered when subject 1 was solved, keeps the larger of the
     * stored and new pass grade, adds the new total to the saved integral and writes all passes.
     * Example: subjects 0 to 3 answered score 1 + 1 + 2 + 3 = 7.
     */
    private void endGamePass() {
        if (mType == TYPE_LOCAL) {
            if (mAllLocalData != null && (mCurrentChengyuPos >= 0 && mCurrentChengyuPos < mAllLocalData.size())) {
                CustomsPassData itemPassData = mAllLocalData.get(mCurrentChengyuPos);
                if (itemPassData != null && mAnswerSubjectList != null && mAnswerSubjectList.size() != 0) {
                    int grade = 0;
                    for (AnswerSubject2 item : mAnswerSubjectList) {
                        if (item != null) {
                            if (item.pos == 1) {
                                itemPassData.setAnswer(true);
                                // Solving subject 1 also sets the answered flag on the following
                                // pass, when there is one.
                                if (mCurrentChengyuPos >= 0 && (mCurrentChengyuPos + 1) < mAllLocalData.size()) {
                                    CustomsPassData nextItem = mAllLocalData.get(mCurrentChengyuPos + 1);
                                    if (nextItem != null) {
                                        nextItem.setAnswer(true);
                                    }
                                }
                            }
                            grade += item.grade;
                        }
                    }
                    int oldGrade = itemPassData.getGrade();
                    // The stored pass grade only rises: a run scoring 5 after a best of 7 keeps 7,
                    // while the integral still grows by 5.
                    if (oldGrade <= grade) {
                        oldGrade = grade;
                    }
                    itemPassData.setGrade(oldGrade);
                    saveLocalShowIntegral(grade);
                    saveDataToDisk();
                }
            }
        }
    }

    private void saveLocalNetAnswerSubjectStatus(int pos, int grade) {
        // Entries are appended in answer order; lookups match on pos, not on list position.
        mAnswerSubjectList.add(new AnswerSubject2(pos, grade));
    }

    @SuppressLint("ShowToast")
    private void checkSuccess() {
        // Joins the slot texts in order and compares them with the result. A match records the
        // points; local and net rounds advance after 2 seconds with a toast, net rounds also queue
        // the subject for grade posting, and online rounds go to the live flow.
        StringBuffer sBuffer = new StringBuffer();
        int len = mCurrentResultTextViews.size();
        for (int i = 0; i < len; i++) {
            ResultTextViews textViewItem = mCurrentResultTextViews.get(i);
            TextView v = textViewItem.textView;
            if (v != null) {
                String str = v.getText().toString().trim();
                sBuffer.append(str);
            }
        }

        // The result is compared as a whole string, so the right characters in the wrong slots
        // still fail.
        if (sBuffer.toString().equals(mCurrentChengyuItem.getResult())) {
            String toastStr = null;
            int grade = getAnswerSubjectGrade();
            saveLocalNetAnswerSubjectStatus(mCurrentSubjectNumber, grade);
            if (mType == TYPE_LOCAL) {
                controlHanler.sendEmptyMessageDelayed(GAME_NEXT_SUBJECT, 2000);
                toastStr = String.format(mAnswerSuccessToastText, String.valueOf(grade));
            } else if (mType == TYPE_NET) {
                controlHanler.sendEmptyMessageDelayed(GAME_NEXT_SUBJECT, 2000);
                if (mCurrentSubjectNumber >= 0 && mCurrentSubjectNumber < mCurrentData.size()) {
                    // The queue is stored first, then reread into mNeed2PostGradeData, and posting
                    // starts from its first entry.
                    if (addNeedPostGradeClass2Sp(mCurrentData.get(mCurrentSubjectNumber))) {
                        mNeed2PostGradeData = getSaveNeed2PostGradeClassData();
                        postGradeToNet.sendEmptyMessage(0);
                        CyouLog.e(AnswerMainActivity2.class, "-------postNetGrade-----start------");
                    } else {
                        CyouLog.e(AnswerMainActivity2.class, "-------postNetGrade-----error------");
                    }
                }
                toastStr = getResources().getString(R.string.answer_main_answer_success_net_toast_txt);
            } else if (mType == TYPE_ONLINE) {
                mCurrtenStatus = STATUS_ANSWER_SUCCESS;
                liveSubjectEnd();
            }
            if (mType != TYPE_ONLINE) {
                Toast toast = Toast.makeText(this, toastStr, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (sBuffer.toString().length() == mCurrentChengyuItem.getResult().length()) {
            // There is one slot per result character and each holds one character, so equal length
            // means a full but wrong row: a failure toast, red flashing and a shake. A partly
            // filled row does nothing.
            Toast toast = Toast.makeText(this, R.string.answer_main_answer_fail_txt, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            count = 0;
            textColorHandler.sendEmptyMessage(1);
            mAnswerResultView.startAnimation(shake);
        }
    }

    /**
     * Fetches the next live puzzle and, only after a correct answer, also posts that answer.
     */
    private void liveSubjectEnd() {
        if (mCurrentData != null) {
            getNextPuzzleData();
            if (mCurrtenStatus == STATUS_ANSWER_SUCCESS) {
                postLiveResult();
            }
        }
    }

    /**
     * With another subject in the list, asks the live manager for the next puzzle while the
     * loading dialog shows; with none left it opens the completion screen for the current program.
     */
    private void getNextPuzzleData() {
        boolean isLast = false;
        if ((mCurrentSubjectNumber + 1) < mCurrentData.size()) {
            ChengyuItem nextItem = mCurrentData.get(mCurrentSubjectNumber + 1);
            if (nextItem != null) {
                setLoadingDialogVisibility(true);
                // The request names the current puzzle and the id of the next subject.
                mLiveDataManager.getLivePuzzleData(mCurrentChengyuItem.getPuzzleId(), isLast ? -1 : nextItem.getId(), new LiveDataListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onRetry() {
                        liveSubjectEnd();
                    }

                    @Override
                    public void onFinished(Object data) {
                        LivePuzzleData item = (LivePuzzleData) data;
                        setLoadingDialogVisibility(false);
                        // When the returned puzzle id is -1 the completion screen opens with the
                        // returned data; otherwise the notice screen opens as great or time-up
                        // according to mCurrtenStatus. The status is reset to -1 afterwards.
                        if (item.getPuzzleId() == -1) {
                            Intent intent = new Intent(AnswerMainActivity2.this, LiveCompleteActivity.class);
                            ArrayList listItem = new ArrayList();
                            listItem.add(data);
                            intent.putParcelableArrayListExtra("intent_extra_item_data_key", listItem);
                            startActivity(intent);
                        } else {
                            if (item != null) {
                                int type = -1;
                                if (mCurrtenStatus == STATUS_ANSWER_SUCCESS) {
                                    type = LiveNoticeActivity.TYPE_GREAT;
                                } else if (mCurrtenStatus == STATUS_TIME_UP) {
                                    type = LiveNoticeActivity.TYPE_TIME_UP;
                                }
                                goToView(item, type);
                            }
                        }
                        mCurrtenStatus = -1;
                    }

                    @Override
                    public void onFailed(Throwable e, String responseBody) {
                        setLoadingDialogVisibility(false);
                    }

                    @Override
                    public void onFailed(String msg) {
                        setLoadingDialogVisibility(false);
                    }

                }, true);
            }
        } else {
            Intent intent = new Intent(this, LiveCompleteActivity.class);
            intent.putExtra("intent_extra_key_program_id", this.mCurrentChengyuItem.getPuzzleId());
            startActivity(intent);
        }
    }

    /**
     * Starts the notice screen with the puzzle data and the whole subject list wrapped as element
     * 0, as initIntentExtraData expects. A type other than great, wait or time-up starts nothing.
     */
    private void goToView(LivePuzzleData data, int type) {
        Intent intent = new Intent(this, LiveNoticeActivity.class);
        if (type == LiveNoticeActivity.TYPE_GREAT) {
            intent.putExtra("intent_extra_type_key", LiveNoticeActivity.TYPE_GREAT);
        } else if (type == LiveNoticeActivity.TYPE_LIVE_WAIT) {
            intent.putExtra("intent_extra_type_key", LiveNoticeActivity.TYPE_LIVE_WAIT);
        } else if (type == LiveNoticeActivity.TYPE_TIME_UP) {
            intent.putExtra("intent_extra_type_key", LiveNoticeActivity.TYPE_TIME_UP);
        } else {
            CyouLog.e(AnswerMainActivity2.class, "-------goToView-----error--the else is not have----");
            return;
        }
        ArrayList listItem = new ArrayList();
        listItem.add(data);
        intent.putParcelableArrayListExtra("intent_extra_item_data_key", listItem);
        ArrayList listChengyuItem = new ArrayList();
        listChengyuItem.add(mCurrentData);
        intent.putParcelableArrayListExtra(ANSWER_INTENT_EXTRA_DATA_KEY, listChengyuItem);
        startActivity(intent);
    }

    /**
     * Posts the current answer; on success the returned integral is saved for this puzzle, and on
     * either failure the item is queued through addNeedPostLiveGradeClass2Sp.
     */
    private void postLiveResult() {
        if (mCurrentSubjectNumber < mCurrentData.size() && mCurrentChengyuItem != null) {
            mLiveDataManager.getLiveAnswerData(mCurrentChengyuItem.getId(), mCurrentChengyuItem.getResult(), new LiveDataListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onRetry() {

                }

                @Override
                public void onFinished(Object data) {
                    LivePuzzleData item = (LivePuzzleData) data;
                    if (item != null) {
                        saveAnswerSubjectStatus(mCurrentChengyuItem.getPuzzleId(), mCurrentChengyuItem.getId(), item.getIntegral());
                    }
                }

                @Override
                public void onFailed(Throwable e, String responseBody) {
                    addNeedPostLiveGradeClass2Sp(mCurrentChengyuItem);
                }

                @Override
                public void onFailed(String msg) {
                    addNeedPostLiveGradeClass2Sp(mCurrentChengyuItem);
                }

            }, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // isInClick drops taps for 300 ms after an accepted one. Only visible candidates are
        // placed, and a full row shows a toast instead.
        if (!isInClick) {
            // Net rounds always accept taps; timed rounds accept them only after the first tick
            // has moved time off INIT_TIME.
            if (mType == TYPE_NET || time != INIT_TIME) {
                isInClick = true;
                doubleClickHandler.sendEmptyMessageDelayed(0, 300);
                AnswerMainGridItem itemView = (AnswerMainGridItem) v;
                if (itemView.isShowing()) {
                    if (!checkResultTextViewIsAllHaveText()) {
                        setCharactersAndCheckSuccess(itemView, pos);
                    } else {
                        Toast.makeText(this, R.string.answer_main_answer_four_characters_txt, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Clears isInClick when the 300 ms delay ends.
     */
    Handler doubleClickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isInClick = false;
        }

    };

    private boolean isInClick = false;
    PopupWindow mPopupWindow = null;

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Ignored while the share window is open. Before the clock has ticked, and always in net
     * rounds where time stays INIT_TIME, the screen closes directly; otherwise a dialog asks
     * whether to abandon.
     */
    private void backPressed() {
        if (mSharedWindow == null || (mSharedWindow != null && !mSharedWindow.isShowing())) {
            if (time == INIT_TIME) {
                finish();
            } else {
                backExitActivity();
            }
        }
    }

    private void backExitActivity() {
        showCancelGameWindow();
    }

    // 是否过关
    private boolean isPass() {
        // A local pass counts as passed once subject 1 was answered.
        if (mType == TYPE_LOCAL) {
            if (mAnswerSubjectList != null) {
                for (AnswerSubject2 item : mAnswerSubjectList) {
                    if (item != null && item.pos == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Continue button of the result popup: dismisses it and moves to the next pass after 2
     * seconds.
     */
    class GoOnListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            controlHanler.sendEmptyMessageDelayed(GAME_NEXT_CUSTOMS_PASS, 2000);
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * Shared by the result popup and the restart dialog.
     */
    class ReStartListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            restart();
        }
    }

    /**
     * Same screenshot-and-share steps as the share button, after closing the result popup.
     */
    class ShareListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (!com.zenlanor.chengyu.utils.Utils.hasInternet(AnswerMainActivity2.this)) {
                Toast.makeText(AnswerMainActivity2.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            } else {
                setLoadingDialogVisibility(true);
                new AsyncScreenShotTask(AnswerMainActivity2.this, new ScreenShotListener() {

                    @Override
                    public void onShotFinished(Bitmap result) {
                        UMImage image = new UMImage(AnswerMainActivity2.this, result);
                        mSharedWindow.setUMImage(image);
                        setLoadingDialogVisibility(false);
                        mSharedWindow.setWxBitmap(result);
                        mSharedWindow.showAtLocation(findViewById(R.id.title_top_text), Gravity.CENTER, 0, 0);
                    }

                }).execute();
            }
        }
    }

    /**
     * Stops the clock before finishing so no further tick runs.
     */
    class BackListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            stopTime();
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            AnswerMainActivity2.this.finish();
        }
    }

    /**
     * Closes the dialog and, except in online rounds, restarts the tick chain from the paused
     * value of time.
     */
    class CancleListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (isTimeCounting && isHaveTime && mType != TYPE_ONLINE) {
                clearTimeControlHandler();
                timeControlHandler.sendEmptyMessage(TIME_CONTROL_START);
            }
        }
    }

    /**
     * Result popup for a local or net countdown reaching 0. endGamePass runs first so pass state
     * and integral are saved before the player picks an action.
     */
    private void showPopupWindow() {
        endGamePass();
        View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.answer_main_timeup_main, null);
        TextView content = (TextView) v.findViewById(R.id.answer_main_timeup_main_content);
        Button goon = (Button) v.findViewById(R.id.answer_main_timeup_main_goon_btn);
        if (isPass()) {
            goon.setVisibility(View.VISIBLE);
            // Continue appears only for a passed pass that is not the last; with 10 passes, index
            // 9 gives 9 + 1 == 10 and hides it.
            if ((mCurrentChengyuPos + 1) == mAllLocalData.size()) {
                goon.setVisibility(View.GONE);
            }
        } else {
            goon.setVisibility(View.GONE);
        }
        Button restrat = (Button) v.findViewById(R.id.answer_main_timeup_main_restart_btn);
        Button share = (Button) v.findViewById(R.id.answer_main_timeup_main_share_btn);
        Button back = (Button) v.findViewById(R.id.answer_main_timeup_main_back_btn);

        setShowTextResult(content);

        goon.setOnClickListener(new GoOnListener());
        restrat.setOnClickListener(new ReStartListener());
        share.setOnClickListener(new ShareListener());
        back.setOnClickListener(new BackListener());

        // Each popup replaces mPopupWindow, which the clock, resume and dismiss code treat as the
        // one open popup.
        mPopupWindow = new PopupWindow(v);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAtLocation(findViewById(R.id.title_top_text), Gravity.CENTER, 0, 0);
    }

    /**
     * Pauses the clock and shows the answer with the first half of its characters revealed and the
     * rest as placeholders. OK closes it and resumes the clock except in online rounds.
     */
    private void showNoticeWindow(String answer) {
        if (isTimeCounting && isHaveTime) {
            clearTimeControlHandler();
            timeControlHandler.sendEmptyMessage(TIME_CONTROL_PAUSE);
        }
        View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.answer_main_notice_window, null);
        LinearLayout noticeLayout = (LinearLayout) v.findViewById(R.id.answer_main_notice_liner);
        int length = answer.length();
        for (int i = 0; i < length; i++) {
            TextView tv = new TextView(this);
            tv.setTextSize(getResources().getDimension(R.dimen.answer_notice_text_size));
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.answer_notice_background);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            if (i != 0) {
                params.setMargins(getResources().getDimensionPixelSize(R.dimen.answer_notice_text_margin), 0, 0, 0);
            }
            // Integer division decides the split: four characters reveal two, five reveal two and
            // hide three.
            if (i < (length / 2)) {
                tv.setText(answer.substring(i, i + 1));
            } else {
                tv.setText(getResources().getString(R.string.answer_notice_no));
            }
            noticeLayout.addView(tv, params);
        }

        ImageButton okBtn = (ImageButton) v.findViewById(R.id.answer_notice_ok);
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                if (isTimeCounting && isHaveTime) {
                    if (mType != TYPE_ONLINE) {
                        clearTimeControlHandler();
                        timeControlHandler.sendEmptyMessage(TIME_CONTROL_START);
                    }
                }
            }
        });

        mPopupWindow = new PopupWindow(v);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAtLocation(findViewById(R.id.title_top_text), Gravity.CENTER, 0, 0);
    }

    private void showNoInternetWindow() {
        View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.answer_main_no_internet_window, null);
        ImageButton button = (ImageButton) v.findViewById(R.id.answer_no_internet_resubmit);
        ImageButton cancel = (ImageButton) v.findViewById(R.id.answer_no_internet_cancel);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        mPopupWindow = new PopupWindow(v);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAtLocation(findViewById(R.id.title_top_text), Gravity.CENTER, 0, 0);
    }

    /**
     * Pauses the clock and asks whether to restart; cancelling resumes it.
     */
    private void showRestartWindow() {
        if (isTimeCounting && isHaveTime) {
            clearTimeControlHandler();
            timeControlHandler.sendEmptyMessage(TIME_CONTROL_PAUSE);
        }
        View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.answer_main_dialog_retry, null);
        Button retry = (Button) v.findViewById(R.id.answer_dialog_retry_btn);
        Button cancle = (Button) v.findViewById(R.id.answer_dialog_cancle_btn);
        retry.setOnClickListener(new ReStartListener());
        cancle.setOnClickListener(new CancleListener());

        mPopupWindow = new PopupWindow(v);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAtLocation(findViewById(R.id.title_top_text), Gravity.CENTER, 0, 0);
    }

    /**
     * Abandon button: stops the clock so no tick runs after the screen closes.
     */
    class AbandonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            stopTime();
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            AnswerMainActivity2.this.finish();
        }
    }

    /**
     * Pauses the clock except in online rounds, where it keeps running behind the dialog, then
     * offers abandon or cancel.
     */
    private void showCancelGameWindow() {
        if (isTimeCounting && isHaveTime) {
            if (mType != TYPE_ONLINE) {
                clearTimeControlHandler();
                timeControlHandler.sendEmptyMessage(TIME_CONTROL_PAUSE);
            }
        }
        View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.answer_main_dialog_abandon, null);
        Button abandon = (Button) v.findViewById(R.id.answer_dialog_abandon_btn);
        Button cancle = (Button) v.findViewById(R.id.answer_dialog_cancle_btn);
        abandon.setOnClickListener(new AbandonListener());
        cancle.setOnClickListener(new CancleListener());
        mPopupWindow = new PopupWindow(v);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAtLocation(findViewById(R.id.title_top_text), Gravity.CENTER, 0, 0);
    }

    class DoubleClickListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 200) {
                        Toast.makeText(AnswerMainActivity2.this, "DoubleClick", Toast.LENGTH_SHORT).show();
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    } else {
                        return false;
                    }
                }

            }
            return true;
        }
    }

    /**
     * Total points recorded in this local run; 0 in other modes.
     */
    private int getCurrentGrade() {
        int grade = 0;
        if (mType == TYPE_LOCAL) {
            for (AnswerSubject2 item : mAnswerSubjectList) {
                if (item != null) {
                    grade += item.grade;
                }
            }
        }
        return grade;
    }

    /**
     * Local time-up text: the failure wording when the run ended before reaching the random
     * subjects, the success wording otherwise, each with the number answered and the total points.
     * Other modes set null text.
     */
    private void setShowTextResult(TextView v) {
        String string = null;
        if (mType == TYPE_LOCAL) {
            if (mCurrentSubjectNumber < 2) {
                String str = getResources().getString(R.string.answer_main_timeup_fail_content);
                string = String.format(str, String.valueOf(mAnswerSubjectList.size()), "" + getCurrentGrade());
            } else {
                String str = getResources().getString(R.string.answer_main_timeup_success_content);
                string = String.format(str, String.valueOf(mAnswerSubjectList.size()), "" + getCurrentGrade());
            }
        }
        v.setText(string);
    }

    /**
     * Reports the subject by id; the loading dialog covers the request and parserJson shows the
     * outcome for JSON object replies.
     */
    private void report(final int id) {
        setLoadingDialogVisibility(true);
        NetWorkApi api = new NetWorkApi();
        api.requestReportData(ParamUtils.getRequestHeaders(mSp), ParamUtils.getReportParams(id), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                String s = errorResponse == null ? "null" : errorResponse.toString();
                CyouLog.e(AnswerMainActivity2.class, s);
                setLoadingDialogVisibility(false);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                CyouLog.e(AnswerMainActivity2.class, "statusCode=" + statusCode + " response=" + (response == null ? null : response.toString()));
                setLoadingDialogVisibility(false);
                parserJson(response, R.string.answer_main_report_success, R.string.answer_main_report_fail, R.string.answer_main_report_fail_with_error);
            }

            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                super.onSuccess(statusCode, response);
                CyouLog.e(AnswerMainActivity2.class, "statusCode=" + statusCode + " response=" + (response == null ? null : response.toString()));
                setLoadingDialogVisibility(false);
            }

            @Override
            protected void handleFailureMessage(Throwable e, String responseBody) {
                setLoadingDialogVisibility(false);
                CyouLog.e(AnswerMainActivity2.class, "exception=" + e.getMessage());
                super.handleFailureMessage(e, responseBody);
            }
        });
        CyouLog.e(AnswerMainActivity2.class, "------report-------end-----");
    }

    /**
     * Same flow as report, for a support vote.
     */
    private void support(final int id) {
        setLoadingDialogVisibility(true);
        NetWorkApi api = new NetWorkApi();
        api.requestSupportData(ParamUtils.getRequestHeaders(mSp), ParamUtils.getSupportParams(id), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                String s = errorResponse == null ? "null" : errorResponse.toString();
                CyouLog.e(AnswerMainActivity2.class, s);
                setLoadingDialogVisibility(false);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                CyouLog.e(AnswerMainActivity2.class, "statusCode=" + statusCode + " response=" + (response == null ? null : response.toString()));
                setLoadingDialogVisibility(false);
                parserJson(response, R.string.answer_main_support_success, R.string.answer_main_support_fail, R.string.answer_main_support_fail_with_error);
            }

            @Override
            protected void handleFailureMessage(Throwable e, String responseBody) {
                setLoadingDialogVisibility(false);
                CyouLog.e(AnswerMainActivity2.class, "exception=" + e.getMessage());
                super.handleFailureMessage(e, responseBody);
            }
        });
        CyouLog.e(AnswerMainActivity2.class, "-------support-----end------");
    }

    /**
     * Reads a boolean success field: true shows the success text, false shows the message field
     * after the error prefix when present, or the plain failure text. A reply without success
     * shows nothing.
     */
    private void parserJson(JSONObject response, int successResid, int failResid, int failWithErorResid) {
        if (response != null && response.has("success")) {
            try {
                boolean success = response.getBoolean("success");
                if (success) {
                    Toast.makeText(this, successResid, Toast.LENGTH_SHORT).show();
                } else {
                    if (response.has("message")) {
                        String message = response.getString("message");
                        String msg = getResources().getString(failWithErorResid) + message;
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, failResid, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the saved local integral when it is not 0; replies are only logged.
     */
    private void postLocalGrade() {
        int grade = getLocalSaveIntegral();

        if (grade != 0) {
            NetWorkApi api = new NetWorkApi();
            api.requestPostLocalGradeData(ParamUtils.getRequestHeaders(mSp), ParamUtils.getPostLoaclGradeParams(grade), new JsonHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    String s = errorResponse == null ? "null" : errorResponse.toString();
                    CyouLog.e(AnswerMainActivity2.class, s);
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    CyouLog.e(AnswerMainActivity2.class, "statusCode=" + statusCode + " response=" + (response == null ? null : response.toString()));
                }

                @Override
                public void onSuccess(int statusCode, JSONArray response) {
                    super.onSuccess(statusCode, response);
                    CyouLog.e(AnswerMainActivity2.class, "statusCode=" + statusCode + " response=" + (response == null ? null : response.toString()));
                }

                @Override
                protected void handleFailureMessage(Throwable e, String responseBody) {
                    setLoadingDialogVisibility(false);
                    CyouLog.e(AnswerMainActivity2.class, "exception=" + e.getMessage());
                    super.handleFailureMessage(e, responseBody);
                }
            });
        }
        CyouLog.e(AnswerMainActivity2.class, "-------postLocalGrade-----end------");
    }

    /**
     * Posts the first queued net subject. On a JSON object reply the title score is refreshed
     * through registration, and when the reply says success the entry is removed from the same
     * list that postGradeToNet passes in, the shorter list is stored and the next post is
     * triggered. An empty list ends the chain.
     */
    private void postNetGrade(final List<ChengyuItem> items) {
        if (items != null && items.size() > 0) {
            final ChengyuItem item = items.get(0);
            if (item != null) {
                final int id = item.getId();
                final String result = item.getResult();
                CyouLog.e(AnswerMainActivity2.class, "-------postLocalGrade-----result=------=" + result + " id=" + id);
                if (Utils.isStringsEmpty(result)) {
                    NetWorkApi api = new NetWorkApi();
                    api.requestPostNetGradeData(ParamUtils.getRequestHeaders(mSp), ParamUtils.getPostNetGradeParams(id, result), new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable e, JSONObject errorResponse) {
                            super.onFailure(e, errorResponse);
                            String s = errorResponse == null ? "null" : errorResponse.toString();
                            CyouLog.e(AnswerMainActivity2.class, s);
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                            if (mCurrentChengyuItem != null) {
                                getRegisterTask();
                            }
                            CyouLog.e(AnswerMainActivity2.class, "statusCode=" + statusCode + " response=" + (response == null ? null : response.toString()));
                            if (response != null && response.has("success")) {
                                try {
                                    boolean success = response.getBoolean("success");
                                    if (success) {
                                        items.remove(item);
                                        // The chain continues only when the store reports a write;
                                        // saveNeed2PostGradeData2Sp skips the write when the
                                        // stored list already equals this one.
                                        if (saveNeed2PostGradeData2Sp(items)) {
                                            postGradeToNet.sendEmptyMessage(0);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONArray response) {
                            super.onSuccess(statusCode, response);
                            CyouLog.e(AnswerMainActivity2.class, "statusCode=" + statusCode + " response=" + (response == null ? null : response.toString()));
                        }

                        @Override
                        protected void handleFailureMessage(Throwable e, String responseBody) {
                            setLoadingDialogVisibility(false);
                            CyouLog.e(AnswerMainActivity2.class, "exception=" + e.getMessage());
                            super.handleFailureMessage(e, responseBody);
                        }
                    });
                    CyouLog.e(AnswerMainActivity2.class, "-------postNetGrade-----end------");
                }
            }
        } else {
            CyouLog.e(AnswerMainActivity2.class, "-------postNetGrade-----size==0------");
        }
    }

    /**
     * Each message posts the head of mNeed2PostGradeData, so the queue drains one item per round
     * trip.
     */
    Handler postGradeToNet = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            postNetGrade(mNeed2PostGradeData);
        }
    };
    private List<ChengyuItem> mNeed2PostGradeData = null;

    /**
     * Appends an item to the stored queue, starting a new list when none is stored, and returns
     * whether the write succeeded.
     */
    private boolean addNeedPostGradeClass2Sp(ChengyuItem saveItem) {
        boolean saveSuccess = false;
        if (saveItem != null) {
            List<ChengyuItem> list = getSaveNeed2PostGradeClassData();
            if (list == null) {
                list = new ArrayList<ChengyuItem>();
            }
            list.add(saveItem);
            saveSuccess = PreferenceUtils.putObject(mSp, PREF_NEED_TO_POST_GRADE_CLASS_SAVE_KEY, list);
        }
        return saveSuccess;
    }

    /**
     * Writes the list only when it differs from the stored one and returns false otherwise; null
     * stores an empty list.
     */
    private boolean saveNeed2PostGradeData2Sp(List<ChengyuItem> list) {
        boolean saveSuccess = false;
        if (list != null) {
            boolean isEquals = PreferenceUtils.isObjectEqual(mSp, PREF_NEED_TO_POST_GRADE_CLASS_SAVE_KEY, list);
            if (!isEquals) {
                saveSuccess = PreferenceUtils.putObject(mSp, PREF_NEED_TO_POST_GRADE_CLASS_SAVE_KEY, list);
            }
        } else {
            saveSuccess = PreferenceUtils.putObject(mSp, PREF_NEED_TO_POST_GRADE_CLASS_SAVE_KEY, new ArrayList<ChengyuItem>());
        }
        return saveSuccess;
    }

    /**
     * Registers again and, on success, redraws the title score.
     */
    private void getRegisterTask() {
        RegisterManager mRegisterManager = new RegisterManager(this, mSp, application);
        mRegisterManager.register(new RegisterListener() {

            @Override
            public void onSuccess(JSONObject response) {
                showScore(R.drawable.main_title_score);
                CyouLog.e(AnswerMainActivity2.class, "-------onSuccess----*******--");
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onEnd() {
                CyouLog.e(AnswerMainActivity2.class, "-------onEnd------");
            }

        });
    }

    /**
     * Returns the stored queue, or null when nothing is stored.
     */
    private List<ChengyuItem> getSaveNeed2PostGradeClassData() {
        return (List<ChengyuItem>) PreferenceUtils.getObject(mSp, PREF_NEED_TO_POST_GRADE_CLASS_SAVE_KEY, null);
    }

    /**
     * Share window callbacks pause the clock while the window is shown and resume it when
     * dismissed, except in online rounds.
     */
    @Override
    public void onStartWindowShow() {
        if (isTimeCounting && isHaveTime) {
            if (mType != TYPE_ONLINE) {
                clearTimeControlHandler();
                timeControlHandler.sendEmptyMessage(TIME_CONTROL_PAUSE);
            }
        }
    }

    @Override
    public void onDismissWindow() {
        if (isTimeCounting && isHaveTime) {
            if (mType != TYPE_ONLINE) {
                clearTimeControlHandler();
                timeControlHandler.sendEmptyMessage(TIME_CONTROL_START);
            }
        }
    }

    /**
     * Destroys the old drawing cache first so the returned bitmap shows the picture currently in
     * mGuessPhoto.
     */
    public Bitmap getCurrentPuzzle() {
        mGuessPhoto.destroyDrawingCache();
        mGuessPhoto.buildDrawingCache();
        return mGuessPhoto.getDrawingCache();
    }
}
