/*
 * Sends info lines to Android's log under the tag "camel", only while Constant.IS_DEBUG is true.
 */
package com.pelmevio.camel.utils;

import android.util.Log;

import com.pelmevio.camel.Constant;

public class LogUtils {

	private static final String TAG = "camel";

	public static void i(String msg) {
		if (Constant.IS_DEBUG) {
			Log.i(TAG, msg);
		}
	}
}
