package com.mivebex.attendance.adapter.holder;

import android.widget.TextView;

/**
 * Title row of a table (see DataAdapterUtil.getTitleHolder).
 */
public class TitleHolder extends BasicHolder {
	public TextView title;
}
