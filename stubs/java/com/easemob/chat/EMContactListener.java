/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat.EMContactListener), which can't be had: the
 * contact events the chat server hands to the signed-in account.
 */
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

	void onContactAdded(List<String> usernameList);

	void onContactDeleted(List<String> usernameList);

	void onContactAgreed(String username);

	void onContactRefused(String username);

	void onContactInvited(String username, String reason);
}
