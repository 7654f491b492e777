/*
 * Parses a department's attendance summary for one work day. The count fields are kept as the
 * strings received, and five employee arrays (unusual, late, early, not clocked, clocked) are each
 * turned into a list of StaffItem. The source JSON and a type given by the caller are stored
 * alongside. IsToday asks AppUtils whether the work day is today.
 */
package com.mivebex.attendance.client;

import com.mivebex.attendance.utils.AppUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartStaffData {
	private String deptName;
	private String deptKey;
	private String des;
	private String workDay;
	private String laterNum;
	private String earlyNum;
	private String notClockNum;
	private String clockNum;
	private String unusualNum;
	/**
	 * The lists are created empty up front, so their getters never return null, even with the
	 * no-arg constructor or null JSON.
	 */
	private List<StaffItem> employeeLaterNum = new ArrayList<StaffItem>();
	private List<StaffItem> employeeEarlyNum = new ArrayList<StaffItem>();
	private List<StaffItem> employeeNotClockNum = new ArrayList<StaffItem>();
	private List<StaffItem> employeeClockNum = new ArrayList<StaffItem>();
	private List<StaffItem> employeeUnUsualNum = new ArrayList<StaffItem>();

	private int type;
	private JSONObject mJson;

	public DepartStaffData() {
	}

	/**
	 * A null pJson leaves every string field null and type at 0.
	 */
	public DepartStaffData(JSONObject pJson, int type) {
		if (pJson != null) {
			this.mJson = pJson;
			this.type = type;
			deptName = pJson.optString("deptName");
			deptKey = pJson.optString("deptKey");
			des = pJson.optString("des");
			workDay = pJson.optString("workDay");
			laterNum = pJson.optString("laterNum");
			earlyNum = pJson.optString("earlyNum");
			notClockNum = pJson.optString("notClockNum");
			clockNum = pJson.optString("clockNum");
			unusualNum = pJson.optString("unusualNum");
			// Each employee array fills its own list, and a missing array leaves that list empty.
			JSONArray unusualnum = pJson.optJSONArray("employeeUnusualNum");
			parserItemList(unusualnum, employeeUnUsualNum);
			JSONArray laternum = pJson.optJSONArray("employeeLaterNum");
			parserItemList(laternum, employeeLaterNum);
			JSONArray earlynum = pJson.optJSONArray("employeeEarlyNum");
			parserItemList(earlynum, employeeEarlyNum);
			JSONArray notclocknum = pJson.optJSONArray("employeeNotClockNum");
			parserItemList(notclocknum, employeeNotClockNum);
			JSONArray clocknum = pJson.optJSONArray("employeeClockNum");
			parserItemList(clocknum, employeeClockNum);
		}
	}

	/**
	 * Appends to the given list in array order. A non-object element gives null from optJSONObject
	 * and is still passed to StaffItem, so the list grows by exactly the array length.
	 */
	private void parserItemList(JSONArray num, List<StaffItem> item) {
		if (num != null) {
			for (int j = 0; j < num.length(); j++) {
				JSONObject object = num.optJSONObject(j);
				StaffItem staff = new StaffItem(object);
				item.add(staff);
			}
		}
	}

	public String getDeptName() {
		return deptName;
	}

	public String getDeptKey() {
		return deptKey;
	}

	public String getDes() {
		return des;
	}

	public String getWorkDay() {
		return workDay;
	}

	public String getLaterNum() {
		return laterNum;
	}

	public String getEarlyNum() {
		return earlyNum;
	}

	public String getNotClockNum() {
		return notClockNum;
	}

	public String getClockNum() {
		return clockNum;
	}

	public String getUnusualNum() {
		return unusualNum;
	}

	public List<StaffItem> getEmployeeLaterNum() {
		return employeeLaterNum;
	}

	public List<StaffItem> getEmployeeEarlyNum() {
		return employeeEarlyNum;
	}

	public List<StaffItem> getEmployeeNotClockNum() {
		return employeeNotClockNum;
	}

	public List<StaffItem> getEmployeeClockNum() {
		return employeeClockNum;
	}

	public List<StaffItem> getEmployeeUnUsualNum() {
		return employeeUnUsualNum;
	}

	public Boolean IsToday() {
		Boolean IsToday = false;
		try {
			// Appends a fixed " 06:00:00" time to workDay before AppUtils.IsToday parses it. A
			// ParseException is printed and false is returned. A null workDay becomes the text
			// "null 06:00:00" through string concatenation.
			IsToday= AppUtils.IsToday(workDay+" 06:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		return IsToday;

	}

}
