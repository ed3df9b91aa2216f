/*
 * Runs one text chat, single or group, over a conversation keyed by the peer's cid or the group
 * id. onCreate reads the extras, sets the title and the peer's User, opens the conversation,
 * clears its unread count and binds MessageAdapter, then sends any forwarded text. Sending adds
 * the message to the conversation before the chat manager gets it. refresh then reloads the whole
 * list and scrolls to its end. Heads come from the map saved under "save_uidheads", and a long
 * press hands the message id to ForwardMessageActivity.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.ImageLoaderOptions;
import com.pelmevio.camel.utils.LocalSave;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天页面。单聊：extra "userId"（对方的 cid），可带 "USERINFO"（User）或 "feedBack"（意见反馈）；
 * 群聊："chatType" 为 2，"groupId"，可带 "groupName"。带 "forward_msg_id" 时先把这条消息的文字发出去。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * onCreate treats any chatType other than CHATTYPE_SINGLE as a group.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/** Two messages closer than this share one time label. */
	private static final long TIMESTAMP_GAP = 60 * 1000;

	/** The open chat, so that the forward and group screens can close it. */
	public static ChatActivity activityInstance;

	private ListView listView;
	private EditText et_sendmessage;
	private Button btn_send;
	private ImageView img_back;
	private View container_to_group;
	private MessageAdapter adapter;

	private int chatType;
	private String toChatUsername; // 对方的 cid 或群 id
	private boolean isFeedBack;
	private EMConversation conversation;
	private User toUser; // 单聊对方
	/**
	 * Own profile from the ACache user; when it is null, sent messages get a null head.
	 */
	private User myInfo;
	/**
	 * Users by id, used for the title when no USERINFO extra is given and for the heads and names
	 * of received messages. It is an empty map when nothing was saved.
	 */
	private HashMap<String, User> uidHeads;
	private ImageLoader imageLoader;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Set first, so other screens can reach this chat while it exists.
		activityInstance = this;
		imageLoader = ImageLoader.getInstance();

		listView = (ListView) findViewById(R.id.list);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);
		img_back = (ImageView) findViewById(R.id.img_back);
		container_to_group = findViewById(R.id.container_to_group);
		img_back.setVisibility(View.VISIBLE);
		btn_send.setOnClickListener(this);
		img_back.setOnClickListener(this);
		container_to_group.setOnClickListener(this);
		TextView text_title = (TextView) findViewById(R.id.text_title);

		// The stored object must be a HashMap of String to User for this cast to hold; a null read
		// is replaced by an empty map.
		uidHeads = (HashMap<String, User>) LocalSave.getObject(mContext, "save_uidheads");
		if (uidHeads == null) {
			uidHeads = new HashMap<String, User>();
		}
		myInfo = (User) ACache.get(mContext).getAsObject("save_userinfo_key");

		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_SINGLE) {
			toChatUsername = getIntent().getStringExtra("userId");
			isFeedBack = getIntent().getBooleanExtra("feedBack", false);
			toUser = (User) getIntent().getSerializableExtra("USERINFO");
			// The USERINFO extra wins; otherwise the cid is looked up in the map. If that also
			// fails, the title shows the raw id.
			if (toUser == null) {
				toUser = uidHeads.get(toChatUsername);
			}
			text_title.setText(toUser != null ? toUser.name : toChatUsername);
			container_to_group.setVisibility(View.GONE);
			// 标题栏的对方头像：对方还没有发消息时也能查看资料
			if (!isFeedBack) {
				ImageView iv_head = (ImageView) findViewById(R.id.iv_head);
				iv_head.setVisibility(View.VISIBLE);
				iv_head.setOnClickListener(this);
				// With no known peer a null URI is passed, and the loader's options decide what is
				// shown.
				imageLoader.displayImage(toUser != null ? toUser.head : null, iv_head, ImageLoaderOptions.optionsRounded);
			}
		} else {
			toChatUsername = getIntent().getStringExtra("groupId");
			String groupName = getIntent().getStringExtra("groupName");
			if (groupName == null) {
				// A group not known to the local group manager gives null, and its id becomes the
				// title.
				EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
				groupName = group != null ? group.getGroupName() : toChatUsername;
			}
			text_title.setText(groupName);
			container_to_group.setVisibility(View.VISIBLE);
		}

		// Keyed by the same id that sendText addresses messages to, so sent and received messages
		// share one list.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Clearing here marks the chat read on opening; refresh clears it again after each send
		// and resume.
		conversation.resetUnreadMsgCount();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// 长按消息转发
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, ForwardMessageActivity.class);
				// The position indexes the adapter's current message list.
				intent.putExtra("forward_msg_id", adapter.getItem(position).getMsgId());
				startActivity(intent);
				return true;
			}
		});

		String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		// Runs last because sendText needs the conversation and the adapter already set up.
		if (forward_msg_id != null) {
			forwardMessage(forward_msg_id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Passed untrimmed: sendText tests a trimmed copy but sends the text as typed, so " hi
			// " keeps its spaces.
			sendText(et_sendmessage.getText().toString());
			break;
		case R.id.container_to_group:
			Intent intent = new Intent(mContext, GroupDetailsActivity.class);
			// The group screen gets the same id the conversation uses.
			intent.putExtra("groupId", toChatUsername);
			startActivity(intent);
			break;
		case R.id.iv_head:
			// iv_head is wired only in single chats that are not feedback, so this case comes only
			// from there.
			showContactInfo(toChatUsername);
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}

	/**
	 * 发送文字消息，空文字不发
	 */
	private void sendText(String content) {
		// Text that is empty or only whitespace is dropped, and the input box keeps it.
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// A single chat keeps the message's default chat type; only groups set GroupChat.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// Added to the conversation before sending, so the refresh below shows it at once. The
		// null callback means the send outcome is not reported here.
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, null);
		// Clearing the box also happens for forwarded text, which never came from it.
		et_sendmessage.setText("");
		refresh();
	}

	/**
	 * 转发消息：把那条消息的文字发给当前的聊天对象
	 */
	private void forwardMessage(String forward_msg_id) {
		EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
		// Only text messages are forwarded; a missing or non-text message sends nothing, and
		// whitespace-only text is dropped by sendText.
		if (forward_msg != null && forward_msg.getType() == EMMessage.Type.TXT) {
			sendText(((TextMessageBody) forward_msg.getBody()).getMessage());
		}
	}

	private void refresh() {
		conversation.resetUnreadMsgCount();
		adapter.refresh();
		// Scrolls only when there is a last item to select.
		if (adapter.getCount() > 0) {
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	/**
	 * 点击对方头像查看资料；意见反馈的账号不是联系人，不打开
	 */
	private void showContactInfo(String userid) {
		// Feedback chats and a null id open nothing.
		if (isFeedBack || userid == null) {
			return;
		}
		Intent intent = new Intent(mContext, ContactInfoActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("WHERE", "CHAT");
		// ContactInfoActivity only finds followed users by "userid"; a known head covers the rest.
		User user = chatType == CHATTYPE_SINGLE && toUser != null ? toUser : uidHeads.get(userid);
		if (user != null) {
			intent.putExtra("FUID", user);
		}
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Picks up messages that arrived while paused and clears the unread count again.
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A chat opened after this one (a forward) keeps its own instance.
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	/**
	 * 消息列表：自己发的用 row_sent_message，收到的用 row_received_message
	 */
	private class MessageAdapter extends BaseAdapter {

		/**
		 * Replaced whole on each refresh with what getAllMessages returns.
		 */
		private List<EMMessage> messages;

		MessageAdapter() {
			messages = conversation.getAllMessages();
		}

		void refresh() {
			messages = conversation.getAllMessages();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled rows apart, so a sent layout is never reused for a
			// received message.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 0 for sent and 1 for received; both must stay below getViewTypeCount.
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final EMMessage message = getItem(position);
			boolean isSend = message.direct == EMMessage.Direct.SEND;
			if (convertView == null) {
				// A recycled convertView always has this row's view type, so its layout already
				// matches isSend.
				convertView = LayoutInflater.from(mContext).inflate(
						isSend ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			}
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			ImageView iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			TextView tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			TextView text_book_name = (TextView) convertView.findViewById(R.id.text_book_name);

			// 时间：第一条，或与上一条相隔超过一分钟时显示
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIMESTAMP_GAP) {
				timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}

			if (message.getBody() instanceof TextMessageBody) {
				tv_chatcontent.setText(((TextMessageBody) message.getBody()).getMessage());
			} else {
				// Non-text bodies show empty text, so a recycled row does not keep old content.
				tv_chatcontent.setText("");
			}
			// 借书消息（UserBookActivity.sendBorrow）另外显示书名
			if (message.getBooleanAttribute("is_borrow_call", false)) {
				// A borrow message without borrow_name still shows the label, with empty marks
				// around the title.
				text_book_name.setText("借阅《" + message.getStringAttribute("borrow_name", "") + "》");
				text_book_name.setVisibility(View.VISIBLE);
			} else {
				text_book_name.setVisibility(View.GONE);
			}

			if (isSend) {
				// Sent rows always show the own head and never get a click listener; only received
				// rows set one.
				showHead(iv_userhead, myInfo);
			} else {
				// 单聊的对方是 toChatUsername；群聊按发送者找头像
				final String from = chatType == CHATTYPE_SINGLE ? toChatUsername : message.getFrom();
				// In a single chat a known toUser wins; otherwise the sender id is looked up in
				// the map, which may give null.
				User user = chatType == CHATTYPE_SINGLE && toUser != null ? toUser : uidHeads.get(from);
				showHead(iv_userhead, user);
				TextView tv_userid = (TextView) convertView.findViewById(R.id.tv_userid);
				if (chatType == CHATTYPE_GROUP) {
					// Group rows fall back to the raw sender id when no user is known.
					tv_userid.setText(user != null ? user.name : from);
					tv_userid.setVisibility(View.VISIBLE);
				} else {
					tv_userid.setVisibility(View.GONE);
				}
				// A new listener on every bind, so a recycled row opens the profile of its current
				// sender.
				iv_userhead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showContactInfo(from);
					}
				});
			}
			return convertView;
		}

		/** An unknown user or head shows the default head. */
		private void showHead(ImageView iv, User user) {
			// Shared by sent and received rows; a null user passes a null URI, leaving the image
			// to the loader's options.
			imageLoader.displayImage(user == null ? null : user.head, iv, ImageLoaderOptions.optionsRounded);
		}
	}
}
