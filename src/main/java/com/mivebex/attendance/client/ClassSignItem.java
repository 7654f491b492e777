/*
 * Holds one attendance group's sign-in summary as strings. It is built either from a server JSON
 * object plus a date type, or directly from a name with counts or with a sleep rate. It is
 * Serializable, and the source JSON is kept transient.
 */
package com.mivebex.attendance.client;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 考勤组签到、签退状态
 *
 */
public class ClassSignItem implements Serializable{

	/**
	 * A fixed id keeps serialized instances readable for as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 2951843481489680516L;
	private String className;
	private String deptKey;
	private String des;
	private String workDay;
	private String notClockNum;
	private String clockNum;
	private String sleepRate;
	private String unusualNum;
	private int datetype;
	private String content;
	
	
	private transient JSONObject mJson;

	public ClassSignItem() {
	}
	
	/**
	 * The argument order differs from the field order: normal goes to clockNum and notnormal goes
	 * to notClockNum. Every other field stays null.
	 */
	public ClassSignItem(String name,String normal,String notnormal){
		this.className =name;
		this.notClockNum=notnormal;
		this.clockNum = normal;
	}
	
	/**
	 * Only className and sleepRate are set, so getMJson and toString return null for such items.
	 */
	public ClassSignItem(String name,String sleeprate){
		this.className= name;
		this.setSleepRate(sleeprate);
	}

	/**
	 * sleepRate is never read from JSON. Only this path keeps the source object, which toString()
	 * and getMJson() depend on; it is not serialized.
	 */
	public ClassSignItem(int dateType,JSONObject pJson) {
		if (pJson != null) {
			// The date type is stored only for non-null JSON, so a null argument leaves datetype
			// at 0 and every field null.
			setDatetype(dateType);
			mJson = pJson;
			className = pJson.optString("className");
			deptKey = pJson.optString("deptKey");
			des = pJson.optString("des");
			workDay = pJson.optString("workDay");
			notClockNum = pJson.optString("notClockNum");
			clockNum = pJson.optString("clockNum");
			unusualNum = pJson.optString("unusualNum");
		}
	}

	public String getclassName() {
		return className;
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

	public String getNotClockNum() {
		return notClockNum;
	}

	public String getClockNum() {
		return clockNum;
	}

	public String getUnusualNum() {
		return unusualNum;
	}

	@Override
	public String toString() {
		return mJson == null ? null : mJson.toString();
	}

	public JSONObject getMJson() {
		return mJson;
	}

	public int getDatetype() {
		return datetype;
	}

	public void setDatetype(int datetype) {
		this.datetype = datetype;
	}

	public String getSleepRate() {
		return sleepRate;
	}

	public void setSleepRate(String sleepRate) {
		this.sleepRate = sleepRate;
	}

}
