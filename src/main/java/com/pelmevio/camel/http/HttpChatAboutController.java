/*
 * Builds signed POST requests for the chat endpoints and sends each through BaseRequest.post with
 * the caller's handler. Each method puts its arguments and DemoApplication.versionCode into
 * RequestParams. It then builds a key=value string of the same parameters sorted by key ignoring
 * case, and adds BaseRequest.getSign of that string as the sign parameter.
 */
package com.pelmevio.camel.http;

import com.pelmevio.camel.DemoApplication;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public final class HttpChatAboutController {

	/** 共同书籍列表 */
	private static final String CHATINFO_URL = "/chat/info";
	/** 获取聊天列表 */
	private static final String CHATGROUPS_URL = "/chat/groups";
	/** 退出该群 */
	private static final String CHATQUIT_URL = "/chat/quit";

	private HttpChatAboutController() {

	}

	/**
	 * 共同书籍列表
	 * 
	 * @param uid
	 * @param session
	 * @param gids
	 *            ['1233123213','21312312312','1231231231',...]
	 * @param cids
	 *            ['312372982132','132893721893','12312312312',...]
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static void chatInfoRequest(String uid, String session, String gids, String cids,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams chatinfoparams = new RequestParams();
		chatinfoparams.put("uid", uid);
		chatinfoparams.put("session", session);
		// gids and cids travel as single strings; the documented list shape must already be
		// formatted into them by the caller. The same text goes into the sign string unchanged.
		chatinfoparams.put("gids", gids);
		chatinfoparams.put("cids", cids);
		chatinfoparams.put("Version", DemoApplication.versionCode);
		// cids sorts before gids, so the string begins "cids=…&gids=…", followed by session, uid
		// and Version.
		String mSign = "cids=" + cids + "&gids=" + gids + "&session=" + session + "&uid=" + uid + "&Version="
				+ DemoApplication.versionCode;
		chatinfoparams.put("sign", BaseRequest.getSign(mSign));
		BaseRequest.post(CHATINFO_URL, chatinfoparams, myBaseJsonHttpResponseHandler);
	}

	/**
	 * 获取聊天列表
	 * 
	 * @param uid
	 * @param session
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static void chatGroupsRequest(String uid, String session, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams groupsparams = new RequestParams();
		groupsparams.put("uid", uid);
		groupsparams.put("session", session);
		groupsparams.put("Version", DemoApplication.versionCode);
		// Only session, uid and Version are present here, so the string is
		// "session=s&uid=7&Version=" plus the version code for session "s" and uid "7".
		String mSign = "session=" + session + "&uid=" + uid + "&Version=" + DemoApplication.versionCode;
		groupsparams.put("sign", BaseRequest.getSign(mSign));
		BaseRequest.post(CHATGROUPS_URL, groupsparams, myBaseJsonHttpResponseHandler);

	}

	/**
	 * 退出该群
	 * 
	 * @param uid
	 * @param session
	 * @param gid
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static void chatQuitRequest(String uid, String session, String gid, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams quitparams = new RequestParams();
		quitparams.put("uid", uid);
		quitparams.put("session", session);
		quitparams.put("gid", gid);
		quitparams.put("Version", DemoApplication.versionCode);
		// gid sorts before session, so it comes first in this string.
		String mSign = "gid=" + gid + "&session=" + session + "&uid=" + uid + "&Version=" + DemoApplication.versionCode;
		quitparams.put("sign", BaseRequest.getSign(mSign));
		BaseRequest.post(CHATQUIT_URL, quitparams, myBaseJsonHttpResponseHandler);
	}
}
