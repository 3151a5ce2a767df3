/*
 * Maps each server call to one fixed path under HOST and sends it as a GET or a POST through one
 * shared AsyncHttpClient. The caller's header and parameter maps, and its JsonHttpResponseHandler,
 * are passed to the client unchanged. No method here reads the response itself.
 */
package com.zenlanor.chengyu.net;

import com.zenlanor.sdk.network.synchttp.AsyncHttpClient;
import com.zenlanor.sdk.network.synchttp.JsonHttpResponseHandler;

import java.util.Map;

/**
 * The game server's requests. Each answer reaches its handler on the UI thread.
 */
public class NetWorkApi {
	/**
	 * Every path below is appended to this, so it must end with a slash.
	 */
	public static final String HOST = "http://chengyu.example/";

	/**
	 * One client per NetWorkApi instance, shared by all of its requests.
	 */
	private final AsyncHttpClient mClient = new AsyncHttpClient();

	/**
	 * Sent as a POST, as is bind.
	 */
	public void requestRegisterData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.post(HOST + "user/register", headers, params, handler);
	}

	/**
	 * The profile read is a GET, unlike register and bind.
	 */
	public void requestProfileData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.get(HOST + "user/profile", headers, params, handler);
	}

	public void requestBindData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.post(HOST + "user/bind", headers, params, handler);
	}

	/**
	 * A GET; the question bank parameters, such as limit, go with it.
	 */
	public void requestQuestionBankData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.get(HOST + "puzzle/bank", headers, params, handler);
	}

	/**
	 * Support, report and upload are all POSTs to paths under puzzle/.
	 */
	public void requestSupportData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.post(HOST + "puzzle/support", headers, params, handler);
	}

	public void requestReportData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.post(HOST + "puzzle/report", headers, params, handler);
	}

	public void requestUploadImageData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.post(HOST + "puzzle/upload", headers, params, handler);
	}

	/**
	 * Local and net grades go to separate paths under grade/, both as POSTs.
	 */
	public void requestPostLocalGradeData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.post(HOST + "grade/local", headers, params, handler);
	}

	public void requestPostNetGradeData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.post(HOST + "grade/net", headers, params, handler);
	}

	/**
	 * A GET to subject/list.
	 */
	public void requestSubjectData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.get(HOST + "subject/list", headers, params, handler);
	}

	/**
	 * Program, puzzle and next are GETs under live/, while answer below is the only POST there.
	 */
	public void requestGetNetLiveProgramData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.get(HOST + "live/program", headers, params, handler);
	}

	public void requestGetNetLivePuzzleData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.get(HOST + "live/puzzle", headers, params, handler);
	}

	/**
	 * A POST to live/answer.
	 */
	public void requestPostNetLiveAnswerData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.post(HOST + "live/answer", headers, params, handler);
	}

	/**
	 * A GET to live/next.
	 */
	public void requestNextProgramData(Map<String, String> headers, Map<String, String> params, JsonHttpResponseHandler handler) {
		mClient.get(HOST + "live/next", headers, params, handler);
	}
}
