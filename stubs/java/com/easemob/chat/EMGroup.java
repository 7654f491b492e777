/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat.EMGroup), which can't be had: a chat group
 * (its id is the attendance server's groupId) with its name and members' chat names.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	private final String groupId;
	private String groupName;
	private final List<String> members = new ArrayList<String>();

	public EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	public synchronized void addMember(String username) {
		if (username != null && !members.contains(username)) {
			members.add(username);
		}
	}

	@Override
	public String toString() {
		return "group{" + groupId + ", " + groupName + "}";
	}
}
