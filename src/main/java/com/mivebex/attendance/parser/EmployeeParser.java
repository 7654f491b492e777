/*
 * Builds one EmployeeData from the response's "data" object after a successful status; otherwise
 * getEmployeeData stays null. readCache only delegates to BaseParser.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.EmployeeData;

import org.json.JSONObject;

public class EmployeeParser extends BaseParser{

	private EmployeeData mData;
	
	public EmployeeParser(){}
	
	public EmployeeParser(String json){
		parse(json);
	}
	
	@Override
	public void parse(String json) {
		super.parse(json);
		if(getCode() == BaseParser.SUCCESS) {
			JSONObject obj = getObj().optJSONObject("data");
			parseData(obj);
		}

	}
	
	@Override
	public String readCache() {
		return super.readCache();
	}
	
	private void parseData(JSONObject obj) {
		if(obj == null) {
			return;
		}
		
		mData = new EmployeeData(obj);
		
	}
	
	public EmployeeData getEmployeeData() {
		return mData;
	}
	
}
