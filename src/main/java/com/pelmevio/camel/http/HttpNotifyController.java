/*
 * Posts a notification request that also reports the device position. The Coordinate value is
 * built from DemoApplication's longitude and latitude at call time and is included in the signed
 * string, so the server sees the same text it checks.
 */
package com.pelmevio.camel.http;

import com.pelmevio.camel.DemoApplication;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public final class HttpNotifyController {

	private static final String NOTIFY_URL = "/notify";

	private HttpNotifyController() {
	}

	public static void getNotifyRequest(String uid, String session,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("session", session);
		params.put("Version", DemoApplication.versionCode);
		// Longitude comes first, then a comma, then latitude. The same concatenation is repeated
		// in the signed string below, and both must stay identical.
		params.put("Coordinate", DemoApplication.longitude + ","
				+ DemoApplication.latitude);
		String signStrs = "Coordinate=" + DemoApplication.longitude + ","
				+ DemoApplication.latitude + "&session=" + session + "&uid="
				+ uid + "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(NOTIFY_URL, params, myBaseJsonHttpResponseHandler);
	}

}
