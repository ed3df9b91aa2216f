/*
 * Sends every request through one shared AsyncHttpClient. Each path is prefixed with the base URL,
 * read on every call from the system property camel.server or else the local default. getSign
 * returns the MD5Util digest of the text it is given.
 */
package com.pelmevio.camel.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.pelmevio.camel.utils.MD5Util;

/**
 * The one HTTP client; paths are relative to the server base, the setting camel.server.
 */
public class BaseRequest {

	static AsyncHttpClient sClient = new AsyncHttpClient();

	public static String getBaseUrl() {
		// Joined to the path with no separator, so paths must start with "/", as in
		// "/book/detail".
		return System.getProperty("camel.server", "http://127.0.0.1:8080");
	}

	public static void post(String path, RequestParams params, ResponseHandlerInterface handler) {
		sClient.post(getBaseUrl() + path, params, handler);
	}

	public static void get(String path, RequestParams params, ResponseHandlerInterface handler) {
		sClient.get(getBaseUrl() + path, params, handler);
	}

	public static String getSign(String str) {
		return MD5Util.getMD5String(str);
	}
}
