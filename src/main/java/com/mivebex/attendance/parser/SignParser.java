/*
 * Turns the "data" object of a successful response into SignData tagged with the sign state given
 * at construction, SIGNIN or SIGNOUT.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.SignData;

import org.json.JSONObject;

public class SignParser extends BaseParser {

	private int SignState;

	public static final int SIGNIN = 1;
	public static final int SIGNOUT = 2;

	private SignData mData;

	public SignParser() {
		super();
	}

	public SignParser(int SignState) {
		super();
		this.SignState = SignState;
	}

	/**
	 * This constructor leaves SignState at 0, so any SignData it builds carries 0.
	 */
	public SignParser(String json) {
		parse(json);
	}

	@Override
	public void parse(String json) {
		super.parse(json);
		if (getCode() == BaseParser.SUCCESS) {
			parseData(getObj().optJSONObject("data"));
		}
	}

	private void parseData(JSONObject obj) {
		if (obj != null) {
			mData = new SignData(SignState, obj);
		}
	}

	public SignData getSignData() {
		return mData;
	}

	public int getSignState() {
		return this.SignState;
	}
}
