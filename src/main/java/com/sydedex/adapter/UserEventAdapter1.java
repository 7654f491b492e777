package com.sydedex.adapter;

import android.content.Context;

import com.mivebex.attendance.adapter.UserEventAdapter;

/**
 * Member grid of a new group chat: the chosen friends, each a DisplayItem of type 0 holding a
 * YunFriendsItem, shown by the app's member grid.
 */
public class UserEventAdapter1 extends UserEventAdapter {

	/**
	 * type is the DisplayItem type of the cells (0: chosen friends); every type is shown by its
	 * data.
	 */
	public UserEventAdapter1(Context context, int type) {
		super(context);
	}
}
