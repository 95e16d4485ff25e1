// Stand-in for xUtils 2's request callback (xUtils 2 is not served).
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	private String requestUrl;

	public RequestCallBack() {
	}

	/**
	 * The tag is not kept.
	 */
	public RequestCallBack(Object userTag) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
}
