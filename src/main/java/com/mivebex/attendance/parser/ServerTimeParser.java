/*
 * Splits the "data" string of a successful response at spaces into a date part and a time part,
 * and getRealTime joins them again with one space.
 */
package com.mivebex.attendance.parser;

import android.text.TextUtils;

public class ServerTimeParser extends BaseParser {
	private String date;
	private String time;

	public ServerTimeParser() {
		super();
	}

	public ServerTimeParser(String json) {
		parse(json);
	}

	@Override
	public void parse(String json) {
		super.parse(json);
		if (getCode() == BaseParser.SUCCESS) {
			parseData(getObj().optString("data"));
		}
	}

	private void parseData(String data) {
		// An empty or absent value leaves date and time as they were.
		if (!TextUtils.isEmpty(data)) {
			date = data.split(" ")[0];
			time = data.split(" ")[1];
		}
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}
	
	public String getRealTime () {
		return date + " " + time;
	}

}
