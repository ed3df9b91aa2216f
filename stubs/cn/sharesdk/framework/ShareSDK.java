/*
 * Stand-in for ShareSDK (social sharing, not served): sharing goes through Android's own share
 * chooser (see OnekeyShare), so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Does nothing here, unlike ShareSDK, which initializes its platforms.
	 */
	public static void initSDK(Context context) {
	}
}
