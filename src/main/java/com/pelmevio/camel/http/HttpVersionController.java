/*
 * Checks for a newer app version. It sends verno, a client type fixed at 2 and Version, signed as
 * "ctype=2&verno=…&Version=…" through BaseRequest.getSign.
 */
package com.pelmevio.camel.http;

import com.pelmevio.camel.DemoApplication;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpVersionController {

	private static final String VERSION_URL = "/version";

	public static void versionRequest(int verno,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("verno", verno);
		// ctype is hard-coded to 2 in both the params and the signed text, so the two must change
		// together.
		params.put("ctype", 2);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "ctype=" + 2 + "&verno=" + verno + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(VERSION_URL, params,
				myBaseJsonHttpResponseHandler);
	}

}
