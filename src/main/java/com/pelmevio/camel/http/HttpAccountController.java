/*
 * Builds signed POST requests for the account endpoints and hands them to BaseRequest.post with
 * the caller's handler, which receives the reply. Each method puts its arguments plus
 * DemoApplication.versionCode into a RequestParams. It then builds a key=value string of the same
 * parameters in case-insensitive alphabetical key order and adds BaseRequest.getSign of that
 * string as the sign parameter.
 */
package com.pelmevio.camel.http;

import com.pelmevio.camel.DemoApplication;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public final class HttpAccountController {

	/** 用户信息 */
	private static final String INFO_URL = "/account/info";
	/** 用户信息修改 */
	private static final String UPDATE_URL = "/account/update";

	private HttpAccountController() {

	}

	/**
	 * 用户信息
	 * 
	 * @param uid
	 * @param session
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static void accountInfoRequest(String uid, String session, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams muparams = new RequestParams();
		muparams.put("uid", uid);
		muparams.put("session", session);
		muparams.put("Version", DemoApplication.versionCode);
		// With uid "7" and session "s", this gives "session=s&uid=7&Version=" followed by the
		// version code. Keys are in alphabetical order ignoring case, which puts Version last.
		String mSign = "session=" + session + "&uid=" + uid + "&Version=" + DemoApplication.versionCode;
		muparams.put("sign", BaseRequest.getSign(mSign));
		BaseRequest.post(INFO_URL, muparams, myBaseJsonHttpResponseHandler);
	}

	/**
	 * 用户信息修改
	 * 
	 * @param uid
	 * @param session
	 * @param name
	 * @param head
	 * @param address
	 * @param sex
	 * @param signature
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static void accountUpdateRequest(String uid, String session, String name, String head, String address, int sex,
			String signature, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams muparams = new RequestParams();
		muparams.put("uid", uid);
		muparams.put("session", session);
		muparams.put("name", name);
		muparams.put("head", head);
		muparams.put("address", address);
		muparams.put("sex", sex);
		muparams.put("signature", signature);
		muparams.put("Version", DemoApplication.versionCode);
		// The keys appear in the order address, head, name, session, sex, signature, uid, Version.
		// Reordering them, or adding a parameter without adding it here, changes the string
		// getSign receives. A null argument is concatenated as the text "null".
		String mSign = "address=" + address + "&head=" + head + "&name=" + name + "&session=" + session + "&sex=" + sex + "&signature="
				+ signature + "&uid=" + uid + "&Version=" + DemoApplication.versionCode;
		muparams.put("sign", BaseRequest.getSign(mSign));
		BaseRequest.post(UPDATE_URL, muparams, myBaseJsonHttpResponseHandler);
	}

	public static void addArray() {

	}

}
