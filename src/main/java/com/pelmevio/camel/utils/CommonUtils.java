/*
 * Static helpers: the external storage root path, and a network check that defers to NetWorkUtils.
 */
package com.pelmevio.camel.utils;

import android.content.Context;
import android.os.Environment;

public class CommonUtils {

	/** The external storage's root, or "" when none is mounted. */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// Callers must check for this empty result before building file paths on it.
		return "";
	}

	public static boolean isNetWorkConnected(Context context) {
		return new NetWorkUtils(context).isConnected();
	}
}
