/*
 * Serializable flat record of one employee's shift on one work date, copied field by field from a
 * JSON object and written back with toJson. The clock getters return the raw strings, replacing
 * empty or "null" with "-". getWorkDateLong turns the work date into a long through AppUtils.
 */
package com.mivebex.attendance.client;

import android.text.TextUtils;

import com.mivebex.attendance.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 班次排班表 子数据
 */
public class StaffItemData  implements Serializable {
	private static final long serialVersionUID = -8525945185792105879L;
	private String  employeeKey;	 //员工key
	private String workDate;    	//工作日期
	private String employeeName;   //员工姓名
    private String beginClock;	 //上班时间
    private String endClock;	   //下班时间
 	private String  workTimeKey;	//班次key
 	private String  workTimeName;  //班次名称
 	private String  num;
 	
	public StaffItemData(){
		
	}
	 public StaffItemData(JSONObject obj) {
		 	 this.employeeKey =obj.optString("employeeKey");
			 this.workDate=obj.optString("workDate");
			 this.employeeName=obj.optString("employeeName");
			 this.beginClock =obj.optString("beginClock");
			 this.endClock=obj.optString("endClock");
			 this.workTimeKey =obj.optString("workTimeKey");
			 this.workTimeName =obj.optString("workTimeName");
			 this.num= obj.optString("num");
			 
	 }
    public String getEmployeeKey() {
		return employeeKey;
	}

	public String getWorkDate() {
		return workDate;
	}
   public Long getWorkDateLong() {
	   // Pins the time to 06:00:00 on workDate, so every row with the same date yields the same
	   // value.
	   return AppUtils.getStringToDate(this.workDate+" "+"06:00:00");
   }

	public String getEmployeeName() {
		return employeeName;
	}

	public String getBeginClock() {
		// Unlike StaffItem, this returns the stored string without formatting it.
		return (!TextUtils.isEmpty(this.beginClock)&&!this.beginClock.equals("null"))?this.beginClock:"-";
	}

	public String getEndClock() {
		return (!TextUtils.isEmpty(this.endClock)&&!this.endClock.equals("null"))?this.endClock:"-";
	}


	public String getWorkTimeKey() {
		return workTimeKey;
	}


	public String getWorkTimeName() {
		return workTimeName;
	}

	public String getNum() {
		return num;
	}
	
	/**
	 * Writes the stored fields, so a missing clock stays as it was read rather than becoming "-".
	 * The keys match the ones the JSON constructor reads.
	 */
	public String toJson() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("employeeName",employeeName);
		jsonObj.put("employeeKey", employeeKey);
		jsonObj.put("workDate", workDate);
		jsonObj.put("beginClock", beginClock);
		jsonObj.put("endClock", endClock);
		jsonObj.put("workTimeKey",workTimeKey);
		jsonObj.put("workTimeName", workTimeName);
		jsonObj.put("num", num);
		return jsonObj.toString();
	}
}
