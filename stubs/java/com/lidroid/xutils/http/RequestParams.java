// Stand-in for xUtils 2's request parameters (xUtils 2 is not served): query parameters and their charset.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters only; xUtils also takes body ones.
 */
public class RequestParams {

	private final String charset;
	private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public String getCharset() {
		return charset;
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}
}
