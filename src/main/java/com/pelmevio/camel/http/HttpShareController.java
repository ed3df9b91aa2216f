/*
 * Posts a share-data request whose type picks what is being shared. The int constants here are the
 * values callers pass as type, and the type is both sent and placed in the signed string between
 * session and uid.
 */
package com.pelmevio.camel.http;

import com.pelmevio.camel.DemoApplication;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpShareController {

	private static final String SHAREDATA_URL = "/share/data";

	/**
	 * Share type codes sent unchanged as "type". A value outside these four still goes to the
	 * server as given.
	 */
	public static final int LIBRARY_TYPE = 200;
	public static final int RANK_TYPE = 100;
	public static final int FATE_TYPE = 300;
	public static final int WIN_TYPE = 400;

	public static void shareDataRequest(String uid, String session, int type,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("type", type);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "session=" + session + "&type=" + type
				+ "&uid=" + uid + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(SHAREDATA_URL, params,
				myBaseJsonHttpResponseHandler);
	}

}
