/*
 * Requests the message list one page at a time. It sends uid, session, the paging position lastNo,
 * a fixed take of 20 and Version, then posts them with a "sign" value that BaseRequest.getSign
 * derives from those same pairs in alphabetical key order, with Version last.
 */
package com.pelmevio.camel.http;

import com.pelmevio.camel.DemoApplication;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public final class HttpMessageController {

	private static final String MESSAGE_URL = "/message/index";

	private HttpMessageController() {
	}

	public static void MessageRequest(String uid, String session, int lastNo,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("lastNo", lastNo);
		params.put("take", 20);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "lastNo=" + lastNo + "&session=" + session
				+ "&take=20&uid=" + uid + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(MESSAGE_URL, params, myBaseJsonHttpResponseHandler);
	}

}
