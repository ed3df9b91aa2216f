/*
 * Builds signed POST requests that follow a user, cancel a follow, or fetch the follow list,
 * sending each through BaseRequest.post with the caller's handler. Every method puts its arguments
 * and DemoApplication.versionCode into RequestParams. It then concatenates the same parameters as
 * key=value pairs sorted by key ignoring case, and adds BaseRequest.getSign of that text as the
 * sign parameter.
 */
package com.pelmevio.camel.http;

import com.pelmevio.camel.DemoApplication;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public final class HttpFallowController {

	/** 关注 */
	private static final String FALLOWADD_URL = "/follow/add";
	/** 取消关注 */
	private static final String FALLOWCANCEL_URL = "/follow/cancel";
	/** 获取follow名单 */
	private static final String FALLOWUSERS_URL = "/follow/users";

	private HttpFallowController() {

	}

	/**
	 * 关注
	 * 
	 * @param uid
	 * @param session
	 * @param fuid
	 *            关注对象
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static void fallowAddRequest(String uid, String session, String fuid, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams fallowParams = new RequestParams();
		fallowParams.put("uid", uid);
		fallowParams.put("session", session);
		fallowParams.put("fuid", fuid);
		fallowParams.put("Version", DemoApplication.versionCode);
		// For fuid "9", session "s" and uid "7", the string is "fuid=9&session=s&uid=7&Version="
		// followed by the version code. A null argument would appear as "null".
		String mSign = "fuid=" + fuid + "&session=" + session + "&uid=" + uid + "&Version=" + DemoApplication.versionCode;
		fallowParams.put("sign", BaseRequest.getSign(mSign));
		BaseRequest.post(FALLOWADD_URL, fallowParams, myBaseJsonHttpResponseHandler);
	}

	/**
	 * 取消关注
	 * 
	 * @param uid
	 * @param session
	 * @param fuid
	 *            取消关注对象
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static void fallowCancelRequest(String uid, String session, String fuid, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams fallowCancelParams = new RequestParams();
		fallowCancelParams.put("uid", uid);
		fallowCancelParams.put("session", session);
		fallowCancelParams.put("fuid", fuid);
		fallowCancelParams.put("Version", DemoApplication.versionCode);
		// The parameters and sign string are identical to fallowAddRequest; only the posted URL
		// tells the server to cancel rather than add.
		String mSign = "fuid=" + fuid + "&session=" + session + "&uid=" + uid + "&Version=" + DemoApplication.versionCode;
		fallowCancelParams.put("sign", BaseRequest.getSign(mSign));
		BaseRequest.post(FALLOWCANCEL_URL, fallowCancelParams, myBaseJsonHttpResponseHandler);
	}

	/**
	 * 获取follow名单
	 * 
	 * @param uid
	 * @param session
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static void fallowUsersRequest(String uid, String session, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams fallowUsersParams = new RequestParams();
		fallowUsersParams.put("uid", uid);
		fallowUsersParams.put("session", session);
		fallowUsersParams.put("Version", DemoApplication.versionCode);
		// Without fuid, the string starts at session. Adding a parameter here requires placing it
		// in the same sorted position so that the sign still covers it.
		String mSign = "session=" + session + "&uid=" + uid + "&Version=" + DemoApplication.versionCode;
		fallowUsersParams.put("sign", BaseRequest.getSign(mSign));
		BaseRequest.post(FALLOWUSERS_URL, fallowUsersParams, myBaseJsonHttpResponseHandler);
	}
}
