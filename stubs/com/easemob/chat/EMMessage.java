/*
 * Stand-in for the EaseMob chat SDK (not served): a chat message with its body and attributes.
 * A message made to be sent comes from the logged-in chat user.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builds messages to send or receive: a received one is addressed to the current chat user and
 * starts unread, a sent one starts read. Attributes hold one value per key, and reading it as the
 * other type returns the default.
 */
public class EMMessage {

	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public Type type;
	public Direct direct;
	public Status status = Status.CREATE;
	private ChatType chatType = ChatType.Chat;
	private String msgId = UUID.randomUUID().toString();
	private long msgTime = System.currentTimeMillis();
	private String from;
	private String to;
	private boolean unread = true;
	private MessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.type = type;
		message.direct = Direct.SEND;
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.unread = false;
		return message;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage();
		message.type = type;
		message.direct = Direct.RECEIVE;
		message.to = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public Type getType() {
		return type;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String username) {
		to = username;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public boolean getBooleanAttribute(String key, boolean defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value instanceof String ? (String) value : defaultValue;
	}
}
