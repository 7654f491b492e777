/*
 * Holds the name, contact and chat identifiers of one employee, copied from a JSON object, with a
 * getter and setter for each. The source object is kept in a transient field, so it is dropped by
 * Java serialization while the string fields survive. Setters change only the fields, never the
 * stored JSON object.
 */
package com.mivebex.attendance.client;

import java.io.Serializable;

import org.json.JSONObject;

public class EmployeeItem implements Serializable {

	/**
	 * Serialization id fixed at 1; changing it breaks reading back instances saved with the old
	 * id.
	 */
	private static final long serialVersionUID = 1L;
	private String userName;
	private String employeeKey;
	private String employeePicUrl;
	private String employeeMobile;
	private String employeeName;
	private String employeeMail;
	private String chatUserId;
	private String chatUserName;
	private String systemUserName;
	/**
	 * Not serialized; after deserialization getObj returns null even though the string fields are
	 * restored.
	 */
	private transient JSONObject obj;
	
	public EmployeeItem(){}
	/**
	 * Missing keys become empty strings through optString; a null obj leaves every field, and obj
	 * itself, null.
	 */
	public EmployeeItem(JSONObject obj){
		if(obj != null){
			this.obj = obj;
			userName = obj.optString("userName");
			employeeKey = obj.optString("employeeKey");
			employeePicUrl = obj.optString("employeePicUrl");
			employeeMobile = obj.optString("employeeMobile");
			employeeName = obj.optString("employeeName");
			employeeMail = obj.optString("employeeMail");
			chatUserId = obj.optString("chatUserId");
			chatUserName = obj.optString("chatUserName");
			systemUserName = obj.optString("systemUserName");
		}
	}
	
	public String getUserName() {
		return userName;
	}
	public String getEmployeeKey() {
		return employeeKey;
	}
	public String getEmployeePicUrl() {
		return employeePicUrl;
	}
	public String getEmployeeMobile() {
		return employeeMobile;
	}
	public String getEmployeeName() {
		return employeeName;
	}
	public String getEmployeeMail() {
		return employeeMail;
	}
	public String getChatUserId() {
		return chatUserId;
	}
	public String getChatUserName() {
		return chatUserName;
	}
	public String getSystemUserName() {
		return systemUserName;
	}
	
	public JSONObject getObj() {
		return obj;
	}
	/**
	 * Updates only this field; obj keeps the value it was built with, so the two can disagree
	 * after any setter call.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setEmployeeKey(String employeeKey) {
		this.employeeKey = employeeKey;
	}
	public void setEmployeePicUrl(String employeePicUrl) {
		this.employeePicUrl = employeePicUrl;
	}
	public void setEmployeeMobile(String employeeMobile) {
		this.employeeMobile = employeeMobile;
	}
	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}
	public void setEmployeeMail(String employeeMail) {
		this.employeeMail = employeeMail;
	}
	public void setChatUserId(String chatUserId) {
		this.chatUserId = chatUserId;
	}
	public void setChatUserName(String chatUserName) {
		this.chatUserName = chatUserName;
	}
	public void setSystemUserName(String systemUserName) {
		this.systemUserName = systemUserName;
	}
	/**
	 * Replaces the stored object without re-reading it, so the string fields keep their earlier
	 * values.
	 */
	public void setObj(JSONObject obj) {
		this.obj = obj;
	}
	
	
}
