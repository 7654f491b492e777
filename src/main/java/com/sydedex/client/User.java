package com.sydedex.client;

/**
 * 聊天联系人：a chat contact, by its chat user name, with the one-letter index header of the
 * contact list. The pseudo-contact "item_new_friends" counts the invitations not yet answered.
 */
public class User {
	private String username;
	private String nick;
	private String header;
	private int unreadMsgCount;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	@Override
	public String toString() {
		return username;
	}
}
