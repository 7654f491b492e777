/*
 * Part of the stand-in for the Easemob chat SDK, which can't be had: the chat server, kept in memory
 * for the process and shared by every account that signs in. It holds each account's conversations,
 * the messages waiting for an account that is not signed in, the sent messages (for their delivery
 * and read receipts), the groups with their members, the contacts, the pending invitations, the
 * contact events waiting for an account, and the uploaded pictures (files in a folder).
 */
package com.easemob.chat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChatServer {

	private static final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private static final Map<String, List<EMMessage>> inbox = new HashMap<String, List<EMMessage>>();
	private static final Map<String, EMMessage> sent = new HashMap<String, EMMessage>();
	private static final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
	private static final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	/** Invitations by invited account: inviter to reason. */
	private static final Map<String, Map<String, String>> invitations = new HashMap<String, Map<String, String>>();
	/** Contact events by account: {kind, user, reason}. */
	private static final Map<String, List<String[]>> events = new HashMap<String, List<String[]>>();

	static final String EVENT_INVITED = "invited";
	static final String EVENT_AGREED = "agreed";
	static final String EVENT_REFUSED = "refused";
	static final String EVENT_ADDED = "added";

	static synchronized Hashtable<String, EMConversation> conversationsOf(String account) {
		Hashtable<String, EMConversation> table = conversations.get(account);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(account, table);
		}
		return table;
	}

	/** Keeps the sent message and leaves a copy for each receiver. */
	static synchronized void post(EMMessage message, List<String> receivers) {
		sent.put(message.getMsgId(), message);
		for (String receiver : receivers) {
			List<EMMessage> waiting = inbox.get(receiver);
			if (waiting == null) {
				waiting = new ArrayList<EMMessage>();
				inbox.put(receiver, waiting);
			}
			waiting.add(message.receivedCopy());
		}
	}

	/** The messages waiting for the account, which it now receives. */
	static synchronized List<EMMessage> takeInbox(String account) {
		List<EMMessage> waiting = inbox.remove(account);
		return waiting != null ? waiting : new ArrayList<EMMessage>();
	}

	/** The sender's own copy of a message, null when the server has none. */
	static synchronized EMMessage sentMessage(String msgId) {
		return sent.get(msgId);
	}

	static synchronized EMGroup group(String groupId) {
		return groupId == null ? null : groups.get(groupId);
	}

	/** Adds the group, or gives the known one the new name and members. */
	static synchronized void putGroup(EMGroup group) {
		EMGroup known = groups.get(group.getGroupId());
		if (known == null) {
			groups.put(group.getGroupId(), group);
			return;
		}
		if (group != known) {
			if (group.getGroupName() != null && group.getGroupName().length() > 0) {
				known.setGroupName(group.getGroupName());
			}
			for (String member : group.getMembers()) {
				known.addMember(member);
			}
		}
	}

	static synchronized List<EMGroup> groupsOf(String account) {
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.getMembers().contains(account)) {
				list.add(group);
			}
		}
		return list;
	}

	static synchronized Set<String> contactsOf(String account) {
		Set<String> set = contacts.get(account);
		if (set == null) {
			set = new HashSet<String>();
			contacts.put(account, set);
		}
		return set;
	}

	static synchronized void invite(String from, String to, String reason) {
		Map<String, String> waiting = invitations.get(to);
		if (waiting == null) {
			waiting = new HashMap<String, String>();
			invitations.put(to, waiting);
		}
		waiting.put(from, reason);
		postEvent(to, EVENT_INVITED, from, reason);
	}

	/** Takes back the invitation of inviter to account; false when there is none. */
	static synchronized boolean takeInvitation(String account, String inviter) {
		Map<String, String> waiting = invitations.get(account);
		if (waiting == null || !waiting.containsKey(inviter)) {
			return false;
		}
		waiting.remove(inviter);
		return true;
	}

	static synchronized void postEvent(String to, String kind, String user, String reason) {
		List<String[]> list = events.get(to);
		if (list == null) {
			list = new ArrayList<String[]>();
			events.put(to, list);
		}
		list.add(new String[] { kind, user, reason });
	}

	static synchronized List<String[]> takeEvents(String account) {
		List<String[]> list = events.remove(account);
		return list != null ? list : new ArrayList<String[]>();
	}

	/** Stores the file and gives its location on the server. */
	static String upload(File file, String msgId) throws IOException {
		File folder = new File(System.getProperty("java.io.tmpdir"), "chat-server");
		folder.mkdirs();
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		File stored = new File(folder, msgId + (dot >= 0 ? name.substring(dot) : ".jpg"));
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = new FileOutputStream(stored);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return stored.getAbsolutePath();
	}
}
