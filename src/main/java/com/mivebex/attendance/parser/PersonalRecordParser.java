/*
 * Builds a SignRecordData from the response's "data" object after a successful status. A missing
 * object leaves getSignRecordData null. readCache only delegates to BaseParser.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.SignRecordData;

import org.json.JSONObject;

/**
 * 个人记录
 *
 */
public class PersonalRecordParser extends BaseParser{
	/**
	 * 显示单条
	 */
	public static final int DISPLAY_SINGLE = 0;
	/**
	 * 显示多条
	 */
	public static final int DISPLAY_MORE = 1;
	
	private SignRecordData mData;
	
	public PersonalRecordParser(){}
	
	public PersonalRecordParser(String json){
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
		
		mData = new SignRecordData(obj);
		
	}
	
	public SignRecordData getSignRecordData() {
		return mData;
	}
	
}
