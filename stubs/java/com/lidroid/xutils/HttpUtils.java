// Stand-in for xUtils 2's HTTP client (xUtils 2 is not served): a real GET off the main thread, answered on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * The method argument is ignored and every request is sent as a GET, unlike xUtils, which
	 * sends the method it is given.
	 */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
		StringBuilder query = new StringBuilder();
		try {
			for (NameValuePair pair : params.getQueryStringParams()) {
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), params.getCharset()))
						.append('=').append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), params.getCharset()));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		final String requestUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		final String charset = params.getCharset();
		callBack.setRequestUrl(requestUrl);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					int status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; in != null && (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					connection.disconnect();
					if (status >= 300) {
						fail(callBack, new HttpException(status + ""), connection.getResponseMessage());
						return;
					}
					final ResponseInfo<T> info = new ResponseInfo<T>();
					info.result = (T) new String(out.toByteArray(), responseCharset(connection.getContentType(), charset));
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (Exception e) {
					fail(callBack, new HttpException(e.toString()), e.getMessage());
				}
			}
		}).start();
	}

	private static String responseCharset(String contentType, String fallback) {
		int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		return at < 0 ? fallback : contentType.substring(at + 8).trim();
	}

	private static void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
