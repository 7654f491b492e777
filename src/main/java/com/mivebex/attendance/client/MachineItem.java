/*
 * Holds one machine record read from a JSON object: its identifiers, network settings, position,
 * validity, deletion time and distance, all as strings. The constructor keeps the source object
 * and copies each key once; getters return those copies, and getObj returns the object itself.
 * Callers must parse any numeric field themselves.
 */
package com.mivebex.attendance.client;

import org.json.JSONObject;

public class MachineItem{
	private String createTime;
	/**
	 * Position values stay as text exactly as received; no parsing or range check happens here.
	 */
	private String posX;
	private String posY;
	private String lastmodTime;
	private String lastmodUser;
	/**
	 * Kept as the raw string from JSON, not a boolean, so callers compare text.
	 */
	private String isValid;
	private String machineId;
	private String machineWifiName;
	private String machineMac;
	private String machineIpAddr;
	private String machineWifiPwd;
	private String deleteTime;
	private String companyKey;
	private String idx;
	private String machineDistance;
	/**
	 * Not transient, but the class is not Serializable, so the field only matters within one
	 * process.
	 */
	private JSONObject obj;

	public MachineItem(){	}
	/**
	 * optString turns a missing key into an empty string; a null obj leaves all fields, obj
	 * included, null.
	 */
	public MachineItem(JSONObject obj){
		if(obj != null){
			this.obj = obj;
			createTime = obj.optString("createTime");
			posX = obj.optString("posX");
			posY = obj.optString("posY");
			lastmodTime = obj.optString("lastmodTime");
			lastmodUser = obj.optString("lastmodUser");
			isValid = obj.optString("isValid");
			machineId = obj.optString("machineId");
			machineWifiName = obj.optString("machineWifiName");
			machineMac = obj.optString("machineMac");
			machineIpAddr = obj.optString("machineIpAddr");
			machineWifiPwd = obj.optString("machineWifiPwd");
			deleteTime = obj.optString("deleteTime");
			companyKey = obj.optString("companyKey");
			idx = obj.optString("idx");
			machineDistance = obj.optString("machineDistance");
		}
	}

	public String getCreateTime() {
		return createTime;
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

	public String getIsValid() {
		return isValid;
	}

	public String getMachineId() {
		return machineId;
	}

	public String getMachineWifiName() {
		return machineWifiName;
	}

	public String getMachineMac() {
		return machineMac;
	}

	public String getMachineIpAddr() {
		return machineIpAddr;
	}

	public String getMachineWifiPwd() {
		return machineWifiPwd;
	}

	public String getDeleteTime() {
		return deleteTime;
	}

	public String getCompanyKey() {
		return companyKey;
	}

	public String getIdx() {
		return idx;
	}
	/**
	 * 距离
	 */
	public String getMachineDistance() {
		return machineDistance;
	}

	public JSONObject getObj() {
		return obj;
	}
	
	
}
