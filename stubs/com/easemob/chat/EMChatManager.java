/*
 * Stand-in for the EaseMob chat SDK (not served). It keeps the logged-in chat user and the
 * conversations in memory; no chat server is reached.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.Hashtable;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private String currentUser;
	private String nick;
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Logs in at once; a missing user name or password is refused. */
	public void login(String username, String password, EMCallBack callback) {
		// Login succeeds at once for any non-empty pair, and the callback runs on the caller's
		// thread. The real SDK checks with its server asynchronously.
		if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
			if (callback != null) {
				callback.onError(-1, "invalid username or password");
			}
			return;
		}
		if (!username.equals(currentUser)) {
			conversations.clear();
		}
		currentUser = username;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void logout() {
		currentUser = null;
		nick = null;
		conversations.clear();
		EMGroupManager.getInstance().clear();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Empty here, unlike the real SDK, which loads stored conversations from its local database.
	 * These conversations exist only in memory.
	 */
	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		this.nick = nick;
		return true;
	}

	public String getCurrentUserNick() {
		return nick;
	}

	/** The conversation with a user or group, made on first use. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/**
	 * Sends a message that the caller has put in its conversation. No chat server is reached, so
	 * the message is marked sent at once.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		message.status = EMMessage.Status.SUCCESS;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The message with this id in any conversation, or null. */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			for (EMMessage message : conversation.getAllMessages()) {
				if (message.getMsgId().equals(msgId)) {
					return message;
				}
			}
		}
		return null;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}
}
