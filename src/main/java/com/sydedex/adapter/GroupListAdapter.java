package com.sydedex.adapter;

import android.content.Context;

import com.mivebex.attendance.adapter.WorkGroupListAdapter;

/**
 * The user's chat groups, created and joined, in the sections of the work group list.
 */
public class GroupListAdapter extends WorkGroupListAdapter {

	public GroupListAdapter(Context context) {
		super(context);
	}
}
