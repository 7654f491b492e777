/*
 * Parses a clock-in record from JSON and keeps the employee's shift windows as ClassTime entries
 * in array order, then answers time queries against them. Window bounds arrive as strings and are
 * parsed to long only when a query runs, after empty and "null" text has been screened out.
 * getClassTimeKey finds the shift that contains a given time. getClassTimeType maps a shift key
 * back to its list index, and getClassPk reads a shift by that index. IsWaitSign checks whether a
 * time is still within the first or second shift's limit.
 */
package com.mivebex.attendance.client;

import android.text.TextUtils;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到、签退获取   班次  实体类
 * 
 */
public class ClockData {
	public static final int CLOCK_SINGEL = 1;
	public static final int CLOCK_DOUBLE = 2;
	public static final int CLOCK_THREE = 3;
	public static final int CLOCK_NONE = 0;
	private String companyKey;
	private String employeeKey;
	/**
	 * This field is static, so each parsed ClockData overwrites it, and getEmployeeClassTimeNum on
	 * any instance returns the value from the most recent parse.
	 */
	public static int employeeClassTimeNum;
	private String workClassKey;
	private List<ClassTime> classTimes = new ArrayList<ClassTime>();
	private String saveDate;

	public ClockData() {
	}

	/**
	 * pJson must be non-null. Elements of vcompanyWorkClassTime that are not objects are skipped
	 * with a stack trace.
	 */
	public ClockData(JSONObject pJson) {
		companyKey = pJson.optString("companyKey");
		employeeKey = pJson.optString("employeeKey");
		workClassKey = pJson.optString("workClassKey");
		employeeClassTimeNum = pJson.optInt("employeeClassTimeNum");
		JSONArray infoArrary = pJson.optJSONArray("vcompanyWorkClassTime");
		if (infoArrary != null) {
			for (int i = 0; i < infoArrary.length(); i++) {
				try {
					ClassTime item = new ClassTime(infoArrary.getJSONObject(i));
					classTimes.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getCompanyKey() {
		return companyKey;
	}

	public String getEmployeeKey() {
		return employeeKey;
	}

	public int getEmployeeClassTimeNum() {
		return employeeClassTimeNum;
	}

	public String getWorkClassKey() {
		return workClassKey;
	}

	public List<ClassTime> getClassTimes() {
		return classTimes;
	}

	public String getSaveDate() {
		return saveDate;
	}

	/**
	 * saveDate is never read from JSON, and only this setter fills it.
	 */
	public void setSaveDate(String def) {
		saveDate = def;
	}

	/**
	 * Returns the key of the first shift whose window (beforeBeginTime, afterEndTime] contains
	 * date, or null. With begin 1000 and end 2000, 1000 misses and 2000 matches. A shift whose
	 * bound is empty or the text "null" stops the scan, so later shifts are not checked.
	 */
	public String getClassTimeKey(long date) {
		String result = null;
		for (ClassTime time : classTimes) {
			if(TextUtils.isEmpty(time.getBeforeBeginTime())||TextUtils.isEmpty(time.getAfterEndTime())
					||time.getBeforeBeginTime().equals("null")||time.getAfterEndTime().equals("null"))
				break;
			// Any other non-numeric bound makes Long.parseLong throw NumberFormatException out of
			// this method.
			long begin = Long.parseLong(time.getBeforeBeginTime());
			long end = Long.parseLong(time.getAfterEndTime());

			if (date > begin && date <= end) {
				result = time.getWorkTimeKey();
				break;
			}
		}
		return result;
	}

	/**
	 * Scans every shift and keeps the last index whose key equals workKey. No match returns 0, the
	 * same as a match at index 0. workKey must be non-null.
	 */
	public int getClassTimeType(String workKey) {
		int result = 0;
		for (int i = 0; i < classTimes.size(); i++) {
			if (workKey.equals(classTimes.get(i).getWorkTimeKey())) {
				result = i;
			}
		}
		
		return result;
	}
	
	/**
	 * The index comes from getClassTimeType, and an index outside classTimes throws
	 * IndexOutOfBoundsException.
	 */
	public String getClassPk(int type){
		return classTimes.get(type).getPk();
	}

	/**
	 * Type 1 checks the first shift and type 2 the second. Any other type, a missing shift, or an
	 * empty or "null" bound returns false.
	 */
	public boolean IsWaitSign(long time, boolean isInOUt, int type) {
		boolean result = false;
		if (type <= CLOCK_DOUBLE && type > 0) {
			ClassTime classTime = null;
			if (type == CLOCK_SINGEL) {// 1
				if (classTimes == null || classTimes.size() < 1)
					return result;

				classTime = classTimes.get(0);
			} else if (type == CLOCK_DOUBLE) {// 2
				if (classTimes == null || classTimes.size() < 2)
					return result;

				classTime = classTimes.get(1);
			}

			if (classTime == null)
				return result;
			if (TextUtils.isEmpty(classTime.getBeforeBeginTime())
					|| TextUtils.isEmpty(classTime.getAfterEndTime()))
				return result;

			if (classTime.getBeforeBeginTime().equals("null")
					|| classTime.getAfterEndTime().equals("null"))
				return result;

			long begin = Long.parseLong(classTime.getBeforeBeginTime());
			long end = Long.parseLong(classTime.getAfterEndTime());

			// Sign-in (isInOUt true) compares with beforeBeginTime and sign-out with afterEndTime,
			// and both comparisons are inclusive: with begin 1000, time 1000 gives true and 1001
			// gives false.
			if (isInOUt) {
				if (time <= begin)
					result = true;
			} else {
				if (time <= end)
					result = true;
			}

		}
		return result;
	}

	/**
	 * This is an inner class, so each instance is tied to the ClockData that encloses it. Every
	 * field is kept as the raw string from JSON.
	 */
	public class ClassTime {
		private String pk;
		private String workLoopNum;
		private String workTimeKey;
		private String dataValue;
		private String beginTime;
		private String endTime;
		private String className;
		private String beforeBeginTime;
		private String afterBeginTime;
		private String beforeEndTime;
		private String afterEndTime;
		private String beginTimeBuffer;
		private String endTimeBuffer;

		public ClassTime() {
		}

		public ClassTime(JSONObject pJson) {
			pk = pJson.optString("pk");
			workLoopNum = pJson.optString("workLoopNum");
			workTimeKey = pJson.optString("workTimeKey");
			dataValue = pJson.optString("dataValue");
			beginTime = pJson.optString("beginTime");
			endTime = pJson.optString("endTime");
			className = pJson.optString("className");
			beforeBeginTime = pJson.optString("beforeBeginTime");
			afterBeginTime = pJson.optString("afterBeginTime");
			beforeEndTime = pJson.optString("beforeEndTime");
			afterEndTime = pJson.optString("afterEndTime");
			beginTimeBuffer = pJson.optString("beginTimeBuffer");
			endTimeBuffer = pJson.optString("endTimeBuffer");

			// logged as received: a missing bound is empty or "null", which no time format takes
			Config.e("BeforeBegin"
					+ " ==== "
					+ beforeBeginTime);
			Config.e("BeforeEnd"
					+ " ====" + beforeEndTime);
			Config.e("AfterBegin" + " ==== "
					+ afterBeginTime);
			Config.e("AfterEnd" + " ==== "
					+ afterEndTime);

		}

		public String getPk() {
			return pk;
		}

		public String getWorkLoopNum() {
			return workLoopNum;
		}

		public String getWorkTimeKey() {
			return workTimeKey;
		}

		public String getDataValue() {
			return dataValue;
		}

		public String getBeginTime() {
			return beginTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getClassName() {
			return className;
		}

		public String getBeforeBeginTime() {
			return beforeBeginTime;
		}

		public String getAfterBeginTime() {
			return afterBeginTime;
		}

		public String getBeforeEndTime() {
			return beforeEndTime;
		}

		public String getAfterEndTime() {
			return afterEndTime;
		}

		public String getBeginTimeBuffer() {
			return beginTimeBuffer;
		}

		public String getEndTimeBuffer() {
			return endTimeBuffer;
		}

	}

}
