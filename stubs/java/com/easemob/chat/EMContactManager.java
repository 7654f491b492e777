/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat.EMContactManager), which can't be had: the
 * contacts and invitations of the signed-in account on the chat server kept in memory (ChatServer),
 * and the listener that gets the contact events.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private EMContactListener contactListener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		synchronized (this) {
			contactListener = listener;
		}
		deliverEvents();
	}

	/** Invites the user to become a contact of the signed-in account. */
	public void addContact(String toAddUsername, String reason) throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null) {
			throw new EaseMobException("not signed in");
		}
		if (me.equals(toAddUsername)) {
			throw new EaseMobException("cannot add oneself");
		}
		ChatServer.invite(me, toAddUsername, reason);
	}

	public List<String> getContactUserNames() throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null) {
			throw new EaseMobException("not signed in");
		}
		return new ArrayList<String>(ChatServer.contactsOf(me));
	}

	/**
	 * Hands the contact events waiting for the signed-in account to the listener, once the app has
	 * said it is ready (EMChat.setAppInited); until then they wait on the server.
	 */
	void deliverEvents() {
		EMContactListener listener;
		List<String[]> list;
		synchronized (this) {
			String me = EMChatManager.getInstance().getCurrentUser();
			listener = contactListener;
			if (listener == null || me == null || !EMChat.getInstance().isAppInited()) {
				return;
			}
			list = ChatServer.takeEvents(me);
		}
		for (String[] event : list) {
			if (ChatServer.EVENT_INVITED.equals(event[0])) {
				listener.onContactInvited(event[1], event[2]);
			} else if (ChatServer.EVENT_AGREED.equals(event[0])) {
				listener.onContactAgreed(event[1]);
			} else if (ChatServer.EVENT_REFUSED.equals(event[0])) {
				listener.onContactRefused(event[1]);
			} else if (ChatServer.EVENT_ADDED.equals(event[0])) {
				listener.onContactAdded(Collections.singletonList(event[1]));
			}
		}
	}
}
