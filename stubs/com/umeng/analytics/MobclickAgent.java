/*
 * Stand-in for the Umeng analytics SDK, which is not served: the app only reports page starts and
 * stops, and this stand-in records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
