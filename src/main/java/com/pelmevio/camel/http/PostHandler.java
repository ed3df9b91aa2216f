/*
 * Base handler for JSON responses: the raw body is parsed into a BaseEntity, state 1 goes to the
 * overridable onSuccess(BaseEntity) hook, and any other state is sent to onFailure, which only
 * shows a network-failure toast.
 */
package com.pelmevio.camel.http;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.utils.LogUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;

public class PostHandler extends BaseJsonHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
		BaseEntity bs = JSON.parseObject(rawJsonResponse, BaseEntity.class);
		LogUtils.i("result:" + rawJsonResponse);
		if(1 == bs.getState()){
			onSuccess(bs);
		} else{
			onFailure(statusCode, headers, null, rawJsonResponse, response);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
			Object errorResponse) {
		DemoApplication.showToast("连接网络失败，请查看网络连接");
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
		// Null because onSuccess reads the raw string instead of a parsed object.
		return null;
	}
	
	public void onSuccess(BaseEntity bs){}
	
	
}
