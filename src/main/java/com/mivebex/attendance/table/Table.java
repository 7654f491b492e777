/*
 * Base for tables built from JSON. Subclasses supply the header, column keys and parsing, then
 * call setRows. setRows copies each array item's values for the column keys into a String[] in key
 * order, lets getRow reshape or drop it, and appends it to the shared list that getRows returns.
 * The class also carries an emptiness flag, a pair of parse counters and some number formatting
 * helpers.
 */
package com.mivebex.attendance.table;

import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Table {
	/**
	 * 获取标题
	 */
	public abstract String getTitle();

	/**
	 * 获取表头数据
	 */
	public abstract String[] getHeader();

	public abstract String[] getColumnKey();

	public abstract void setJSONObject(JSONObject jsonObj);

	public abstract int getType();

	protected String[] getRow(String[] row) {
		return row;
	}

	/**
	 * Returns null until setRows or setRow has run at least once.
	 */
	public List<String[]> getRows() {
		return list;
	}

	private boolean isEmpty = true;

	public boolean isEmpty() {
		return isEmpty;
	}

	protected void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	private int count = 1;

	public void setParseCount(int count) {
		this.count = count;
	}

	public int getParseCount() {
		return count;
	}

	private int cur = 0;

	/**
	 * Only advances cur; nothing here compares it with count.
	 */
	public void parseNext() {
		cur++;
	}

	public int getCurParseIndex() {
		return cur;
	}

	private int colCount;

	public int getColCount() {
		return colCount;
	}

	protected List<String[]> list;

	protected List<String[]> setRows(JSONArray jsonArray) {
		if (list == null) {
			list = new ArrayList<String[]>();
		}
		// A null or empty array marks the table empty but keeps earlier rows, and rows from later
		// calls are appended rather than replacing old ones.
		if (jsonArray != null && jsonArray.length() != 0) {
			setEmpty(false);
		} else {
			setEmpty(true);
			return list;
		}
		String[] key = getColumnKey();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.optJSONObject(i);
			setRow(key, jsonObj);
		}
		return list;
	}

	protected void setRow(String[] key, JSONObject jsonObj) {
		if (jsonObj == null) {
			return;
		}
		if (list == null) {
			list = new ArrayList<String[]>();
		}
		String[] row = new String[key.length];
		for (int j = 0; j < key.length; j++) {
			row[j] = jsonObj.optString(key[j]);
		}
		// A subclass getRow that returns null drops that item.
		row = getRow(row);
		if (row != null) {
			list.add(row);
		}
	}

	/**
	 * Appends data as it is, without passing it through getRow.
	 */
	protected void setRow(String[] data) {
		if (list == null) {
			list = new ArrayList<String[]>();
		}
		list.add(data);
	}

	private static final DecimalFormat df = new DecimalFormat("0.0");
	private static final DecimalFormat int_df = new DecimalFormat("0");
	/**
	 * Example: 0.1234f becomes 12.34, which formats with one decimal as 12.3%.
	 */
	protected static String getPercentage(float f) {
		return df.format(f * 100) + "%";
	}
	
	protected static String getDouble(Double f){
		return df.format(f);
	}
	
	protected static String getInt(Double f){
		return int_df.format(f);
	}

	private Object moreJumpObj;

	public void setMoreJumpObj(Object obj) {
		moreJumpObj = obj;
	}

	public Object getMoreJumpObj() {
		return moreJumpObj;
	}

	public void setRowJumpObj(Object obj) {

	}

	public void onRowClick(View v) {

	}

}
