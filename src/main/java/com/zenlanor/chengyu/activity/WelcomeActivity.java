/*
 * Runs the splash screen: it loads local data, reads the consumer key and, when online, registers
 * the client. A successful registration starts two independent requests. The version check may set
 * hasNewVersion, updateURL and updateInfo. The configuration fetch stores the server URLs on the
 * application object and saves the startup image URL. mHandler drives timing: GOHOME fires 5 s
 * after onCreate, opens the update screen if a newer version was already found, and starts the
 * advertisement. The network callbacks and the handler share these fields, so anything a callback
 * sets after GOHOME has run is never acted on.
 */
package com.zenlanor.chengyu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.Configuration;
import com.zenlanor.chengyu.GlobleConstant;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.Version;
import com.zenlanor.chengyu.manager.AsyncNativeDataTask;
import com.zenlanor.chengyu.manager.RegisterManager;
import com.zenlanor.chengyu.manager.UpgradeManager;
import com.zenlanor.chengyu.net.NetTask;
import com.zenlanor.chengyu.net.RequestData;
import com.zenlanor.chengyu.utils.Utils;
import com.zenlanor.fz.bundle.util.BundleUtil;
import com.zenlanor.fz.bundle.util.Config;
import com.zenlanor.sdk.image.AsyncImageLoader;
import com.zenlanor.sdk.log.CyouLog;
import com.zenlanor.sdk.preference.PreferenceUtils;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
  /**
   * Handler message codes: GOHOME is posted 5 s after onCreate, UPDATE is posted from GOHOME,
   * REGISTER_RETRY 5 s after a failed registration, and STARUP_IMG 2 s after the configuration
   * arrives.
   */
  private static final int GOHOME = 0;
  private static final int UPDATE = 1;
  private static final int REGISTER_RETRY = 2;
  private static final int STARUP_IMG = 3;
  private Context mContext;
  private ImageView imageView;
  private String updateURL, updateInfo;
  /**
   * Only ever set to true, by the version-check callback, and read only when GOHOME is handled, so
   * a version reply that arrives after the 5 s delay opens no update screen.
   */
  private boolean hasNewVersion = false;
  private UpgradeManager upgradeManager;
  /**
   * Decremented before each retry check: starting from 3, failures bring it to 2 and 1, which
   * retry, and then 0, which stops, so registration is tried at most three times.
   */
  private int retry_times = 3;
  /**
   * Preference key for the startup image URL: the configuration fetch writes it, and STARUP_IMG
   * reads it.
   */
  private final String imageUrlKey = "welcome_image_url";
  private ChengyuApp mApp;
  private BundleUtil mBundleUtil = null;

  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case GOHOME:
        if (hasNewVersion) {
          // sendEmptyMessage only queues UPDATE, so startAdvertisement below runs first and the
          // update screen starts on a later pass of this handler.
          sendEmptyMessage(UPDATE);
        }
        // 检查是否有广告启动
        mBundleUtil.startAdvertisement();
        break;
      case UPDATE:
        Intent intent = new Intent(WelcomeActivity.this,
            UpdateDialogActivity.class);
        intent.putExtra("url", updateURL);
        intent.putExtra("message", updateInfo);
        WelcomeActivity.this.startActivity(intent);
        break;
      case REGISTER_RETRY:
        if (--retry_times > 0) {
          getRegisterTask();
          break;
        }
        break;
      case STARUP_IMG:
        // Reads the URL back from preferences rather than from the parsed configuration; the
        // configuration callback stores it just after posting this delayed message.
        String url = PreferenceUtils.getString(mSp, imageUrlKey, "");
        if (Utils.isNotEmpty(url)) {
          AsyncImageLoader.loadBigBitmap(imageView, url);
        }
        break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built before anything else because the GOHOME handler and onBackPressed both call it.
    mBundleUtil = new BundleUtil(this, MainActivity.class, new Bundle(),
        Config.TMPDIRNAME);
    setContentView(R.layout.activity_welcome);
    mContext = this;
    mApp = (ChengyuApp) getApplication();
    loadNativeData();
    initView();
    initData();
    initScreenWH();
    // Fires after 5 s whether or not registration, the version check or the configuration have
    // finished, and also when the device is offline.
    mHandler.sendEmptyMessageDelayed(GOHOME, 5000);
  }

  private void loadNativeData() {
    AsyncNativeDataTask task = new AsyncNativeDataTask(this);
    task.loadNativeData(mSp);
  }

  /**
   * 获取当前屏幕的宽和高
   */
  public void initScreenWH() {
    DisplayMetrics dm = new DisplayMetrics();
    // Pixel size of the default display, stored on the application object.
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    mApp.setScreen_width(dm.widthPixels);
    mApp.setScreen_height(dm.heightPixels);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onBackPressed() {
	// Tears down the advertisement before the default back handling finishes the activity.
	mBundleUtil.destoryAdvertisement();
    super.onBackPressed();
  }

  @Override
  protected void onActivityDestroy() {
    // Left before the splash time ran out: neither adverts, main menu nor update screen open.
    mHandler.removeMessages(GOHOME);
  }

  private void initView() {
    imageView = (ImageView) findViewById(R.id.img_welcome);
  }

  private void initData() {
    // Set in the global constant before registration or any other request here is started.
    GlobleConstant.CONSUMER_KEY = Utils.getConsumerKey(this, mSp, "cusumer_key");

    if (Utils.hasInternet(this)) {
      getRegisterTask();
    } else {
      // Offline: no registration happens, so neither the version check nor the configuration runs;
      // only the GOHOME timer goes ahead.
      Toast.makeText(mContext,
          getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * 注册
   */
  private void getRegisterTask() {
    new RegisterManager(mContext, mSp, application)
        .register(new RegisterManager.RegisterListener() {
          @Override
          public void onStart() {

          }

          @Override
          public void onSuccess(JSONObject json) {
            // Both requests start only after registration succeeds and run independently of each
            // other.
            checkVersionTask();
            getConfigurationTask();
          }

          @Override
          public void onFail() {
            // After 5 s, the REGISTER_RETRY handler decides through retry_times whether to call
            // register again.
            mHandler.sendEmptyMessageDelayed(REGISTER_RETRY, 5000);
          }

          @Override
          public void onEnd() {

          }
        });
  }

  /**
   * 获取客户端配置信息
   */
  private void getConfigurationTask() {
    RequestData data = new RequestData();
    NetTask task = new NetTask();
    task.doGet("http://chengyu.example/system/configuration", data,
        new NetTask.NetListener() {

          @Override
          public void onSuccess(String json) {
            try {
              JSONObject jsonObject = new JSONObject(json);
              // Each field is copied only when its key is present, so missing ones keep the
              // Configuration defaults; any parse error is caught and only printed.
              if (jsonObject != null && jsonObject.has("success")) {
                boolean isSuccess = jsonObject.getBoolean("success");
                if (isSuccess && jsonObject.has("data")) {
                  JSONObject data = jsonObject.getJSONObject("data");
                  if (data != null) {
                    Configuration configuration = new Configuration();
                    if (data.has("startup_image_url"))
                      configuration.startup_image_url = data
                          .getString("startup_image_url");
                    if (data.has("promotion_url"))
                      configuration.promotion_url = data
                          .getString("promotion_url");
                    if (data.has("ranking_url"))
                      configuration.ranking_url = data.getString("ranking_url");
                    if (data.has("history_url"))
                      configuration.history_url = data.getString("history_url");
                    if (data.has("live_url"))
                      configuration.live_url = data.getString("live_url");

                    String url = configuration.startup_image_url;
                    mApp.setPromotion_url(configuration.promotion_url);
                    mApp.setRanking_url(configuration.ranking_url);
                    mApp.setHistory_url(configuration.history_url);
                    mApp.setLive_url(configuration.live_url);
                    mHandler.sendEmptyMessageDelayed(STARUP_IMG, 2000);
                    PreferenceUtils.putString(mSp, imageUrlKey, url);
                  }
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFails() {

          }

          @Override
          public void onException() {

          }
        });
  }

  /**
   * 网络请求检查版本信息
   */
  private void checkVersionTask() {
    try {
      String channel;
      ApplicationInfo applicationInfo = getPackageManager()
          .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      // Channel comes from the manifest meta-data TD_CHANNEL_ID; if the package lookup fails, the
      // exception is caught and no request is sent.
      channel = applicationInfo.metaData.getString("TD_CHANNEL_ID");

      RequestData data = new RequestData();
      data.putParam("channel", channel);
      data.putParam("version", UpgradeManager.getVersion(mContext));
      NetTask task = new NetTask();
      task.doGet("http://chengyu.example/system/version", data, new NetTask.NetListener() {
        @Override
        public void onSuccess(String json) {
          try {
            CyouLog.e(WelcomeActivity.class, "version=" + json);
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null && jsonObject.has("success")) {
              boolean isSuccess = jsonObject.getBoolean("success");
              if (isSuccess && jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                  Version ver = new Version();
                  // Without a "version" key, nothing is stored and no update state changes.
                  if (data.has("version")) {
                    ver.version = data.getString("version");
                    if (data.has("download"))
                      ver.download = data.getString("download");
                    if (data.has("required"))
                      ver.required = data.getBoolean("required");
                    if (data.has("created"))
                      ver.created = data.getString("created");
                    if (data.has("info"))
                      ver.info = data.getString("info");
                    // Kept for the UPDATE message, which passes them to UpdateDialogActivity as
                    // the "url" and "message" extras.
                    updateURL = ver.download;
                    updateInfo = ver.info;
                    // check is need update
                    upgradeManager = new UpgradeManager(mContext, updateURL);
                    boolean needUpdate = upgradeManager
                        .checkUpdateInfo(ver.version);
                    if (needUpdate)
                      hasNewVersion = true;
                  }
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFails() {
        }

        @Override
        public void onException() {
        }
      });
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }
}
