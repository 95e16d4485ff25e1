// Stand-in for xUtils 2's response holder (xUtils 2 is not served).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;
}
