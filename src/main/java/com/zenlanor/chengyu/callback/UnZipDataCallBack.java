/*
 * Callbacks for the stages of an unzip job: preparation, start, success with a path, failure, and
 * post-execution.
 */
package com.zenlanor.chengyu.callback;

public interface UnZipDataCallBack{
	/**
	 * 开始解压缩前回调接口
	 */
	public void onPreExecute();
	/**
	 * 开始解压缩回调接口
	 */
	public void onStartUnzip();
	/**
	 * 解压完成回调接口
	 */
	public void onEndUnzip(String path);
	
	/**
	 * 解压失败回调接口
	 */
	public void onUnzipFail(Exception ex);
	
	/**
	 * 解压PostExecute回调接口
	 */
	public void onUnzipPostExecute();
	
}
