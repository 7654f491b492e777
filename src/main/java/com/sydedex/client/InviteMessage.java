/*
 * Holds one invitation record with no logic. Each field is set and read back unchanged through its
 * setter and getter. Every object field stays null and every number 0 until its setter is called.
 */
package com.sydedex.client;

/**
 * 申请与通知：a friend invitation (or its answer) from another chat user, kept by InviteMessgeDao.
 */
public class InviteMessage {
	private int id;
	private String from;
	private long time;
	private String reason;
	private InviteMesageStatus status;
	private String groupId;
	private String groupName;

	/**
	 * Declaration order fixes each constant's ordinal, so reordering changes the value of anything
	 * that relies on ordinals.
	 */
	public enum InviteMesageStatus {
		/** 对方请求加你为好友 */
		BEINVITEED,
		/** 对方同意了你的好友请求 */
		BEAGREED,
		/** 你同意了对方的请求 */
		AGREED,
		/** 你拒绝了对方的请求 */
		REFUSED
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	/** Null for a personal invitation. */
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Holds the group's name alongside groupId and is null unless set.
	 */
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
