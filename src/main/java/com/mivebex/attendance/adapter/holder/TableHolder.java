package com.mivebex.attendance.adapter.holder;

import android.widget.TableLayout;

/**
 * Table row (item_data_table): the rows are added by DataAdapterUtil.setTableContent.
 */
public class TableHolder extends BasicHolder {
	public TableLayout table1;
}
