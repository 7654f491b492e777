/*
 * Wraps the response's "data" object in a ClockData when the status is SUCCESS. getClockData stays
 * null when the object is absent or the parse fails.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.ClockData;

import org.json.JSONObject;

public class ClockParser extends BaseParser {

	private ClockData mData;
	
	public ClockParser(){}
	
	public ClockParser(String json){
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
		
		mData = new ClockData(obj);
	}
	
	public ClockData getClockData() {
		return mData;
	}
}
