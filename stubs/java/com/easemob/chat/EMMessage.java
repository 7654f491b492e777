/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat.EMMessage), which can't be had: one chat
 * message with its type, sender, receiver, time, body, attributes and its send, delivery and read
 * state (the public fields).
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

	/** The order is kept: the ordinal travels to the context menu. */
	public enum Type {
		TXT, IMAGE, VOICE, LOCATION, FILE, VIDEO
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	private static final AtomicLong SEQUENCE = new AtomicLong();

	public Direct direct;
	public Status status = Status.CREATE;
	/** A sent message: the receiver has got it. */
	public boolean isDelivered;
	/** A sent message: the receiver has read it. A received one: the read receipt has gone out. */
	public boolean isAcked;

	Type type;
	ChatType chatType = ChatType.Chat;
	String from;
	String to;
	String msgId;
	long msgTime;
	MessageBody body;
	Hashtable<String, Object> attributes = new Hashtable<String, Object>();

	private EMMessage(Type type) {
		this.type = type;
	}

	/** A new message to send; the receiver is set with setReceipt. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.SEND;
		message.msgId = System.currentTimeMillis() + "-" + SEQUENCE.incrementAndGet();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	/** The copy of a sent message that one of its receivers gets. */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(type);
		copy.direct = Direct.RECEIVE;
		copy.status = Status.SUCCESS;
		copy.chatType = chatType;
		copy.from = from;
		copy.to = to;
		copy.msgId = msgId;
		copy.msgTime = msgTime;
		copy.body = body instanceof ImageMessageBody ? new ImageMessageBody((ImageMessageBody) body) : body;
		copy.attributes.putAll(attributes);
		return copy;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** The receiver: a user's chat name, or a group id for a group message. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, int value) {
		attributes.put(key, Integer.valueOf(value));
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (value == null) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return value.toString();
	}

	public int getIntAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (!(value instanceof Integer)) {
			throw new EaseMobException("attribute " + key + " is not an int");
		}
		return ((Integer) value).intValue();
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + ", id:" + msgId + ", body:" + body + "}";
	}
}
