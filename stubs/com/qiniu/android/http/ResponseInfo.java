/*
 * Stand-in for the Qiniu Android SDK (picture upload, not served): what an upload's answer said.
 */
package com.qiniu.android.http;

public final class ResponseInfo {

	/**
	 * Private here, while Qiniu's SDK exposes both as public fields.
	 */
	private final int statusCode;
	private final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}
