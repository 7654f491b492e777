/*
 * Turns a sign-in record response into rows for a four-column table. setJSONObject reads the
 * normal and unusual totals from data.countNum and hands data.list to Table.setRows, which pulls
 * workDate, beginClock, endClock and flag from each item and passes them through getRow here.
 * getRow keeps the date, converts each clock value through AppUtils or shows 未打卡 when it is
 * absent, and maps the flag to a label.
 */
package com.mivebex.attendance.table;

import android.text.TextUtils;

import com.mivebex.attendance.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignRecordTable extends Table {

	private int normal, unusual;

	public int getNormal() {
		return normal;
	}

	public int getUnusual() {
		return unusual;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String[] getHeader() {
		return new String[] { "日期", "签到时间", "签退时间", "状态" };
	}

	@Override
	public String[] getColumnKey() {

		return new String[] { "workDate", "beginClock", "endClock", "flag" };
	}

	@Override
	public void setJSONObject(JSONObject jsonObj) {
		// With a null object or no data object, the totals and rows keep whatever values they
		// already had.
		if (jsonObj != null) {
			JSONObject obj = jsonObj.optJSONObject("data");
			if (obj != null) {
				JSONObject countNum = obj.optJSONObject("countNum");
				normal = countNum.optInt("normalTotal");
				unusual = countNum.optInt("unusualTotal");
				JSONArray jsonarr = obj.optJSONArray("list");
				setRows(jsonarr);
			}

		}

	}

	@Override
	protected String[] getRow(String[] row) {
		// Entries of row follow getColumnKey order, so row[1] is beginClock, row[2] is endClock
		// and row[3] is flag.
		int len = getHeader().length;
		String[] dst = new String[len];
		dst[0] = row[0];
		
		// An empty value and the literal text null both count as no clock-in.
		if (TextUtils.isEmpty(row[1]) || row[1].equals("null")) {
			dst[1] = "未打卡";
		} else {
			dst[1] = 	AppUtils.getDateTosimpleDateFormat_HH_mm(Long.toString(AppUtils.getStringToDate(row[1])));
		}

		if (TextUtils.isEmpty(row[2]) || row[2].equals("null")) {
			dst[2] = "未打卡";
		} else {
			dst[2] = 	AppUtils.getDateTosimpleDateFormat_HH_mm(Long.toString(AppUtils.getStringToDate(row[2])));
	
		}
		dst[3] = State(row[3]);
		return dst;
	}

	/* 0正常，1迟到，2早退，3迟到和早退，4异常，5旷工 */

	private String State(String flag) {
		String state = "";
		if (TextUtils.isEmpty(flag) || flag.equals("null")) {
			return state;
		} else {
			// A non-numeric flag makes parseInt throw; a number outside the listed codes takes the
			// default label, so 7 shows the same text as 0.
			int iflag = Integer.parseInt(flag);
			switch (iflag) {
			case 0:
				state = "正常";
				break;
			case 1:
				state = "迟到";
				break;
			case 2:
				state = "早退";
				break;
			case 3:
				state = "迟到早退";
				break;
			case 4:
				state = "异常";
				break;
			case 5:
				state = "旷工";
				break;
			default:
				state = "正常";
				break;
			}
		}

		return state;
	}
}
