/*
 * Logs each xUtils response and turns server-reported or transport errors into a dialog for the
 * user. On success a String result is parsed as JSON, and any code other than "200" shows the
 * server's message in a CommonDialog. On failure the library's message is shown the same way. The
 * callback in DoctorOrderListFragment calls super first, so this check runs before its own
 * parsing.
 */
package com.telraria.app.android.http;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.telraria.app.android.dialog.CommonDialog;

import io.vov.vitamio.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一结果处理类
 */

public class BaseRequestCallBack<T> extends RequestCallBack<T> {
	/**
	 * When null, both callbacks skip the dialog, though onSuccess still logs.
	 */
	Context context;
	
	public BaseRequestCallBack(Context context) {
    	this.context = context;
    }

	
	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {
		Log.d("request call--url:", getRequestUrl());
		
		Log.d("request call--success:", responseInfo.result.toString());
		
		if (responseInfo.result instanceof String) {
			try {
				JSONObject jsonObject = new JSONObject((String) responseInfo.result);
				// optString gives "" for a missing code, so a body without one is also treated as
				// an error.
				String code = jsonObject.optString("code");
				if (!"200".equals(code)) {
					//有异常
					if (context != null) {
						String message = jsonObject.optString("message");
		                if (TextUtils.isEmpty(message)) {
		                	// An empty message falls back to the code, e.g. code 500 shows
		                	// "错误码：500".
		                	message = "错误码：" + code;
		                }
		                CommonDialog.showDialog(context, "", "好的，知道了", message, null);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (context != null) {
			CommonDialog.showDialog(context, "", "好的，知道了", msg, null);
		}
	}
}
