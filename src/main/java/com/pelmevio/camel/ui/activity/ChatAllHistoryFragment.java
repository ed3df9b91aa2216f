/*
 * Lists every chat conversation that has at least one message, newest first, and opens
 * ChatActivity for the tapped one. refresh is the only path that reloads state. It reads the saved
 * cid-to-User map from LocalSave and rebuilds conversationList from the chat manager, and the
 * inner adapter reads both fields directly when it redraws. refresh does nothing until
 * onActivityCreated has built the adapter. onResume refreshes again, so coming back from a chat
 * shows new messages and new unread counts. A conversation counts as a group when its last message
 * has the group chat type.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.pelmevio.camel.R;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.LocalSave;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 会话列表：每个有消息的会话一行（名字、头像、最后一条消息、时间、未读数），点击进入聊天
 */
public class ChatAllHistoryFragment extends BaseFragment {

	private ListView listView;
	private ChatHistoryAdapter adapter;
	/**
	 * refresh replaces this list as a whole rather than editing it in place; the adapter reads the
	 * field on every call, so it always sees the newest list.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	/** 聊天头像，cid → User（ContactInfoActivity 等打开聊天时保存） */
	private HashMap<String, User> uidHeads = new HashMap<String, User>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversation_history, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) getView().findViewById(R.id.list);
		adapter = new ChatHistoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = adapter.getItem(position);
				String username = conversation.getUserName();
				Intent intent = new Intent(mContext, ChatActivity.class);
				// A group chat passes its id and its display name. A single chat passes the peer
				// id, and adds the saved User only when one is cached, so ChatActivity can be
				// started without USERINFO.
				if (isGroup(conversation)) {
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", username);
					intent.putExtra("groupName", getGroupName(username));
				} else {
					intent.putExtra("userId", username);
					User user = uidHeads.get(username);
					if (user != null) {
						intent.putExtra("USERINFO", user);
					}
				}
				startActivity(intent);
			}
		});
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 重新读取会话和头像
	 */
	@SuppressWarnings("unchecked")
	public void refresh() {
		// refresh is public and also runs from onResume; with no adapter yet, or no activity
		// attached, there is nothing to draw into, so it returns without doing anything.
		if (adapter == null || getActivity() == null) {
			return;
		}
		HashMap<String, User> heads = (HashMap<String, User>) LocalSave.getObject(getActivity(), "save_uidheads");
		// A null result becomes an empty map, so every single chat falls back to its raw user name
		// and a null avatar URI.
		uidHeads = heads != null ? heads : new HashMap<String, User>();
		conversationList = loadConversationsWithRecentChat();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 有消息的会话，最近的在前
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getMsgCount() != 0) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Sorts by last message time, newest first: with times 200 and 100, the 200 one
				// compares as -1 and comes first. Collections.sort is stable, so equal times keep
				// their order.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		return list;
	}

	private static boolean isGroup(EMConversation conversation) {
		EMMessage last = conversation.getLastMessage();
		// A conversation with no last message counts as a single chat.
		return last != null && last.getChatType() == EMMessage.ChatType.GroupChat;
	}

	private static String getGroupName(String groupId) {
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		// If the group is not known locally, the group id itself is shown as the name.
		return group != null ? group.getGroupName() : groupId;
	}

	private class ChatHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversationList.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, so every view below is set on each call and
			// nothing from the previous conversation carries over.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row_chat_history, parent, false);
			}
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView message = (TextView) convertView.findViewById(R.id.message);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView unread_msg_number = (TextView) convertView.findViewById(R.id.unread_msg_number);

			EMConversation conversation = getItem(position);
			String username = conversation.getUserName();
			if (isGroup(conversation)) {
				name.setText(getGroupName(username));
				ImageLoader.getInstance().displayImage(null, avatar, ImageLoaderOptions.optionsRounded);
			} else {
				User user = uidHeads.get(username);
				name.setText(user != null ? user.name : username);
				ImageLoader.getInstance().displayImage(user != null ? user.head : null, avatar,
						ImageLoaderOptions.optionsRounded);
			}

			int unread = conversation.getUnreadMsgCount();
			if (unread > 0) {
				unread_msg_number.setText(String.valueOf(unread));
				unread_msg_number.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space, so the row layout stays the
				// same whether or not the conversation has unread messages.
				unread_msg_number.setVisibility(View.INVISIBLE);
			}

			EMMessage last = conversation.getLastMessage();
			// Only text bodies give a preview; any other body type leaves the line empty.
			message.setText(last.getBody() instanceof TextMessageBody
					? ((TextMessageBody) last.getBody()).getMessage() : "");
			time.setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
			return convertView;
		}
	}
}
