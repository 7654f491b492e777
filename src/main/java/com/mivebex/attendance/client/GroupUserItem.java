/*
 * Copies twelve string fields of a group member from a JSON object into a read-only holder. It
 * neither keeps the source object nor implements Serializable, and has no setters, so its values
 * change only through construction.
 */
package com.mivebex.attendance.client;

import org.json.JSONObject;

public class GroupUserItem {
	private String  userId;
	private String  pk;
	private String  userName;
	private String  companyKey;
	private String  employeeName;
	private String  chatUserId;
	private String  sysUserPk;
	private String  nickname;
	private String  registerDate;
	private String  chatUserName;
	private String  chatUserPassword;
	private String  employeeKey;
	
	public GroupUserItem(){}
	/**
	 * Keys are read with optString, so an absent key becomes an empty string; a null obj leaves
	 * all fields null.
	 */
	public GroupUserItem(JSONObject obj){
		if(obj != null){
			companyKey = obj.optString("companyKey");
			userName = obj.optString("userName");
			pk = obj.optString("pk");
			userId = obj.optString("userId");
			employeeName = obj.optString("employeeName");
			chatUserId = obj.optString("chatUserId");
			sysUserPk = obj.optString("sysUserPk");
			nickname = obj.optString("nickname");
			registerDate = obj.optString("registerDate");
			chatUserName = obj.optString("chatUserName");
			chatUserPassword = obj.optString("chatUserPassword");
			employeeKey = obj.optString("employeeKey");
		}
	}
	
	public String getUserId() {
		return userId;
	}
	public String getPk() {
		return pk;
	}
	public String getUserName() {
		return userName;
	}
	public String getCompanyKey() {
		return companyKey;
	}
	public String getEmployeeName() {
		return employeeName;
	}
	public String getChatUserId() {
		return chatUserId;
	}
	public String getSysUserPk() {
		return sysUserPk;
	}
	public String getNickname() {
		return nickname;
	}
	public String getRegisterDate() {
		return registerDate;
	}
	public String getChatUserName() {
		return chatUserName;
	}
	public String getChatUserPassword() {
		return chatUserPassword;
	}
	public String getEmployeeKey() {
		return employeeKey;
	}
	
	
}
