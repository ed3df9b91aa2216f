/*
 * Sends two prize requests, one that asks whether a prize exists and one that saves it. Both send
 * only uid, session and Version and sign the string "session=…&uid=…&Version=…" through
 * BaseRequest.getSign. They differ only in the path they post to, and the reply goes to the
 * caller's handler.
 */
package com.pelmevio.camel.http;

import com.pelmevio.camel.DemoApplication;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public final class HttpPrizeController {

	private static final String PRIZEEXSISTS_URL = "/Prize/exists";
	private static final String PRIZESAVE_URL = "/Prize/save";

	private HttpPrizeController() {
	}

	/**
	 * Posts to the exists path. Nothing in this class ties it to prizeSaveRequest, so callers
	 * choose the order.
	 */
	public static void prizeExistsRequest(String uid, String session,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "session=" + session + "&uid=" + uid + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(PRIZEEXSISTS_URL, params,
				myBaseJsonHttpResponseHandler);
	}

	/**
	 * Posts to the save path with exactly the same params and signed string as prizeExistsRequest.
	 */
	public static void prizeSaveRequest(String uid, String session,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "session=" + session + "&uid=" + uid + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest
				.post(PRIZESAVE_URL, params, myBaseJsonHttpResponseHandler);
	}

}
