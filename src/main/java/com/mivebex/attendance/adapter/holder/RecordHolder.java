package com.mivebex.attendance.adapter.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Company total row (record_list_item_pre): the pie chart container, the count blocks that differ
 * between a past day and today, the counts and the date.
 */
public class RecordHolder extends BasicHolder {
	public LinearLayout lay_table;//扇形图
	public LinearLayout layout_absent;
	public LinearLayout layout_unsign;
	public LinearLayout layout_unusual;

	public TextView tv_late;//迟到
	public TextView tv_early;//早退
	public TextView tv_absent;//旷工
	public TextView tv_unsign;//未签到
	public TextView tv_unusual;//异常
	public TextView tv_normal;//正常

	public TextView tv_date_year;//年
	public TextView tv_date;//月日
}
