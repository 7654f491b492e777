/*
 * Wraps the "data" array of a successful response in a SignMsg. getSignMsg stays null when the
 * response failed or had no such array.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.SignMsg;

import org.json.JSONArray;

public class SignMsgParser extends BaseParser {
	private SignMsg mData;

	public SignMsgParser() {
		super();
	}
	
	public SignMsgParser(String json) {
		parse(json);
	}
	
	@Override
	public void parse(String json) {
		super.parse(json);
		if (getCode() == BaseParser.SUCCESS) {
			parseData(getObj().optJSONArray("data"));
		}
	}

	private void parseData(JSONArray array) {
		if (array != null) {
			mData = new SignMsg(array);
		}
	}

	public SignMsg getSignMsg() {
		return mData;
	}
}
