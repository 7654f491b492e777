/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat.EMChatManager), which can't be had: signs an
 * account in to the chat server kept in memory (ChatServer; any non-empty chat name and password
 * the attendance server gave the user; the connection listeners hear of each sign-in), and sends
 * (failing when the device has no network), receives and keeps that account's messages and
 * conversations.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	/** The signed-in account's chat name, null when no one is signed in. */
	private String currentUser;
	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final List<EMMessageListener> messageListeners = new ArrayList<EMMessageListener>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Callbacks come on the caller's thread. */
	public void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
			callback.onError(-1, "用户名或密码为空");
			return;
		}
		synchronized (this) {
			currentUser = userName;
			loadAllConversations();
		}
		callback.onSuccess();
		List<EMConnectionListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		for (EMConnectionListener listener : listeners) {
			listener.onConnected();
		}
		// Messages and contact events sent to the account while it was away arrive now.
		deliverInbox();
		EMContactManager.getInstance().deliverEvents();
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			conversations = new Hashtable<String, EMConversation>();
		}
		EMGroupManager.getInstance().loadAllGroups();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Loads the signed-in account's conversations from the chat server. */
	public synchronized void loadAllConversations() {
		if (currentUser != null) {
			conversations = ChatServer.conversationsOf(currentUser);
		}
	}

	/** The live table of conversations, by conversation id. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** The conversation with this id, made when missing; a known group's is a group conversation. */
	public EMConversation getConversation(String id) {
		EMConversation.EMConversationType type = ChatServer.group(id) != null ? EMConversation.EMConversationType.GroupChat
				: EMConversation.EMConversationType.Chat;
		return getConversationByType(id, type);
	}

	/** The conversation with this id, made of the given type when missing. */
	public synchronized EMConversation getConversationByType(String id, EMConversation.EMConversationType type) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null) {
			conversation = new EMConversation(id, type);
			conversations.put(id, conversation);
		}
		return conversation;
	}

	/** The conversation and its messages are gone from the account; isGroup and the flag change nothing else. */
	public synchronized boolean deleteConversation(String id, boolean isGroup, boolean deleteMessages) {
		return conversations.remove(id) != null;
	}

	public List<EMGroup> getAllGroups() {
		return EMGroupManager.getInstance().getAllGroups();
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** Tells the sender that its message has been read. */
	public void ackMessageRead(String from, String msgId) throws EaseMobException {
		if (getCurrentUser() == null) {
			throw new EaseMobException("not signed in");
		}
		EMMessage sent = ChatServer.sentMessage(msgId);
		if (sent == null || !sent.getFrom().equals(from)) {
			throw new EaseMobException("no message " + msgId + " from " + from);
		}
		sent.isAcked = true;
	}

	/**
	 * Sends the message from the signed-in account (again, when it failed before). The callback comes
	 * before this returns.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String from = getCurrentUser();
		message.direct = EMMessage.Direct.SEND;
		// Signed out, the message stays out of every conversation and fails.
		if (from != null) {
			message.from = from;
			EMConversation conversation = getConversationByType(message.getTo(),
					message.getChatType() == EMMessage.ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
							: EMConversation.EMConversationType.Chat);
			if (!conversation.contains(message)) {
				conversation.addMessage(message, false);
			}
		}
		message.status = EMMessage.Status.INPROGRESS;
		String error = null;
		List<String> receivers = new ArrayList<String>();
		if (from == null) {
			error = "not signed in";
		} else if (!EMChat.getInstance().isNetworkAvailable()) {
			error = "no network";
		} else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = ChatServer.group(message.getTo());
			if (group == null || !group.getMembers().contains(from)) {
				error = "not in the group " + message.getTo();
			} else {
				receivers.addAll(group.getMembers());
				receivers.remove(from);
			}
		} else {
			receivers.add(message.getTo());
		}
		if (error == null && message.getBody() instanceof ImageMessageBody) {
			ImageMessageBody body = (ImageMessageBody) message.getBody();
			try {
				body.remoteUrl = ChatServer.upload(new File(body.getLocalUrl()), message.getMsgId());
				body.thumbnailUrl = body.remoteUrl;
				body.secret = message.getMsgId();
			} catch (IOException e) {
				error = "upload failed: " + e.getMessage();
			}
		}
		if (error != null) {
			message.status = EMMessage.Status.FAIL;
			if (callback != null) {
				callback.onError(-1, error);
			}
			return;
		}
		ChatServer.post(message, receivers);
		message.status = EMMessage.Status.SUCCESS;
		if (callback != null) {
			callback.onSuccess();
		}
		// A message to oneself arrives at once.
		deliverInbox();
	}

	public void acceptInvitation(String username) throws EaseMobException {
		String me = getCurrentUser();
		if (me == null || !ChatServer.takeInvitation(me, username)) {
			throw new EaseMobException("no invitation from " + username);
		}
		ChatServer.contactsOf(me).add(username);
		ChatServer.contactsOf(username).add(me);
		ChatServer.postEvent(username, ChatServer.EVENT_AGREED, me, null);
		ChatServer.postEvent(username, ChatServer.EVENT_ADDED, me, null);
		ChatServer.postEvent(me, ChatServer.EVENT_ADDED, username, null);
		EMContactManager.getInstance().deliverEvents();
	}

	public void refuseInvitation(String username) throws EaseMobException {
		String me = getCurrentUser();
		if (me == null || !ChatServer.takeInvitation(me, username)) {
			throw new EaseMobException("no invitation from " + username);
		}
		ChatServer.postEvent(username, ChatServer.EVENT_REFUSED, me, null);
	}

	public synchronized void addMessageListener(EMMessageListener listener) {
		if (!messageListeners.contains(listener)) {
			messageListeners.add(listener);
		}
	}

	/** Told of each sign-in (onConnected), on the caller's thread. */
	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public synchronized void removeMessageListener(EMMessageListener listener) {
		messageListeners.remove(listener);
	}

	/** Receives the messages waiting for the signed-in account, then tells the listeners. */
	private void deliverInbox() {
		List<EMMessage> arrived;
		List<EMMessageListener> listeners;
		synchronized (this) {
			if (currentUser == null) {
				return;
			}
			arrived = ChatServer.takeInbox(currentUser);
			for (EMMessage message : arrived) {
				boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
				getConversationByType(group ? message.getTo() : message.getFrom(),
						group ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat)
						.addMessage(message, true);
				EMMessage sent = ChatServer.sentMessage(message.getMsgId());
				if (sent != null) {
					sent.isDelivered = true;
				}
			}
			listeners = new ArrayList<EMMessageListener>(messageListeners);
		}
		if (!arrived.isEmpty()) {
			for (EMMessageListener listener : listeners) {
				listener.onMessageReceived(arrived);
			}
		}
	}
}
