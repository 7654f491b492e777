/*
 * Holds one employee record read from a JSON object and exposes it through read-only string
 * getters, plus a setter and a numeric getter for the leader flag. The constructor copies each
 * known key into a field once; later changes to the JSON object do not reach those fields, but
 * toString and getMJson still return that same object. Every field except mJson is kept by Java
 * serialization.
 */
package com.mivebex.attendance.client;

import java.io.Serializable;

import org.json.JSONObject;

public class EmployeeData implements Serializable{
	/**
	 * Fixed serialization id: changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 7964034574123814479L;
	private String userId;
	private String pk;
	private String companyKey;
	private String lastmodTime;
	private String lastmodUser;
	private String employeeId;
	private String employeeIdno;
	private String employeeRfidNo;
	private String employeeName;
	private String employeeBirth;
	private String employeeSex;
	private String employeeDept;
	private String employeeTele;
	private String employeeMail;
	private String employeeRegisterMobile;
	private String employeeMobileNo;
	private String employeeDutyDate;
	private String employeeDepartureDate;
	private String employeeRfidOpen;
	private String ver;
	private String employeeState;
	private String companyName;
	private String deptName;
	private String employeePicture;
	/**
	 * Stored as text like every other field and parsed only when getLeaderFlag is called, so a bad
	 * value is accepted here and fails later.
	 */
	private String leaderFlag;
	/**
	 * The object passed to the constructor, shared rather than copied. Both toString and getMJson
	 * return it. It is not serialized, so a deserialized copy has none.
	 */
	private transient JSONObject mJson;
	
	/**
	 * Plain int constants 0 and 1, the same numbers that getLeaderFlag returns for the texts "0"
	 * and "1".
	 */
	public final static int EMPLOYEE_AUTH_STAFF = 0;
	public final static int EMPLOYEE_AUTH_LEADER = 1;
	
	
	/**
	 * Leaves every field null, mJson included, so toString returns null and getLeaderFlag throws.
	 */
	public EmployeeData(){};
	
	/**
	 * Each field uses optString, so a missing key yields an empty string, not null; a null obj
	 * skips everything and leaves every field null as with the no-arg constructor.
	 */
	public EmployeeData(JSONObject obj)
	{
		if(obj != null){
			mJson = obj;
			userId = obj.optString("userId");
			pk = obj.optString("pk");
			companyKey = obj.optString("companyKey");
			lastmodTime = obj.optString("lastmodTime");
			lastmodUser = obj.optString("lastmodUser");
			employeeId = obj.optString("employeeId");
			employeeIdno = obj.optString("employeeIdno");
			employeeRfidNo = obj.optString("employeeRfidNo");
			employeeName = obj.optString("employeeName");
			employeeBirth = obj.optString("employeeBirth");
			employeeSex = obj.optString("employeeSex");
			employeeDept = obj.optString("employeeDept");
			employeeTele = obj.optString("employeeTele");
			employeeMail = obj.optString("employeeMail");
			employeeRegisterMobile = obj.optString("employeeRegisterMobile");
			employeeMobileNo = obj.optString("employeeMobileNo");
			employeeDutyDate = obj.optString("employeeDutyDate");
			employeeDepartureDate = obj.optString("employeeDepartureDate");
			employeeRfidOpen = obj.optString("employeeRfidOpen");
			ver = obj.optString("ver");
			employeeState = obj.optString("employeeState");
			companyName = obj.optString("companyName");
			deptName = obj.optString("deptName");
			employeePicture = obj.optString("employeePicture");
			leaderFlag = obj.optString("leaderFlag");
		}
	}
	public String getUserId() {
		return userId;
	}
	public String getPk() {
		return pk;
	}
	public String getCompanyKey() {
		return companyKey;
	}
	public String getLastmodTime() {
		return lastmodTime;
	}
	public String getLastmodUser() {
		return lastmodUser;
	}
	public String getEmployeeId() {
		return employeeId;
	}
	public String getEmployeeIdno() {
		return employeeIdno;
	}
	public String getEmployeeRfidNo() {
		return employeeRfidNo;
	}
	public String getEmployeeName() {
		return employeeName;
	}
	public String getEmployeeBirth() {
		return employeeBirth;
	}
	public String getEmployeeSex() {
		return employeeSex;
	}
	public String getEmployeeDept() {
		return employeeDept;
	}
	public String getEmployeeTele() {
		return employeeTele;
	}
	public String getEmployeeMail() {
		return employeeMail;
	}
	public String getEmployeeRegisterMobile() {
		return employeeRegisterMobile;
	}
	public String getEmployeeMobileNo() {
		return employeeMobileNo;
	}
	public String getEmployeeDutyDate() {
		return employeeDutyDate;
	}
	public String getEmployeeDepartureDate() {
		return employeeDepartureDate;
	}
	public String getEmployeeRfidOpen() {
		return employeeRfidOpen;
	}
	public String getVer() {
		return ver;
	}
	public String getEmployeeState() {
		return employeeState;
	}
	public String getCompanyName() {
		return companyName;
	}
	public String getDeptName() {
		return deptName;
	}
	public String getEmployeePicture() {
		return employeePicture;
	}
	
	
	/**
	 * Parses the stored text on every call: "1" gives 1, but an empty string (key missing) or null
	 * (no JSON given) throws NumberFormatException, so callers need leaderFlag set to digits
	 * first.
	 */
	public Integer getLeaderFlag() {
		return Integer.parseInt(leaderFlag);
	}
	/**
	 * Only setter in the class; it stores the text unchecked and does not write it back into
	 * mJson, so toString still shows the original flag.
	 */
	public void setLeaderFlag(String leaderFlag) {
		this.leaderFlag = leaderFlag;
	}

	
	@Override
	public String toString() {
		// Returns the JSON text of the source object, or null when the object was built without
		// one or deserialized.
		return mJson == null ? null : mJson.toString();
	}
	public JSONObject getMJson() {
		return mJson;
	}
	
	
	 
}
