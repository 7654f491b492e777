package com.mivebex.attendance.adapter.holder;

import android.widget.TextView;

/**
 * Department row (depart_record_list_item and depart_record_list_item_pre): department name and
 * its counts.
 */
public class DepartRecordHolder extends BasicHolder {
	public TextView tv_title;//部门名称
	public TextView tv_late;
	public TextView tv_early;
	public TextView tv_absent;
	public TextView tv_unsign;
	public TextView tv_normal;
	public TextView tv_date;
}
