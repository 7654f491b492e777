/*
 * Holds one clock-in record read from JSON together with a caller-supplied state code, exposing
 * each field through a getter. Nothing here checks or converts the values; times, dates and
 * positions stay as received strings. Only state can be changed after construction.
 */
package com.mivebex.attendance.client;

import java.io.Serializable;

import org.json.JSONObject;

public class SignData implements Serializable{
	private static final long serialVersionUID = 1475668405783313980L;
	/**
	 * Given by the caller rather than read from JSON, and the one field with a setter.
	 */
	private int state;
	private String classKey;
	private String pk;
	private String companyKey;
	private String employeeKey;
	private String workDate;
	private String clockTime;
	private String machineKey;
	private String clockState;
	private String workState;
	private String clockMethod;
	private String posX;
	private String posY;
	private String lastmodTime;
	private String lastmodUser;
	// 结束时间
	private String endTime;
	// 开始时间
	private String beginTime;
	// 班期
	private String workClassKey;
	// 部门
	private String deptKey;
	private String workTimeKey;

	public SignData() {
		super();
	}

	/**
	 * No null check: a null obj throws NullPointerException at the first optString; missing keys
	 * become empty strings.
	 */
	public SignData(int state, JSONObject obj) {
		super();
		setState(state);
		classKey = obj.optString("classKey");
		pk = obj.optString("pk");
		companyKey = obj.optString("companyKey");
		employeeKey = obj.optString("employeeKey");
		workDate = obj.optString("workDate");
		clockTime = obj.optString("clockTime");
		machineKey = obj.optString("machineKey");
		clockState = obj.optString("clockState");
		workState = obj.optString("workState");
		clockMethod = obj.optString("clockMethod");
		posX = obj.optString("posX");
		posY = obj.optString("posY");
		lastmodTime = obj.optString("lastmodTime");
		lastmodUser = obj.optString("lastmodUser");
		endTime = obj.optString("endTime");
		beginTime = obj.optString("beginTime");
		workClassKey = obj.optString("workClassKey");
		deptKey = obj.optString("deptKey");
		workTimeKey = obj.optString("workTimeKey");
	}

	public String getClassKey() {
		return classKey;
	}

	public String getPk() {
		return pk;
	}

	public String getCompanyKey() {
		return companyKey;
	}

	public String getEmployeeKey() {
		return employeeKey;
	}

	public String getWorkDate() {
		return workDate;
	}

	public String getClockTime() {
		return clockTime;
	}

	public String getMachineKey() {
		return machineKey;
	}

	public String getClockState() {
		return clockState;
	}

	public String getWorkState() {
		return workState;
	}

	public String getClockMethod() {
		return clockMethod;
	}

	public String getPosX() {
		return posX;
	}

	public String getPosY() {
		return posY;
	}

	public String getLastmodTime() {
		return lastmodTime;
	}

	public String getLastmodUser() {
		return lastmodUser;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Static accessor that returns the fixed serialization id, not anything about this record.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getWorkClassKey() {
		return workClassKey;
	}

	public String getDeptKey() {
		return deptKey;
	}

	public String getWorkTimeKey() {
		return workTimeKey;
	}

}
