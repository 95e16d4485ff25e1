// Stand-in for xUtils 2's request type (xUtils 2 is not served): only the method enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only GET, unlike xUtils.
		 */
		GET
	}
}
