package com.mivebex.attendance.adapter.holder;

import android.widget.TextView;

/**
 * Row of the member pickers (item_add_workgroup). tv_select is the select mark: its background
 * shows the state and its tag holds it as a Boolean, which the list's click listener reads.
 */
public class AddWorkGroupMemberHolder extends BasicHolder {
	public TextView tv_workgroup_name;//成员名称
	public TextView tv_select;//选择按钮
}
