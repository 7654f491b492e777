/*
 * Holds one employee's shift assignment read from JSON, together with a list of StaffItemData
 * rows. One constructor wraps the source object itself as the single row. The other, which takes
 * an int first argument, builds one row for each element of the "data" array. toJson writes the
 * summary fields and the rows back under the same "data" key, so its output can be fed to the
 * second constructor.
 */
package com.mivebex.attendance.client;

import android.text.TextUtils;

import com.mivebex.attendance.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffItem  {
	private String  employeeKey;	 //员工key
	private String workDate;    	//工作日期
	private String employeeName;   //员工姓名
    private String beginClock;	 //上班时间
    private String endClock;	   //下班时间
 	private String  workTimeKey;	//班次key
 	private String  workTimeName;  //班次名称
 	private String  num;
 	private List<StaffItemData> list  = new ArrayList<StaffItemData>();
	public StaffItem(){}
	
	public StaffItem(JSONObject obj){
		if(obj!=null){
			this.employeeKey =obj.optString("employeeKey");
			this.workDate=obj.optString("workDate");
			this.employeeName=obj.optString("employeeName");
			this.beginClock =obj.optString("beginClock");
			this.endClock=obj.optString("endClock");
			this.workTimeKey =obj.optString("workTimeKey");
			this.workTimeName =obj.optString("workTimeName");
			this.num= obj.optString("num");
			// The same JSON object that filled the fields also becomes the only row, so
			// getStaffItemDataSize is 1 afterwards.
			this.list.add(new StaffItemData(obj));
		}
	}
	
	
	public StaffItem(int type,JSONObject obj){
		if(obj!=null){
			this.employeeKey =obj.optString("employeeKey");
			this.workDate=obj.optString("workDate");
			this.employeeName=obj.optString("employeeName");
			this.beginClock =obj.optString("beginClock");
			this.endClock=obj.optString("endClock");
			this.workTimeKey =obj.optString("workTimeKey");
			this.workTimeName =obj.optString("workTimeName");
			this.num= obj.optString("num");
			JSONArray arr =obj.optJSONArray("data");
			// Each element of "data" becomes one row, in array order.
			for(int i =0;i <arr.length();i++)
			{
				JSONObject object =arr.optJSONObject(i);
				this.list.add(new StaffItemData(object));				
			}
		}
	}

	public String getEmployeeKey() {
		return employeeKey;
	}
	public String getWorkDate() {
		return workDate;
	}

	public String getEmployeeName() {
		return employeeName;
	}
	 public String getBeginClock() {
   		// Empty or the text "null" shows 未签到. Otherwise workDate and the clock string are joined
   		// with a space, parsed by AppUtils.getStringToDate, and the long result is formatted by
   		// AppUtils.getDateTosimpleDateFormat_HH_mm.
   		return (!TextUtils.isEmpty(this.beginClock)&&!this.beginClock.equals("null"))?AppUtils.getDateTosimpleDateFormat_HH_mm(Long.toString(AppUtils.getStringToDate(this.workDate+" "+this.beginClock))):"未签到";
   	}
   	public String getEndClock() {
   		return (!TextUtils.isEmpty(this.endClock)&&!this.endClock.equals("null"))?AppUtils.getDateTosimpleDateFormat_HH_mm(Long.toString(AppUtils.getStringToDate(this.workDate+" "+this.endClock))):"未签到";
   	}
   	
	public void addStaffItemData(StaffItemData data){
		list.add(data);
	}
	public List<StaffItemData> getList() {
		return list;
	}
	public int getStaffItemDataSize(){
		return list.size();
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
	 * beginClock and endClock are not written at this level, while each row keeps its own. "size"
	 * records the row count. Each row's JSON string is parsed back into an object, so "data" holds
	 * nested objects rather than strings.
	 */
	public String toJson() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("employeeName",employeeName);
		jsonObj.put("employeeKey", employeeKey);
		jsonObj.put("workDate", workDate);
		jsonObj.put("workTimeKey",workTimeKey);
		jsonObj.put("workTimeName", workTimeName);
		jsonObj.put("num", num);
		jsonObj.put("size", getStaffItemDataSize());
		
		JSONArray array = new JSONArray();
		for(StaffItemData  data :list){
			array.put(new JSONObject(data.toJson()));
		}
		jsonObj.put("data", array);
		return jsonObj.toString();
	}
}
