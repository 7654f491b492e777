package com.sydedex.adapter.holder;

import android.widget.TextView;

import com.mivebex.attendance.adapter.holder.BasicHolder;

/**
 * Row of the group-chat member pickers (item_qun_yunfriends_child), the twin of
 * AddWorkGroupMemberHolder. cb_qun_user_select is the select mark: its background shows the state
 * and its tag holds it as a Boolean, which the list's click listener reads.
 */
public class AddQunGroupMemberHolder extends BasicHolder {
	public TextView tv_qun_yunfriends;//好友名称
	public TextView cb_qun_user_select;//选择按钮
}
