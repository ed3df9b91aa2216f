/*
 * Lets the user pick a contact to forward a message to. Tapping a row asks for confirmation in a
 * dialog activity. On OK it closes the current chat, opens a chat with the chosen contact carrying
 * the forwarded message id, and records that contact in the locally saved uid-to-user map.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.utils.LocalSave;

import java.util.HashMap;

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
		// The chosen user is kept in a field because the confirmation result arrives later in
		// onActivityResult.
		selectUser = contactList.get(position);
		// 确认页确定后返回 RESULT_OK，见 onActivityResult
		startActivityForResult(new Intent(this, AlertDialog.class).putExtra("msg",
				getString(R.string.confirm_forward_to, selectUser.name)), 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			try {
				// Any exception here, such as when no chat instance is set, is swallowed so the
				// forward still goes ahead.
				ChatActivity.activityInstance.finish();
			} catch (Exception e) {}
			Intent intent = new Intent(ForwardMessageActivity.this, ChatActivity.class);
			if(selectUser==null){
				return;
			}
			intent.putExtra("userId", selectUser.cid);
			intent.putExtra("USERINFO", selectUser);
			intent.putExtra("forward_msg_id", forward_msg_id);
			startActivity(intent);
			// When nothing is saved yet a new map is started, and put replaces any earlier entry
			// with the same cid.
			HashMap<String,User> uidHeads =(HashMap<String,User>) LocalSave.getObject(this, "save_uidheads");
			if(uidHeads == null){
				uidHeads = new HashMap<String,User>();
			}
			uidHeads.put(selectUser.cid, selectUser);
			LocalSave.saveObject(this, "save_uidheads", uidHeads);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
