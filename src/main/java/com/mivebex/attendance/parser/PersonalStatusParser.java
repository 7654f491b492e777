/*
 * Groups staff attendance records from the "data" array by work date. Groups appear in the order
 * their date is first seen, and each group keeps its records in array order. getJSONArray throws
 * when "data" is missing or not an array. That exception is caught, so the list stays null.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.StaffItemData;
import com.mivebex.attendance.client.StaffWorkDateItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalStatusParser extends BaseParser{
	/**
	 * 显示单条
	 */
	public static final int DISPLAY_PERSONALSTATUS_SINGLE = 0;
	/**
	 * 显示多条
	 */
	public static final int DISPLAY_PERSONALSTATUS_MORE = 1;
	
	private List<StaffWorkDateItem> list=null;
	
	
	public PersonalStatusParser() {

	}
	
	public PersonalStatusParser(String json) {
		parse(json);
	}
	
	// 按工作日期分组
	private List<StaffWorkDateItem> parseData(JSONArray jsonArray) {
		if(jsonArray != null) {
			list = new ArrayList<StaffWorkDateItem>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				StaffItemData recordItem = new StaffItemData(jsonObj);
				StaffWorkDateItem workDataItem = null;
				if(list.size() != 0) {
					boolean isdiff = false;
					for(int j = 0; j < list.size(); j++) {
						StaffWorkDateItem dataItem = list.get(j);
						// Groups are only added when non-null, so this exit is not reached by list
						// contents built here.
						if (dataItem == null) {
							isdiff = false;
							break;
						}
						
						if (dataItem.getWorkDate().equals(recordItem.getWorkDate())) {
							dataItem.addList(recordItem);
							isdiff = true;
							break;
						} else {
							isdiff = false;
						}
					}
					
					// isdiff is true only when a matching date was found, and only in that case is
					// no new group created.
					if (!isdiff) {
						workDataItem = new StaffWorkDateItem();
						workDataItem.addList(recordItem);
					}
				} else {
					workDataItem = new StaffWorkDateItem();
					workDataItem.addList(recordItem);
				}
				
				// workDataItem stays null when the record joined an existing group.
				if(workDataItem != null) {
					list.add(workDataItem);
				}
				
			}
		}
		return list;
	}
	
	public List<StaffWorkDateItem> getList(){
		return list;
	}

	@Override
	public void parse(String json) {
		super.parse(json);

		if(getCode() == BaseParser.SUCCESS) {
			try {
				JSONArray ja = getObj().getJSONArray("data");
				parseData(ja);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String readCache() {
		return super.readCache();
	}
}
