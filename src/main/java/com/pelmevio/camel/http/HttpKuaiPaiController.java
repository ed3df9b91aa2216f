package com.pelmevio.camel.http;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * isbn获取(第三方接口)
 * 
 */
public final class HttpKuaiPaiController {

	/**
	 * A full absolute URL, unlike the relative paths the other controllers pass to
	 * BaseRequest.post; the default of the setting camel.kuaipai, read at each request.
	 */
	public static final String KUAIPAI_URL = "http://barcode-api.kuaipai.cn/api/json/";

	private HttpKuaiPaiController() {

	}

	/**
	 * 通过第三方条码接口查询isbn对应的书籍信息
	 * 
	 * @param isbn
	 * @param signature
	 * @param myBaseJsonHttpResponseHandler
	 */
	public static void getKuaiPaiRequest(String isbn, String signature, BaseJsonHttpResponseHandler myBaseJsonHttpResponseHandler) {
		// Uses sClient directly: there is no uid, session or sign. The isbn becomes part of the
		// path, as isbn + ".do".
		RequestParams params = new RequestParams();
		params.put("signature", signature);
		params.put("channel", "shuxin");
		BaseRequest.sClient.post(System.getProperty("camel.kuaipai", KUAIPAI_URL) + isbn + ".do", params, myBaseJsonHttpResponseHandler);
	}
}
