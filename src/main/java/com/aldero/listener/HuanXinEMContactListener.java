package com.aldero.listener;

import com.easemob.chat.EMContactListener;

import java.util.List;

/**
 * Every contact callback is empty, so registering this listener ignores all contact events.
 */
public class HuanXinEMContactListener implements EMContactListener {

	@Override
	public void onContactAdded(List<String> arg0) {
		
	}

	@Override
	public void onContactAgreed(String arg0) {
		
	}

	@Override
	public void onContactDeleted(List<String> arg0) {
		
	}

	@Override
	public void onContactInvited(String arg0, String arg1) {
		
	}

	@Override
	public void onContactRefused(String arg0) {
		
	}

}
