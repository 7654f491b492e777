/*
 * Parses an attendance summary from JSON into counts of normal and unusual records plus a list of
 * per-day entries, each holding that day's clock records. The outer constructor walks the "list"
 * array and builds a WorkDataItem for each element. Each WorkDataItem walks its "workClockList"
 * array and builds a RecordItem for each element, so one call on the root object builds the whole
 * tree. Both nested types are inner (non-static) classes, so creating one outside this file needs
 * an enclosing SignRecordData instance.
 */
package com.mivebex.attendance.client;

import android.text.TextUtils;

import com.mivebex.attendance.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考勤打卡记录
 */
public class SignRecordData {
	private int normal;
	private int unusual;
	private List<WorkDataItem> list  = new ArrayList<WorkDataItem>();
	public SignRecordData(){}
	/**
	 * The counts come from the nested "countNum" object, and optInt yields 0 for a missing or
	 * non-numeric key.
	 */
	public SignRecordData(JSONObject obj){
		if(obj!=null){
			JSONObject limit = obj.optJSONObject("countNum");
			normal = limit.optInt("normalTotal");
			unusual = limit.optInt("unusualTotal");
			JSONArray jsonarr = obj.optJSONArray("list");
			// Items are appended in array order, so getList keeps the order of the JSON array.
			for(int i = 0 ;i < jsonarr.length();i++){
				JSONObject jsonObj = jsonarr.optJSONObject(i);
				
				WorkDataItem  workDataItem = new WorkDataItem(jsonObj);
				list.add(workDataItem);
			}
		}
	}
	public int getNormal() {
		return normal;
	}
	
	public int getUnusual() {
		return unusual;
	}

	public List<WorkDataItem> getList() {
		return list;
	}
	
	//打卡记录对象
    public class WorkDataItem{
    	private String workDate;
    	private List<RecordItem> list  =  new ArrayList<RecordItem>();
    	
    	public WorkDataItem(){}
		public WorkDataItem(JSONObject obj){
			if (obj != null) {
				this.workDate = obj.optString("workDate");
				JSONArray jsonarr = obj.optJSONArray("workClockList");
				for (int i = 0; i < jsonarr.length(); i++) {
					JSONObject jsonObj = jsonarr.optJSONObject(i);
					
					RecordItem recordItem = new RecordItem(jsonObj);
					list.add(recordItem);
				}
			}
		}
		public String getWorkDate() {
			return workDate;
		}
		/**
		 * Counts the records added so far, whether they came from JSON or through addList.
		 */
		public int getEmployeeClassTimeNum(){
			return list.size();
		}
		public List<RecordItem> getList() {
			return list;
		}
		public void addList(RecordItem item){
			list.add(item);
		}
    }
    
    //班次时间对象
    public  class RecordItem{
    	private String className;
    	private String beginClock;
    	private String endClock;
    	private String flag;
    	
    	public RecordItem(){}
		public RecordItem(JSONObject obj){
			if(obj!=null){
				this.className = obj.optString("className");
				this.beginClock = obj.optString("beginClock");
				this.endClock = obj.optString("endClock");
				this.flag = obj.optString("flag");
			}
		}
		public String getClassName() {
			return className;
		}
		
		public void setClassName(String className) {
			this.className = className;
		}
		public void setBeginClock(String beginClock) {
			this.beginClock = beginClock;
		}
		public void setEndClock(String endClock) {
			this.endClock = endClock;
		}
		public void setFlag(String flag) {
			this.flag = flag;
		}
		public String getBeginClock() {
			// Empty or the literal text "null" gives "-". Otherwise the clock string is prefixed
			// with a fixed date and a space and parsed by AppUtils.getStringToDate. The long
			// result is then passed as a string to AppUtils.getDateTosimpleDateFormat_HH_mm, so
			// every record shares the same date part.
			return (!TextUtils.isEmpty(this.beginClock)&&!this.beginClock.equals("null"))?AppUtils.getDateTosimpleDateFormat_HH_mm(Long.toString(AppUtils.getStringToDate("2015-11-08"+" "+this.beginClock))):"-";
		}
		public String getEndClock() {	
			return (!TextUtils.isEmpty(this.endClock)&&!this.endClock.equals("null"))?AppUtils.getDateTosimpleDateFormat_HH_mm(Long.toString(AppUtils.getStringToDate("2015-11-08"+" "+this.endClock))):"-";
		}
		public String getFlag() {
			String state;
			// flag must hold an integer string. For example "3" gives 迟到早退, and any value outside
			// 0 to 7 falls to the default and shows the same label as 0.
			switch (Integer.parseInt(this.flag)) {
			case 0:
				state="正常";
				break;
			case 1:
				state="迟到";
				break;
			case 2:
				state="早退";
				break;
			case 3:
				state="迟到早退";
				break;
			case 4:
				state="异常";
				break;
			case 5:
				state="旷工";
				break;
			case 6:
				state="假日";
				break;
			case 7:
				state="未打卡";
				break;
			default:
				state="正常";
				break;
			}
			return state;
		}
    }
}
