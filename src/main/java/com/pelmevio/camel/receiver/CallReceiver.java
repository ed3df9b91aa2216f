/*
 * Broadcast receiver that returns at once unless the chat helper reports a login, and otherwise
 * reads the intent's "from" and "type" string extras.
 */
package com.pelmevio.camel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmevio.camel.CamelHXSDKHelper;

/**
 * 电话监听器
 * 
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!CamelHXSDKHelper.getInstance().isLogined())
			return;
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
	}

}
