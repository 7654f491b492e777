/*
 * Turns a JSON array of clock-time entries into a list of SignMsgItem objects, one per array
 * element that is a JSON object. Elements that fail to read are printed and skipped, so the list
 * can be shorter than the array. SignMsgItem is an inner, non-static class, so each item holds a
 * reference to its SignMsg.
 */
package com.mivebex.attendance.client;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到信息
 */
public class SignMsg {
	/**
	 * Created empty at construction, so getList never returns null, even for a null array or the
	 * no-arg constructor.
	 */
	private List<SignMsgItem> list = new ArrayList<SignMsg.SignMsgItem>();

	public SignMsg() {
		super();
	}

	public SignMsg(JSONArray jsonArray) {
		super();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json;
				try {
					// getJSONObject throws JSONException for a non-object element; the catch below
					// skips it and the loop continues with the next index.
					json = jsonArray.getJSONObject(i);
					SignMsgItem item = new SignMsgItem(json);
					this.list.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Non-static: creating one from outside needs an enclosing SignMsg instance.
	 */
	public class SignMsgItem {
		private String companyKey;
		private String clockBeginTime;
		private String clockEndTime;
		private String comployeeKey;
		private String workTimeKey;
		private String workCLassKey;

		public SignMsgItem(JSONObject obj) {
			super();
			companyKey = obj.optString("companyKey");
			clockBeginTime = obj.optString("clockBeginTime");
			clockEndTime = obj.optString("clockEndTime");
			comployeeKey = obj.optString("comployeeKey");
			workTimeKey = obj.optString("workTimeKey");
			workCLassKey = obj.optString("workCLassKey");
		}

		public String getCompanyKey() {
			return companyKey;
		}

		public String getClockBeginTime() {
			return clockBeginTime;
		}

		public String getClockEndTime() {
			return clockEndTime;
		}

		/**
		 * Returns the same field as getComployeeKey; both read the JSON key "comployeeKey", not
		 * "employeeKey".
		 */
		public String getEmployeeKey() {
			return comployeeKey;
		}

		public String getComployeeKey() {
			return comployeeKey;
		}

		public String getWorkTimeKey() {
			return workTimeKey;
		}

		public String getWorkCLassKey() {
			return workCLassKey;
		}
	}

	/**
	 * Returns the internal list itself, so callers who add or remove items change this SignMsg.
	 */
	public List<SignMsgItem> getList() {
		return list;
	}

}
