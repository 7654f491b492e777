/*
 * Turns each element of the "data" array into a NoticeItem wrapped in a DisplayItem of type 1,
 * keeping array order. The list stays null without an array and is empty for an empty one.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.NoticeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeParser extends BaseParser{

	private List<DisplayItem> list=null;
	
	public NoticeParser() {

	}
	
	public NoticeParser(String json) {
		parse(json);
	}
	
	@Override
	public void parse(String json) {
		super.parse(json);

		if(getCode() == BaseParser.SUCCESS) {
			JSONArray ja = getObj().optJSONArray("data");
			parseData(ja);
		}
	}
	
	private List<DisplayItem> parseData(JSONArray jsonArray) {
		if(jsonArray != null) {
			list = new ArrayList<DisplayItem>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				NoticeItem nitem = new NoticeItem(jsonObj);
				DisplayItem item = new DisplayItem(1, nitem);
				list.add(item);
			}
		}
		return list;
	}
	
	public List<DisplayItem> getList() {
		return list;
	}
}
