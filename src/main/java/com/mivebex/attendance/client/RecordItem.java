/*
 * Holds one department's attendance summary for a work day, read from JSON, with counts kept as
 * strings. A caller-supplied date type travels with it, and IsToday uses that type and the workDay
 * string to tell whether the record is for today. The source JSON is transient, so toString
 * returns null after deserialization.
 */
package com.mivebex.attendance.client;

import com.mivebex.attendance.utils.AppUtils;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONObject;

public class RecordItem implements Serializable{
	private static final long serialVersionUID = 4002053799951303296L;
	private String deptName;
	private String deptKey;
	private String des;
	private String workDay;
	private String laterNum;
	private String earlyNum;
	private String notClockNum;	//未打卡人数
	private String clockNum;
	private String unusualNum;
	/**
	 * Set by the caller, not read from JSON; value 1 makes IsToday always false.
	 */
	private int datetype;
	private transient JSONObject mJson;
	
	public RecordItem(){}
	/**
	 * setDatetype runs inside the null check, so a null obj leaves datetype at 0 as well as every
	 * string null.
	 */
	public RecordItem(int type,JSONObject obj){
		if(obj != null){
			setDatetype(type);
			mJson = obj;
			deptName = obj.optString("deptName");
			deptKey = obj.optString("deptKey");
			des = obj.optString("des");
			workDay = obj.optString("workDay");
			laterNum = obj.optString("laterNum");
			earlyNum = obj.optString("earlyNum");
			notClockNum = obj.optString("notClockNum");
			clockNum = obj.optString("clockNum");
			unusualNum = obj.optString("unusualNum");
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
	
	/**
	 * 是否是今天的数据
	 */
	public Boolean IsToday() {
		// Starts false so a ParseException from AppUtils.IsToday, which is caught and printed,
		// makes the method return false rather than null.
		Boolean b = false;
		try{
		if(datetype==1){
			b=false;
		}else{
		// Appends a fixed 06:00:00 time to workDay before the check; an empty workDay passes "
		// 06:00:00", whose handling rests on AppUtils.IsToday.
		b=AppUtils.IsToday(workDay+" 06:00:00");
		}
		}catch (ParseException e) {
			e.printStackTrace();
		}
		return b;
	}
}
