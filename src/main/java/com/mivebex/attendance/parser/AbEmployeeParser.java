/*
 * Turns a response's "data" object into one EmployeeItem once BaseParser has read the status. The
 * JSON constructor parses at once, and the empty one is for a later parse call. A missing or
 * non-object "data" leaves mData null.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.EmployeeItem;

import org.json.JSONObject;

/**
 * 抽象人员
 *
 */
public class AbEmployeeParser extends BaseParser{

	public EmployeeItem mData;
	
	public AbEmployeeParser(){}
	
	public AbEmployeeParser(String json){
		parse(json);
	}
	
	@Override
	public void parse(String json) {
		super.parse(json);
		if(getCode() == BaseParser.SUCCESS) {
			// getObj is non-null here, because SUCCESS can only come from a parsed JSON object.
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
		
		mData = new EmployeeItem(obj);
		
	}
	
	public EmployeeItem getmData() {
		return mData;
	}
	
}
