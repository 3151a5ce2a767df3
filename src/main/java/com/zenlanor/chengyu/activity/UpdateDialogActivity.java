/*
 * Shows an update prompt built from the "url" and "message" intent extras. The message fills a
 * scrollable text view. The update button swaps the content to the appupdate_dialog layout and
 * gives the URL to UpgradeManager, which shows its download dialog, and the cancel button finishes
 * the activity. The class also holds two AlertDialog builders with the same update and cancel
 * actions and a PopupWindow variant whose abandon button broadcasts the app's exit action.
 */
package com.zenlanor.chengyu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanor.chengyu.R;
import com.zenlanor.chengyu.manager.UpgradeManager;

/**
 * 版本升级对话框
 */
public class UpdateDialogActivity extends BaseActivity {
	/**
	 * Extra names read in onCreate: KEY carries the download URL and MESSAGE the text shown in the
	 * dialog body.
	 */
	public final static String KEY = "url";
	public final static String MESSAGE = "message";
	private String updateURL;
	private String updateMessage;
	private Context mContext;
	private UpgradeManager upgradeManager;
	private LinearLayout layout;
	/**
	 * Assigned only in showAbandonWindow; both of its buttons check it for null and for showing
	 * before dismissing.
	 */
	PopupWindow mPopupWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, so updateURL can reach
		// UpgradeManager as null.
		updateURL = intent.getStringExtra(KEY);
		updateMessage = intent.getStringExtra(MESSAGE);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and later passed to setContentView, so this view becomes the
		// activity's entire content.
		View view = inflater.inflate(R.layout.activity_main_dialog_update, null);
		TextView title = (TextView)view.findViewById(R.id.activity_main_dialog_update_title);
		TextView content = (TextView)view.findViewById(R.id.activity_main_dialog_update_content);
		Button updateBtn = (Button)view.findViewById(R.id.activity_main_update_dialog_exit_btn);
		Button cancle = (Button)view.findViewById(R.id.activity_main_update_dialog_cancle_btn);
		content.setText(updateMessage);
		// Lets a long message scroll inside the text view instead of being cut off at the layout's
		// height.
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		updateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The content is swapped before the download dialog opens, so the activity shows
				// the appupdate_dialog layout behind it; each tap builds a new UpgradeManager.
				setContentView(R.layout.appupdate_dialog);
				upgradeManager = new UpgradeManager(mContext, updateURL);
				upgradeManager.showDownloadDialog(mContext);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(view);
	}
	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog(final Context context,  boolean mandatory) {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		// Text comes entirely from string resources; the negative button starts the download
		// through UpgradeManager and the positive one closes the activity.
		builder.setTitle(getResources().getString(
				R.string.update_dialog_title));
		builder.setMessage(getResources().getString(
				R.string.update_dialog_message));
		// 更新
		builder.setNegativeButton(getResources().getString(
				R.string.update_dialog_button_1),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						upgradeManager = new UpgradeManager(mContext, updateURL);
						upgradeManager.showDownloadDialog(mContext);
					}
				});
		// 取消
		builder.setPositiveButton(getResources().getString(
				R.string.update_dialog_button_2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		AlertDialog noticeDialog = builder.create();
		// TYPE_SYSTEM_ALERT puts the dialog in a system-level window rather than the activity's
		// own window.
		noticeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		noticeDialog.show();
	}
	/**
	 * Builds the same prompt as showNoticeDialog, with the same texts, window type and button
	 * actions.
	 */
	private void showDialog(final Context context,  boolean mandatory) {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setTitle(getResources().getString(
				R.string.update_dialog_title));
		builder.setMessage(getResources().getString(
				R.string.update_dialog_message));
		// 更新
		builder.setNegativeButton(getResources().getString(
				R.string.update_dialog_button_1),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						upgradeManager = new UpgradeManager(mContext, updateURL);
						upgradeManager.showDownloadDialog(mContext);
					}
				});
		// 取消
		builder.setPositiveButton(getResources().getString(
				R.string.update_dialog_button_2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		AlertDialog noticeDialog = builder.create();
		noticeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		noticeDialog.show();
	}
	/**
	 * Puts the update layout in a PopupWindow spanning the screen width; abandon dismisses it and
	 * broadcasts the exit action, while cancel only dismisses it.
	 */
	private void showAbandonWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_main_dialog_update, null);
		TextView title = (TextView)view.findViewById(R.id.activity_main_dialog_update_title);
		TextView content = (TextView)view.findViewById(R.id.activity_main_dialog_update_content);
		Button abandon = (Button)view.findViewById(R.id.activity_main_update_dialog_exit_btn);
		Button cancle = (Button)view.findViewById(R.id.activity_main_update_dialog_cancle_btn);
		title.setText(getResources().getString(
				R.string.update_dialog_title));
		content.setText(getResources().getString(
				R.string.update_dialog_message));
		abandon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				// The popup is dismissed before the broadcast goes out; receivers registered for
				// this action decide what exiting does.
				sendBroadcast(new Intent("com.zenlanor.chengyu.exit.broadcast"));
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		mPopupWindow = new PopupWindow(view);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The title text view only supplies the window token for showAtLocation; with
		// Gravity.CENTER and zero offsets the popup is centred on screen.
		mPopupWindow.showAtLocation(findViewById(R.id.title_top_text), Gravity.CENTER, 0, 0);
	}
	@Override
	protected void onActivityDestroy() {
	}
}
