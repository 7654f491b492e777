/*
 * Parses one department's address-book entry from JSON and presents it as a flat list: row 0 is
 * the department and rows 1 to n are its employees. The JSON constructor keeps the source object
 * and copies the string fields. It builds an EmployeeItem for each element of "employeeInfo",
 * skipping elements that fail to parse.
 */
package com.mivebex.attendance.client;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录
 */
public class AddressBookItem {
	private List<EmployeeItem> abitem;
	private String companyKey;
	private String deptKey;
	private String deptName;
	private String systemUserName;
	private String chatUserPassword;
	private String chatUserName;
	private JSONObject obj;

	public AddressBookItem() {
	}

	public AddressBookItem(JSONObject pJson) {
		if (pJson != null) {
			obj=pJson;
			companyKey = pJson.optString("companyKey");
			deptKey = pJson.optString("deptKey");
			deptName = pJson.optString("deptName");
			systemUserName = pJson.optString("systemUserName");
			chatUserPassword = pJson.optString("chatUserPassword");
			chatUserName = pJson.optString("chatUserName");
			abitem = new ArrayList<EmployeeItem>();
			JSONArray infoArrary = pJson.optJSONArray("employeeInfo");
			if (infoArrary != null) {
				for (int i = 0; i < infoArrary.length(); i++) {
					try {
						EmployeeItem item = new EmployeeItem(
								infoArrary.getJSONObject(i));
						abitem.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	public String getCompanyKey() {
		return companyKey;
	}

	public String getDeptKey() {
		return deptKey;
	}

	public String getDeptName() {
		return deptName;
	}

	public List<EmployeeItem> getAbitem() {
		return abitem;
	}

	public String getSystemUserName() {
		return systemUserName;
	}

	public String getChatUserPassword() {
		return chatUserPassword;
	}

	public String getChatUserName() {
		return chatUserName;
	}

	public JSONObject getObj() {
		return obj;
	}

	/**
	 * Row 0 maps to the department and row p to employee p-1. With 3 employees, getItemCount is 4
	 * and getItem(2) reads the second employee. getItemKey also returns deptName, not deptKey, for
	 * row 0.
	 */
	public String getItem(int pPosition) {
		return pPosition == 0 ? deptName : abitem.get(pPosition - 1)
				.getEmployeeName();
	}

	public String getItemKey(int pPosition) {
		return pPosition == 0 ? deptName : abitem.get(pPosition - 1)
				.getEmployeeKey();
	}

	/**
	 * abitem is created only by the JSON constructor with non-null input, so the row methods need
	 * that path.
	 */
	public int getItemCount() {
		return abitem.size() + 1;
	}

}
