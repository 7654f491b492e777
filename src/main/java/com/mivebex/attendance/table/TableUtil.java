/*
 * Builds simple table views. addRow inflates one TextView per value, from the title or data cell
 * layout, puts them in a TableRow and adds that row to the given TableLayout.
 */
package com.mivebex.attendance.table;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mivebex.attendance.R;

public class TableUtil {
	/**
	 * Opaque ARGB color that setBackground paints on every view passed to it.
	 */
	public static final int BG_HEADER = 0xffe1e1e1;

	public static TableLayout onCreateTable(Context context) {
		return new TableLayout(context);
	}

	public static void addRow(TableLayout table, Boolean isHeader, String... data) {
		int cols = data.length;
		TableRow row = new TableRow(table.getContext());
		for (int i = 0; i < cols; i++) {
			int layout = R.layout.cell_data_textview;
			if (isHeader) {
				layout = R.layout.cell_title_textview;
			}
			TextView tv = (TextView) LayoutInflater.from(table.getContext()).inflate(
					layout, row, false);
			tv.setText(data[i]);
			// All cells share rowParams, whose zero width and weight 1 split the row width equally
			// between the columns.
			row.addView(tv,rowParams);
			
		}
		table.addView(row);
	}
	
	
	
	public static TableRow.LayoutParams rowParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
	public static TableRow.LayoutParams rowScrollParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

	public static void setBackground(View... view) {
		for (View item : view) {
			item.setBackgroundColor(BG_HEADER);
		}
	}
}
