/*
 * Robolectric tests cover the Messages tab, chats and forwarding. They use the Easemob SDK's
 * in-process conversations next to the stub server's notifications. twoUsers fills the shared me
 * and friend fields and logs in as me. receive puts an incoming message into a conversation, and
 * openChat starts ChatActivity with the userId and USERINFO extras the app's own screens pass.
 * Chat rows are read straight from adapters, while notification lists are filled from the server,
 * so those checks wait or advance the main looper before asserting.
 */
package com.pelmevio.camel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pelmevio.camel.domain.User;
import com.pelmevio.camel.server.Store;
import com.pelmevio.camel.ui.activity.AlertDialog;
import com.pelmevio.camel.ui.activity.ChatActivity;
import com.pelmevio.camel.ui.activity.ContactInfoActivity;
import com.pelmevio.camel.ui.activity.ForwardMessageActivity;
import com.pelmevio.camel.ui.activity.GroupDetailsActivity;
import com.pelmevio.camel.ui.activity.MainActivity;
import com.pelmevio.camel.ui.activity.NotifyFragment;
import com.pelmevio.camel.ui.activity.SessionFragment;
import com.pelmevio.camel.utils.ACache;
import com.pelmevio.camel.utils.LocalSave;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MessagesTest extends ServerTestCase {

	/**
	 * Set afresh by twoUsers at the start of every test that uses them. Before that call both
	 * fields are null.
	 */
	private Store.Account me, friend;

	private void twoUsers() {
		me = account("13800000001", "小明");
		friend = account("13800000002", "老王");
		loggedIn(me);
	}

	private EMConversation conversation(Store.Account with) {
		// Conversations are keyed by the account's chat id (cid), never its uid.
		return EMChatManager.getInstance().getConversation(with.cid);
	}

	/** A message from the user, as the chat service delivers it. */
	private EMMessage receive(Store.Account from, String text) {
		// createReceiveMessage makes the message incoming, so it counts as unread. Adding it to
		// the conversation is what makes it appear in lists and in the badge counts.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(from.cid);
		message.addBody(new TextMessageBody(text));
		conversation(from).addMessage(message);
		return message;
	}

	/**
	 * Reads a TextView from a list row, which is a plain View rather than an activity.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private ChatActivity openChat(Store.Account with) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("userId", with.cid);
		intent.putExtra("USERINFO", user(with));
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	@Test
	public void messagesTabShowsConversationsNotificationsAndBadges() throws Exception {
		twoUsers();
		HashMap<String, User> heads = new HashMap<String, User>();
		heads.put(friend.cid, user(friend));
		// The cached uid-heads map links the friend's cid to their User, seeding what the session
		// row needs to show the name 老王.
		LocalSave.saveObject(RuntimeEnvironment.getApplication(), "save_uidheads", heads);
		receive(friend, "你好");
		// The first notification goes from friend to me with code 120 and empty text. The list
		// renders it as 关注了我！.
		server.store.notify(me, friend, 120, "");
		// me.messages keeps each notification as a map. The first one gets a tags list before the
		// tab loads it.
		me.messages.get(0).put("tags", Arrays.asList("小说"));

		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.findViewById(R.id.btn_message).performClick();
		host.getSupportFragmentManager().executePendingTransactions();
		// Runs any work posted to the main thread while the tab was switched, so the fragment's
		// views are populated.
		shadowOf(Looper.getMainLooper()).idle();
		SessionFragment session = null;
		// The SessionFragment is found among the added fragments. If it is absent, session stays
		// null and the next line fails.
		for (Fragment tab : host.getSupportFragmentManager().getFragments()) {
			if (tab instanceof SessionFragment) {
				session = (SessionFragment) tab;
			}
		}

		ListView chats = (ListView) session.getView().findViewById(R.id.list);
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("老王", text(row, R.id.name));
		assertEquals("你好", text(row, R.id.message));
		assertEquals("1", text(row, R.id.unread_msg_number));
		// A click on row 0 must open ChatActivity with the friend's cid as userId.
		chats.performItemClick(row, 0, 0);
		Intent chat = shadowOf(host).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend.cid, chat.getStringExtra("userId"));

		ListView notifyList = (ListView) session.getView().findViewById(R.id.list_session_nofity);
		// The notification list carries header or footer views, so its adapter is a
		// HeaderViewListAdapter. The wrapped adapter's count includes only the notifications.
		final ListAdapter notes = ((HeaderViewListAdapter) notifyList.getAdapter()).getWrappedAdapter();
		waitFor(() -> notes.getCount() == 1);
		row = notes.getView(0, null, notifyList);
		assertEquals("关注了我！", text(row, R.id.text_notify_msg));
		row.findViewById(R.id.rel_sesson_item).performClick();
		Intent profile = shadowOf(host).getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend.uid, ((User) profile.getSerializableExtra("FUID")).uid);

		// A new notification: the next poll shows the badge and reloads the list.
		View badge = session.getView().findViewById(R.id.text_notify_unread);
		assertEquals(View.GONE, badge.getVisibility());
		server.store.notify(me, friend, 100, "老王评价了你");
		// Advancing the main looper by 60 seconds fires the periodic poll. That poll sees the
		// second notification, shows the badge and reloads the list, with the newest entry in row
		// 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(() -> notes.getCount() == 2);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("老王评价了你", text(notes.getView(0, null, notifyList), R.id.text_notify_msg));

		// The main screen's label counts the unread chat messages.
		host.updateUnreadLabel();
		TextView label = (TextView) host.findViewById(R.id.unread_msg_number);
		assertEquals("1", label.getText().toString());
		assertEquals(View.VISIBLE, label.getVisibility());
	}

	@Test
	public void notificationsLoadTheNextPageOnce() throws Exception {
		twoUsers();
		// Twenty-five notifications are more than the first page, which holds 20 as the wait below
		// shows.
		for (int i = 0; i < 25; i++) {
			server.store.notify(me, friend, 120, "");
		}
		NotifyFragment notify = new NotifyFragment();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, notify).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) notify.getView().findViewById(R.id.list_session_nofity);
		ListAdapter notes = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> notes.getCount() == 20);
		// Scrolling stops at the footer twice before the next page arrives.
		notify.onScroll(list, 0, 21, 21);
		notify.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second stop arrives while the first page request is still running, and it must not
		// start a second request.
		notify.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> notes.getCount() >= 25);
		// The sleep and idle give any duplicate request time to land. An exact count of 25 proves
		// the last 5 arrived once.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, notes.getCount());
	}

	@Test
	public void chatShowsSendsAndLeadsOn() throws Exception {
		twoUsers();
		// The borrow request UserBookActivity leaves in the conversation.
		EMMessage borrow = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// The is_borrow_call, id and borrow_name attributes make the row render as a borrow
		// request showing the book name. setReceipt addresses the message to the friend.
		borrow.setAttribute("is_borrow_call", true);
		borrow.setAttribute("id", "1");
		borrow.setAttribute("borrow_name", "三体");
		borrow.addBody(new TextMessageBody("想借你的书"));
		borrow.setReceipt(friend.cid);
		conversation(friend).addMessage(borrow);

		ChatActivity chat = openChat(friend);
		// The static activityInstance must point at the chat that is currently open.
		assertSame(chat, ChatActivity.activityInstance);
		ListView list = (ListView) chat.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("想借你的书", text(row, R.id.tv_chatcontent));
		assertTrue(text(row, R.id.text_book_name).contains("三体"));

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天见");
		chat.findViewById(R.id.btn_send).performClick();
		// Sending adds to the list at once: the borrow request plus the new message makes 2 rows,
		// with no wait.
		assertEquals(2, list.getAdapter().getCount());
		EMMessage sent = conversation(friend).getLastMessage();
		assertEquals("明天见", ((TextMessageBody) sent.getBody()).getMessage());
		assertEquals(friend.cid, sent.getTo());

		ShadowActivity shadow = shadowOf(chat);
		chat.findViewById(R.id.iv_head).performClick();
		Intent profile = shadow.getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend.cid, profile.getStringExtra("userid"));
		assertEquals("CHAT", profile.getStringExtra("WHERE"));

		// Long-clicking position 1, the message just sent, opens ForwardMessageActivity with that
		// message's id. The row argument is reused, but the position decides which message is
		// picked.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		Intent forward = shadow.getNextStartedActivity();
		assertEquals(ForwardMessageActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals(sent.getMsgId(), forward.getStringExtra("forward_msg_id"));

		// A group chat is started with the group's id and name, and its header opens
		// GroupDetailsActivity for that same id.
		Intent group = new Intent(chat, ChatActivity.class).putExtra("chatType", ChatActivity.CHATTYPE_GROUP).putExtra("groupId", "9787536692930")
				.putExtra("groupName", "三体");
		ChatActivity groupChat = Robolectric.buildActivity(ChatActivity.class, group).setup().get();
		groupChat.findViewById(R.id.container_to_group).performClick();
		Intent details = shadowOf(groupChat).getNextStartedActivity();
		assertEquals(GroupDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("9787536692930", details.getStringExtra("groupId"));
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		twoUsers();
		ChatActivity chat = openChat(friend);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("  ");
		chat.findViewById(R.id.btn_send).performClick();
		// A whitespace-only message must not reach the conversation, which had no messages, so the
		// count stays 0.
		assertEquals(0, conversation(friend).getMsgCount());
	}

	@Test
	public void forwardedMessageIsSentToTheChosenContact() throws Exception {
		twoUsers();
		Store.Account other = account("13800000003", "老李");
		ArrayList<User> contacts = new ArrayList<User>();
		contacts.add(user(other));
		// The contact cache lists only the third account, so row 0 of the forward screen is 老李.
		ACache.get(RuntimeEnvironment.getApplication()).put("save_contactinfo_key", contacts);
		EMMessage message = receive(friend, "好书推荐");
		ChatActivity chat = openChat(friend);

		Intent intent = new Intent(chat, ForwardMessageActivity.class).putExtra("forward_msg_id", message.getMsgId());
		ForwardMessageActivity pick = Robolectric.buildActivity(ForwardMessageActivity.class, intent).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.list_focus_contact);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowActivity.IntentForResult confirm = shadowOf(pick).getNextStartedActivityForResult();
		// The confirmation is an AlertDialog activity started for result. The test builds it from
		// the captured intent, clicks OK and hands its result code back to the picker.
		AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, confirm.intent).setup().get();
		assertEquals("转发给 老李？", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		shadowOf(pick).receiveResult(confirm.intent, shadowOf(dialog).getResultCode(), null);

		// Confirming finishes the open chat and starts a new ChatActivity for the chosen contact.
		// That chat is set up before the test checks that the message reached the contact's
		// conversation.
		assertTrue(chat.isFinishing());
		Intent next = shadowOf(pick).getNextStartedActivity();
		assertEquals(other.cid, next.getStringExtra("userId"));
		Robolectric.buildActivity(ChatActivity.class, next).setup();
		assertEquals("好书推荐", ((TextMessageBody) conversation(other).getLastMessage().getBody()).getMessage());
	}
}
