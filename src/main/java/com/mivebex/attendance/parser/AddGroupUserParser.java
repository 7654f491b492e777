/*
 * Builds one GroupUserItem from the response's "data" object when the status code is SUCCESS.
 * getItem returns null until a successful parse finds that object.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.GroupUserItem;

import org.json.JSONObject;

public class AddGroupUserParser extends BaseParser{

	private GroupUserItem item;
	
	public AddGroupUserParser() {
		
	}
	
	@Override
	public String readCache() {
		return super.readCache();
	}
	
	public AddGroupUserParser(String json) {
		parse(json);
	}
	
	@Override
	public void parse(String json) {
		super.parse(json);
		if(getCode() == BaseParser.SUCCESS) {
			JSONObject jo = getObj().optJSONObject("data");
			parseData(jo);
		}
	}
	
	private void parseData(JSONObject jo) {
		if(jo != null) {
			item = new GroupUserItem(jo);
		}
	}
	
	public GroupUserItem getItem() {
		return item;
	}
}
