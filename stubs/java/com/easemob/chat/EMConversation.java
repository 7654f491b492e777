/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat.EMConversation), which can't be had: the
 * messages exchanged with one user or in one group, oldest first, with the unread count.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat
	}

	private final String username;
	private final EMConversationType type;
	private final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());
	private int unreadMsgCount;

	EMConversation(String username, EMConversationType type) {
		this.username = username;
		this.type = type;
	}

	/** The conversation id: the other user's chat name, or the group id. */
	public String getUserName() {
		return username;
	}

	public EMConversationType getType() {
		return type;
	}

	public boolean isGroup() {
		return type == EMConversationType.GroupChat;
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}

	/** The live list, oldest first. */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getMessage(int position) {
		return messages.get(position);
	}

	/** The newest message, null when there is none. */
	public EMMessage getLastMessage() {
		synchronized (messages) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public void removeMessage(String msgId) {
		synchronized (messages) {
			for (int i = 0; i < messages.size(); i++) {
				if (messages.get(i).getMsgId().equals(msgId)) {
					messages.remove(i);
					return;
				}
			}
		}
	}

	boolean contains(EMMessage message) {
		return messages.contains(message);
	}

	synchronized void addMessage(EMMessage message, boolean unread) {
		messages.add(message);
		if (unread) {
			unreadMsgCount++;
		}
	}

	@Override
	public String toString() {
		return "conversation{" + username + ", " + type + ", " + messages.size() + " messages}";
	}
}
