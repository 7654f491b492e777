/*
 * Reads a group reply whose "data" object holds a groupType string and a "members" array. Each
 * member becomes a GroupUserItem wrapped in a DisplayItem of display type 1. The list stays null
 * when "data" or "members" is missing, and it is empty for an empty array.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.GroupUserItem;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupUserParser extends BaseParser{

	private List<DisplayItem> list=null;
	private String groupType;
	
	public GroupUserParser() {

	}
	
	public GroupUserParser(String json) {
		parse(json);
	}
	
	@Override
	public String readCache() {
		return super.readCache();
	}
	
	@Override
	public void parse(String json) {
		super.parse(json);

		if(getCode() == BaseParser.SUCCESS) {
			JSONObject jo = getObj().optJSONObject("data");
			// Reads groupType and the "members" array from the same "data" object, when there is one.
			if(jo != null) {
				// optString returns an empty string, not null, when groupType is absent.
				groupType = jo.optString("groupType");
				JSONArray ja = jo.optJSONArray("members");
				
				parseData(ja);
			}
		}
	}
	
	private void parseData(JSONArray jsonArray) {
		if(jsonArray != null) {
			list = new ArrayList<DisplayItem>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				// A non-object element is passed on as null.
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				GroupUserItem item = new GroupUserItem(jsonObj);
				DisplayItem dis = new DisplayItem(1, item);
				// Logs every built item, once per member.
				Config.e("得到的数据为===="+dis.getData().toString());
				list.add(dis);
			}
		}
	}
	
	public List<DisplayItem> getList() {
		return list;
	}
}
