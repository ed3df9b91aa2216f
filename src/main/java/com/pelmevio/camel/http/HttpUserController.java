/*
 * Covers the account flows: verification code, registration, login, password change and the
 * registered check. Each method sends the mobile number and the method-specific fields with
 * Version, and signs the same pairs in case-insensitive alphabetical key order through
 * BaseRequest.getSign. Register and login also send and sign DemoApplication's coordinate pair.
 * Every method posts except userIsRegistRequest, which uses BaseRequest.get. No uid or session is
 * sent, so these calls need no prior login.
 */
package com.pelmevio.camel.http;

import com.pelmevio.camel.DemoApplication;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public final class HttpUserController {

	private static final String VERTIFYCODE_URL = "/passport/vcode";
	private static final String REGISTER_URL = "/passport/regist";
	private static final String LOGIN_URL = "/passport/login";
	private static final String MODIFYPSW_URL = "/passport/modifypwd";
	private static final String ISREGIST_URL = "/passport/isregist";

	private HttpUserController() {
	}

	/**
	 * Asks for a verification code for mobile. The signed text is "mobile=…&Version=…".
	 */
	public static void userVerfifyCodeRequest(String mobile,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("Version", DemoApplication.versionCode);
		String signStr = "mobile=" + mobile + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStr));
		BaseRequest.post(VERTIFYCODE_URL, params,
				myBaseJsonHttpResponseHandler);
	}

	/**
	 * Registers with mobile, vcode, pwd and devicetoken, with the device type fixed as "android".
	 */
	public static void userRegisterRequest(String mobile, String vcode,
			String pwd, String devicetoken,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("vcode", vcode);
		params.put("pwd", pwd);
		params.put("devicetoken", devicetoken);
		params.put("device", "android");
		params.put("Version", DemoApplication.versionCode);
		params.put("Coordinate", DemoApplication.longitude + ","
				+ DemoApplication.latitude);
		// Carries every sent key, starting with Coordinate and ending with Version. For example,
		// mobile "m", vcode "1", pwd "p", token "t", coordinate "1.0,2.0" and versionCode 5 give
		// "Coordinate=1.0,2.0&device=android&devicetoken=t&mobile=m&pwd=p&vcode=1&Version=5".
		String signStr = "Coordinate=" + DemoApplication.longitude + ","
				+ DemoApplication.latitude + "&device=android&devicetoken="
				+ devicetoken + "&mobile=" + mobile + "&pwd=" + pwd
				+ "&vcode=" + vcode + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStr));
		BaseRequest.post(REGISTER_URL, params, myBaseJsonHttpResponseHandler);
	}

	/**
	 * Logs in with mobile and pwd and sends the current coordinate, which is also signed.
	 */
	public static void userLoginRequest(String mobile, String pwd,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("pwd", pwd);
		params.put("Version", DemoApplication.versionCode);
		params.put("Coordinate", DemoApplication.longitude + ","
				+ DemoApplication.latitude);
		String signStrs = "Coordinate=" + DemoApplication.longitude + ","
				+ DemoApplication.latitude + "&mobile=" + mobile + "&pwd="
				+ pwd + "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(LOGIN_URL, params, myBaseJsonHttpResponseHandler);
	}

	/**
	 * Changes the password for mobile using the vcode, signed as mobile, pwd, vcode and Version.
	 */
	public static void userModifypwdRequest(String mobile, String pwd,
			String vcode, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("vcode", vcode);
		params.put("pwd", pwd);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "mobile=" + mobile + "&pwd=" + pwd + "&vcode="
				+ vcode + "&Version=" + DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		BaseRequest.post(MODIFYPSW_URL, params, myBaseJsonHttpResponseHandler);
	}

	public static void userIsRegistRequest(String mobile,
			BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("Version", DemoApplication.versionCode);
		String signStrs = "mobile=" + mobile + "&Version="
				+ DemoApplication.versionCode;
		params.put("sign", BaseRequest.getSign(signStrs));
		// The only GET in this class. The sign still goes in the params like the others.
		BaseRequest.get(ISREGIST_URL, params, myBaseJsonHttpResponseHandler);
	}

}
