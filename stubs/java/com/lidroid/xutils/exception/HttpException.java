// Stand-in for xUtils 2's HTTP exception (xUtils 2 is not served).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}
}
