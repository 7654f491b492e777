package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.DepartStaffData;

import org.json.JSONObject;

/**
 * Builds a DepartStaffData from the "data" object and passes it the type given at construction.
 */
public class DepartStaffParser extends BaseParser {

	private DepartStaffData mData;
	private int type;
	
	public DepartStaffParser(int type){
		this.type = type;
	}
	
	/**
	 * This constructor never sets type, so it stays 0 when DepartStaffData is built.
	 */
	public DepartStaffParser(String json){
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
	
	private void parseData(JSONObject obj) {
		if(obj == null) {
			return;
		}
		
		mData = new DepartStaffData(obj, type);
	}
	
	public DepartStaffData getDepartStaffData() {
		return mData;
	}
	
}
