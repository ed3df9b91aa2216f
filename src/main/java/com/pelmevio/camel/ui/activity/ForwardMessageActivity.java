package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelmevio.camel.domain.User;

/**
 * 转发消息 用户列表
 * 
 */
public class ForwardMessageActivity extends PickContactNoCheckboxActivity {
	private String forward_msg_id;
	private User selectUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forward_msg_id = getIntent().getStringExtra("forward_msg_id");

	}

	@Override
	protected void onListItemClick(int position) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			try {
				ChatActivity.activityInstance.finish();
			} catch (Exception e) {}
			Intent intent = new Intent(ForwardMessageActivity.this, ChatActivity.class);
			if(selectUser==null){
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
