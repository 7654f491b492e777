/*
 * Holds one company as read from a JSON object: the constructor copies the name and both keys, and
 * the getters return them.
 */
package com.mivebex.attendance.client;

import org.json.JSONObject;

/**
 * 可绑定的公司(登录或注册返回的companyList中的一项)
 */
public class CompanyItem {
	private String companyName;
	private String companyKey;
	private String employeeKey;

	/**
	 * With null input every field stays null.
	 */
	public CompanyItem(JSONObject obj) {
		if (obj != null) {
			// optString gives an empty string, not null, for a key that is absent.
			companyName = obj.optString("companyName");
			companyKey = obj.optString("companyKey");
			employeeKey = obj.optString("employeeKey");
		}
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyKey() {
		return companyKey;
	}

	public String getEmployeeKey() {
		return employeeKey;
	}
}
