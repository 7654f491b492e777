/*
 * Turns the "data" object of a successful response into one WorkGroup. getGroup stays null when
 * the response failed or lacked that object, and setGroup can replace it.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.WorkGroup;

import org.json.JSONObject;

public class WorkGroupParser extends BaseParser {

	private WorkGroup Group = null;

	public final static int WORKGROUP_ATTEND = 0;
	public final static int WORKGROUP_PUBLIC = 1;

	public WorkGroupParser() {
		super();
	}

	public WorkGroupParser(String json) {
		parse(json);
	}

	/**
	 * Only defers to the base cache read.
	 */
	@Override
	public String readCache() {
		return super.readCache();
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
			Group = new WorkGroup(obj);
		}
	}

	public WorkGroup getGroup() {
		return Group;
	}

	public void setGroup(WorkGroup Group) {
		this.Group = Group;
	}

}
