/*
 * A loading dialog showing one line of text, by default the load_content string. Both constructors
 * go through init, which inflates the layout, sets the text, makes the dialog cancellable and
 * sizes the window from the screen width held by the app object. The text can be replaced later
 * from a string or a resource id.
 */
package com.zenlanor.chengyu.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlanor.chengyu.ChengyuApp;
import com.zenlanor.chengyu.R;

public class LoadingDialog extends Dialog {
    
	private LayoutInflater mInflater;
	private Activity mActivity;
	private TextView mLoadText;
	private String mLoadContent;
	
	public LoadingDialog(Activity activity){
		super(activity,R.style.LoadDialog);
		mLoadContent=activity.getResources().getString(R.string.load_content);
		init(activity,mLoadContent);
	}
	
	public LoadingDialog(Activity activity,String loadContent){
		super(activity, R.style.LoadDialog);
		init(activity,loadContent);
	}
	
	private void init(Activity activity,String loadContent){
		this.mActivity=activity;
		this.mLoadContent=loadContent;
		mInflater = LayoutInflater.from(activity);
		View view = mInflater.inflate(R.layout.dialog_loading, null);
		mLoadText = (TextView)view.findViewById(R.id.load_text);
		mLoadText.setText(mLoadContent);
		setContentView(view);
		// Back press cancels the dialog, firing any listener set through setCancelListener, but
		// touches outside do not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		ChengyuApp app=(ChengyuApp)mActivity.getApplication();
		int w=app.getScreen_width();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// The window is 0.618 of the screen width and half that in height: for w = 1080, width is
		// (int)667.44 = 667 and height is (int)333.5 = 333.
		int width=(int)(w * 0.618f);
		int height=(int)(width*0.5f);
		params.width = width;
		params.height = height;
		dialogWindow.setAttributes(params);
	}
	
	public void setCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		setOnCancelListener(onCancelListener);
	}
	
	public void setLoadContent(String loadContent) {
	    this.mLoadContent=loadContent;
	    mLoadText.setText(mLoadContent);
	}
	
	/**
	 * Unlike the string overload, this one leaves mLoadContent unchanged, so that field keeps the
	 * earlier text.
	 */
	public void setLoadContent(int loadContentResid) {
	    mLoadText.setText(loadContentResid);
	}
	
	@Override
	public void show(){
	    super.show();
	}
}
