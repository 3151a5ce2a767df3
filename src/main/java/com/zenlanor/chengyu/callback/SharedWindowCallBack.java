/*
 * Callbacks fired when a share window starts showing and when it is dismissed.
 */
package com.zenlanor.chengyu.callback;

public interface SharedWindowCallBack {

	/**
	 * 开始显示分享窗口
	 */
	public void onStartWindowShow();
	
	/**
	 * 销毁窗口
	 */
	public void onDismissWindow();
	
}
