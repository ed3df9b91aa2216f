/*
 * Stand-in for the EaseMob chat SDK (not served): the messages with one user or group, in memory.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts received unread messages as they are added; resetting the count leaves each message's
 * unread flag unchanged.
 */
public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	public EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE && message.isUnread()) {
			unreadMsgCount++;
		}
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getMsgCount() {
		return messages.size();
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}
}
