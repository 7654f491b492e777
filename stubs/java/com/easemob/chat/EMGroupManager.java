/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat.EMGroupManager), which can't be had: the chat
 * groups of the chat server kept in memory (ChatServer), and the signed-in account's groups.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private final List<EMGroup> allGroups = new ArrayList<EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Loads the groups the signed-in account is a member of. */
	public synchronized void loadAllGroups() {
		allGroups.clear();
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me != null) {
			allGroups.addAll(ChatServer.groupsOf(me));
		}
	}

	/** The group, null when the chat server does not know it. */
	public EMGroup getGroup(String groupId) {
		return ChatServer.group(groupId);
	}

	/** Registers the group (or its new name and members) on the chat server. */
	public void createOrUpdateLocalGroup(EMGroup group) {
		ChatServer.putGroup(group);
		loadAllGroups();
	}

	synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(allGroups);
	}
}
