/*
 * Base async-http handler that checks each response and passes only good payloads to the
 * subclass's processSucData. On success the body is logged with any passWord value masked and
 * parsed into BaseEntity with Gson. A non-empty errorMsg is shown as a toast instead of calling
 * processSucData, and an empty or malformed body also ends in a toast. Failures keep the raw body
 * in errorMsg and log it, toasting only when errorShow is set. onStart opens an optional progress
 * dialog and onFinish dismisses it.
 */
package com.telraria.app.android.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.util.Debug;
import com.telraria.app.android.util.UiUtil;

import org.apache.http.Header;

public abstract class MyHttpResponseHandler extends AsyncHttpResponseHandler {
	/**
	 * Overwritten with the raw failure body when one arrives; otherwise keeps this default text.
	 */
	public String errorMsg = "an error occurred while request server !";
	private boolean errorShow;

	private ProgressDialog progressBar;

	private boolean showProgress;
	private Context context;

	/**
	 * Leaves context null and showProgress false, so onStart shows no progress dialog.
	 */
	public MyHttpResponseHandler(boolean errorShow) {
            this.errorShow = errorShow;
	}

	public MyHttpResponseHandler(boolean errorShow, boolean showProgress, Context context){
		this.errorShow = errorShow;
		this.showProgress = showProgress;
		this.context = context;
    }

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		if (responseBody != null && responseBody.length > 0) {
			String responseContet = new String(responseBody);
			// $1 keeps the key and opening quote while the value up to the next quote is replaced,
			// e.g. "passWord":"abc" is logged as "passWord":"***".
			Debug.debug("response content :" + responseContet.replaceAll("(\"passWord\":\")[^\"]*", "$1***"));

			BaseEntity baseEntity;
			try {
				baseEntity = new Gson().fromJson(responseContet,
						BaseEntity.class);
			} catch (JsonSyntaxException e) {
				UiUtil.showShortToast("服务器返回数据异常！");
				// Stops here, so processSucData is not called for a body Gson cannot parse.
				return;
			}

			// Only a response whose errorMsg is null or empty counts as success and reaches
			// processSucData, which gets the raw string rather than the parsed entity.
			if (!TextUtils.isEmpty(baseEntity.errorMsg)) {
				UiUtil.showShortToast(baseEntity.errorMsg);
			} else {
				processSucData(responseContet);
			}
		}else{
			UiUtil.showShortToast("服务器返回数据异常！");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// An empty body leaves errorMsg unchanged and writes no log lines.
		if (responseBody != null && responseBody.length > 0) {
			errorMsg = new String(responseBody);
			Debug.error("MyHttpResponseHandler error:" + error.getMessage()
					+ error.getStackTrace());
			Debug.error("MyHttpResponseHandler error content :" + errorMsg);
		}
		
		if(errorShow){
			UiUtil.showShortToast("请求失败");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Both the flag and a context are needed; the three-argument constructor is the only one
		// that sets them.
		if (showProgress && context != null) {
			progressBar = ProgressDialog.show(context, "提示", "加载中...", true,
					true);
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// progressBar stays null when no dialog was opened, so this check is what lets handlers
		// without a progress dialog finish.
		if (progressBar != null) {
			progressBar.dismiss();
		}
	}

	/**
	 * action when success to get data.
	 * 
	 * @param entityData
	 */
	public abstract void processSucData(final String entityData);

}
