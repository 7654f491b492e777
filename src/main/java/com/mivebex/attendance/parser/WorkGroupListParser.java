/*
 * Reads work group lists from a successful response, and the type given at construction chooses
 * the shape of "data". For WORKGROUP_ATTEND it is an object holding createGroups and attendGroups
 * arrays, and for WORKGROUP_PUBLIC a plain array of public groups. Each list stays null unless its
 * array is present and non-empty.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.WorkGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkGroupListParser extends BaseParser {

	private List<WorkGroup> createGroups = null;
	private List<WorkGroup> attendGroups = null;
	private List<WorkGroup> publicGroups = null;

	public final static int WORKGROUP_ATTEND = 0;
	public final static int WORKGROUP_PUBLIC = 1;

	private int type;

	public WorkGroupListParser(int type) {
		super();
		this.type = type;
	}

	/**
	 * This constructor leaves type at 0, so the JSON is read as WORKGROUP_ATTEND.
	 */
	public WorkGroupListParser(String json) {
		parse(json);
	}

	@Override
	public String readCache() {
		return super.readCache();
	}

	@Override
	public void parse(String json) {
		super.parse(json);
		if (getCode() == BaseParser.SUCCESS) {
			// A type other than the two constants parses nothing beyond the base response.
			if (type == WORKGROUP_ATTEND)
				parseAttendData(getObj().optJSONObject("data"));
			else if (type == WORKGROUP_PUBLIC)
				parsePublicData(getObj().optJSONArray("data"));
		}
	}

	private void parseAttendData(JSONObject obj) {
		if (obj != null) {

			JSONArray createArray = obj.optJSONArray("createGroups");
			JSONArray attendArray = obj.optJSONArray("attendGroups");

			// A list is replaced only when its array has entries, so a later parse with a missing
			// or empty array keeps the list from the earlier one.
			if (createArray != null && createArray.length() > 0) {
				this.createGroups = new ArrayList<WorkGroup>();
				for (int i = 0; i < createArray.length(); i++) {
					JSONObject data = createArray.optJSONObject(i);
					WorkGroup group = new WorkGroup(data);
					createGroups.add(group);
				}
			}

			if (attendArray != null && attendArray.length() > 0) {
				this.attendGroups = new ArrayList<WorkGroup>();
				for (int i = 0; i < attendArray.length(); i++) {
					JSONObject data = attendArray.optJSONObject(i);
					WorkGroup group = new WorkGroup(data);
					attendGroups.add(group);
				}
			}
		}
	}

	private void parsePublicData(JSONArray array) {
		if (array != null && array.length() > 0) {

			this.publicGroups = new ArrayList<WorkGroup>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject data = array.optJSONObject(i);
				WorkGroup group = new WorkGroup(data);
				publicGroups.add(group);
			}
		}
	}

	public List<WorkGroup> getCreateGroups() {
		return createGroups;
	}

	/**
	 * The setters let callers replace the parsed lists directly.
	 */
	public void setCreateGroups(List<WorkGroup> createGroups) {
		this.createGroups = createGroups;
	}

	public List<WorkGroup> getAttendGroups() {
		return attendGroups;
	}

	public void setAttendGroups(List<WorkGroup> attendGroups) {
		this.attendGroups = attendGroups;
	}

	public List<WorkGroup> getPublicGroups() {
		return publicGroups;
	}
}
