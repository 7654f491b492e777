/*
 * Implements the EaseMob chat library's contact-event callbacks with empty bodies, so added,
 * agreed, deleted, invited and refused contact events arrive but are ignored.
 */
package com.aldero.listener;

import com.easemob.chat.EMContactListener;

import java.util.List;

public class HuanXinEMContactListener implements EMContactListener {

	@Override
	public void onContactAdded(List<String> usernameList) {
		
	}

	@Override
	public void onContactAgreed(String username) {
		
	}

	@Override
	public void onContactDeleted(List<String> usernameList) {
		
	}

	@Override
	public void onContactInvited(String username, String reason) {
		
	}

	@Override
	public void onContactRefused(String username) {
		
	}

}
