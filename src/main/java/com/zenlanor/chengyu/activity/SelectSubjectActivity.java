/*
 * Shows a list of drawing subjects fetched from the server and opens DrawActivity with the tapped
 * one, while refreshing the title-bar score on each resume. The subjects list is shared by the
 * network callback, which refills it in place, and by the adapter and click handler, which read
 * it. The change button reloads the list. The Sina and QQ buttons run an SNS authorization, and
 * bind then ties that user to the account, swapping the auth and unauth layouts and setting the
 * app's login flag on success. onActivityResult forwards single-sign-on results to the SNS manager
 * so authorization can complete.
 */
package com.zenlanor.chengyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.Register;
import com.zenlanor.chengyu.User;
import com.zenlanor.chengyu.adapter.SubjectListAdapter;
import com.zenlanor.chengyu.library.sns.SNSLoginManager;
import com.zenlanor.chengyu.net.NetWorkApi;
import com.zenlanor.chengyu.net.ParamUtils;
import com.zenlanor.chengyu.utils.Utils;
import com.zenlanor.sdk.log.CyouLog;
import com.zenlanor.sdk.network.synchttp.JsonHttpResponseHandler;
import com.zenlanor.sdk.preference.PreferenceUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSubjectActivity extends BaseActivity
		implements
			View.OnClickListener {
	private ListView subjectListView;
	/**
	 * Backing list handed to SubjectListAdapter and indexed by the item click handler, so
	 * loadSubject must refill this same object rather than replace it.
	 */
	private ArrayList<String> subjects;
	private SubjectListAdapter adapter;
	private ImageButton sinaBtn, qqBtn, changeBtn;
	private RelativeLayout authLayout;
	private LinearLayout unAuthLayout;
	/**
	 * Created in onCreate before any button can be tapped; onClick starts authorization through it
	 * and onActivityResult feeds it the SSO result.
	 */
	private SNSLoginManager mSnsManager;
	private ChengyuApp mApp;
	/**
	 * Count sent through ParamUtils.subjectParams, so each load or change-button press asks the
	 * server for four subjects.
	 */
	private int limit=4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityBackgroundDrawableResource(R.drawable.main_activity_bg);
		setActivityLayout(R.layout.activity_select);
		initTitle();
		mApp = (ChengyuApp) getApplication();
		subjects = new ArrayList<String>();
		mSnsManager = new SNSLoginManager(this);
		// Requested before initViews runs, yet its success handler calls
		// adapter.notifyDataSetChanged, so the adapter built in initViews has to exist by the time
		// that callback is delivered.
		loadSubject();
		initViews();
	}

	private void initTitle() {
		setLeftButtonOnClick(R.drawable.title_back_btn_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The right button gets an empty listener, so tapping the score area does nothing on this
		// screen.
		setRightButtonOnClick(R.drawable.main_title_score, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		showScore(R.drawable.main_title_score);
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, including coming back from DrawActivity, so the
		// title score reflects points earned there.
		loadScore();
		super.onResume();
	}

	/**
	 * Fetches the profile and shows a toast instead when offline. A response without a true
	 * "success" or without "data" leaves the stored and shown score untouched, and a field missing
	 * from "data" keeps the Register's default value.
	 */
	public void loadScore() {
		boolean internet = Utils.hasInternet(this);
		if (!internet) {
			Toast.makeText(this,
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		} else {
			NetWorkApi netWorkApi = new NetWorkApi();
			netWorkApi.requestProfileData(
					ParamUtils.getRequestHeaders(mSp), null,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							String msg = errorResponse == null ? "null"
									: errorResponse.toString();
							CyouLog.e(SelectSubjectActivity.class, msg);
							setLoadingDialogVisibility(false);
						}

						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							CyouLog.e(SelectSubjectActivity.class, response.toString());
							try {
								if (response.has("success")) {
									boolean success = response.getBoolean("success");
									if (success) {
										if (response.has("data")) {
											JSONObject json = response.getJSONObject("data");
											if (json != null) {
												Register reg = new  Register();
												if (json.has("integral")) {
													reg.integral = json.getInt("integral");
												}
												if (json.has("onlineIntegral")) {
													reg.onlineIntegral = json.getInt("onlineIntegral");
												}
												if (json.has("offlineIntegral")) {
													reg.offlineIntegral = json.getInt("offlineIntegral");
												}
												if (json.has("liveIntegral")) {
													reg.liveIntegral = json.getInt("liveIntegral");
												}
												// The title score is redrawn and the online integral
												// pushed to the application only when putObject
												// reports the Register was stored under "score_key".
												if (!PreferenceUtils.putObject(mSp, "score_key", reg)) {
													CyouLog.e(SelectSubjectActivity.class, "save score failed");
												} else {
													application.setOnlineIntegral(reg.onlineIntegral);
													showScore(R.drawable.main_title_score);
												}
												
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, response);
						}

						@Override
						protected void handleFailureMessage(Throwable e,
								String responseBody) {
							CyouLog.e(SelectSubjectActivity.class, "exception=" + e.getMessage());
							super.handleFailureMessage(e, responseBody);
						}
					});
		}
	}

	/**
	 * Shows the loading dialog for the request. The finally block hides it on every success path,
	 * including a JSONException, and handleFailureMessage hides it and shows a generic failure
	 * toast. A false "success" adds the server's "message" to the toast. Offline, only a toast
	 * appears and the current list stays.
	 */
	private void loadSubject() {
		boolean internet = Utils.hasInternet(this);
		if (!internet) {
			Toast.makeText(this,
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		} else {
			setLoadingDialogVisibility(true);
			NetWorkApi netWorkApi = new NetWorkApi();
			netWorkApi.requestSubjectData(
					ParamUtils.getRequestHeaders(mSp), ParamUtils.subjectParams(limit),
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							String msg = errorResponse == null ? "null"
									: errorResponse.toString();
							CyouLog.e(MyScoreActivity.class, msg);
							setLoadingDialogVisibility(false);
						}

						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							CyouLog.e(MyScoreActivity.class, response.toString());
							try {
								if (response != null && response.has("success")) {
									boolean success = response.getBoolean("success");
									if (success) {
										JSONArray jsonArray = response.getJSONArray("data");
										// Cleared only once new subjects arrive, so the change
										// button replaces the list and a failure keeps it.
										subjects.clear();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject json =  jsonArray.getJSONObject(i);
											// Each element needs a "subject" string; one without
											// it throws JSONException, which the catch below
											// handles.
											subjects.add(json.getString("subject"));
										}
										adapter.notifyDataSetChanged();
									} else {
										String msg = response.getString("message");
										Toast.makeText(
												SelectSubjectActivity.this,
												getResources().getString(R.string.request_fail) + ":" + msg,
												Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								setLoadingDialogVisibility(false);
							}

							super.onSuccess(statusCode, response);
						}

						@Override
						protected void handleFailureMessage(Throwable e,
								String responseBody) {
							setLoadingDialogVisibility(false);
							Toast.makeText(
									SelectSubjectActivity.this,
									getResources().getString(R.string.request_fail),
									Toast.LENGTH_SHORT).show();
							super.handleFailureMessage(e, responseBody);
						}
					});
		}
	}

	/**
	 * Picks between the two layouts from mApp.isLogin(): logged-in users see the auth layout and
	 * others the unauth layout; bind flips the same pair once binding succeeds.
	 */
	private void initViews() {
		authLayout = (RelativeLayout) findViewById(R.id.select_auth_layout);
		unAuthLayout = (LinearLayout) findViewById(R.id.select_unauth_layout);
		if (mApp.isLogin()) {
			authLayout.setVisibility(View.VISIBLE);
			unAuthLayout.setVisibility(View.GONE);
		} else {
			authLayout.setVisibility(View.GONE);
			unAuthLayout.setVisibility(View.VISIBLE);
		}
		sinaBtn = (ImageButton) findViewById(R.id.select_sina);
		qqBtn = (ImageButton) findViewById(R.id.select_qq);
		changeBtn = (ImageButton) findViewById(R.id.select_change_btn);
		subjectListView = (ListView) findViewById(R.id.select_subject_list);
		// The adapter wraps the subjects list itself, so rows appear only after loadSubject's
		// callback calls notifyDataSetChanged.
		adapter = new SubjectListAdapter(this, subjects);
		subjectListView.setAdapter(adapter);
		subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list the adapter draws, so the tapped row's text goes
				// to DrawActivity under the "subject" extra.
				String subject = subjects.get(position);
				Intent intent = new Intent(SelectSubjectActivity.this, DrawActivity.class);
				intent.putExtra("subject", subject);
				startActivity(intent);
			}
		});
		sinaBtn.setOnClickListener(this);
		qqBtn.setOnClickListener(this);
		changeBtn.setOnClickListener(this);
	}

	@Override
	protected void onActivityDestroy() {
	}

	@Override
	public void onClick(View v) {
		// The switch only chooses a platform. The change button reloads subjects and leaves
		// platform null, so only Sina and QQ reach the authorization below. For example, tapping
		// select_qq sets QZONE and opens the loading dialog, which stays up until bind's handlers
		// or onError hide it.
		SHARE_MEDIA platform = null;
		switch (v.getId()) {
			case R.id.select_sina :
				platform = SHARE_MEDIA.SINA;
				break;
			case R.id.select_qq :
				platform = SHARE_MEDIA.QZONE;
				break;
			case R.id.select_change_btn :
				loadSubject();
				break;
			default :
				break;
		}
		if (platform != null) {
			boolean internet = Utils.hasInternet(this);
			if (!internet) {
				Toast.makeText(this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			} else {
				setLoadingDialogVisibility(true);
				mSnsManager.doAuth(platform, new SNSLoginManager.SNSAuthListener() {
					@Override
					public void onSuccess(User result) {
						CyouLog.i(SelectSubjectActivity.class, "sns auth:" + result.toString());
						// The loading dialog opened before doAuth stays visible here; bind's
						// request handlers are the ones that hide it.
						bind(result);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						CyouLog.e(SelectSubjectActivity.class, "errorCode:" + errorCode + ",msg:"
								+ errorMessage);
						setLoadingDialogVisibility(false);
					}
				});
			}
		}

	}

	/**
	 * Sends the authorized user to the server to link it with the current account. Only a true
	 * "success" saves the user into mSp, swaps to the auth layout and sets the app's login flag; a
	 * false one toasts the server's "message". Each handler hides the loading dialog that onClick
	 * showed.
	 */
	private void bind(final User result) {
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.requestBindData(
				ParamUtils.getRequestHeaders(mSp), ParamUtils.bindParams(result),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						String msg = errorResponse == null ? "null"
								: errorResponse.toString();
						CyouLog.e(MyScoreActivity.class, msg);
						setLoadingDialogVisibility(false);
					}

					@Override
					public void onSuccess(int statusCode,
							JSONObject response) {
						CyouLog.e(MyScoreActivity.class, response.toString());
						try {
							if (response != null && response.has("success")) {
								boolean success = response.getBoolean("success");
								if (success) {
									result.save(mSp);
									unAuthLayout.setVisibility(View.GONE);
									authLayout.setVisibility(View.VISIBLE);
									mApp.setLogin(true);
								} else {
									String msg = response.getString("message");
									Toast.makeText(
											SelectSubjectActivity.this,
											getResources().getString(R.string.request_fail) + ":" + msg,
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							setLoadingDialogVisibility(false);
						}

						super.onSuccess(statusCode, response);
					}

					@Override
					protected void handleFailureMessage(Throwable e,
							String responseBody) {
						setLoadingDialogVisibility(false);
						Toast.makeText(
								SelectSubjectActivity.this,
								getResources().getString(R.string.request_fail),
								Toast.LENGTH_SHORT).show();
						CyouLog.e(SelectSubjectActivity.class, "exception=" + e.getMessage());
						super.handleFailureMessage(e, responseBody);
					}
				});
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Passes the result to the SNS manager first so an SSO authorization can finish and reach
		// the listener set up in onClick.
		mSnsManager.onSsoResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
