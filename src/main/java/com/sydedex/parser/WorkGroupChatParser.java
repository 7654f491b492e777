/*
 * Parses a server JSON reply into WorkGroupChat objects. BaseParser reads the response code, and
 * on success each element of the data array becomes one chat in the list returned by getList.
 */
package com.sydedex.parser;

import com.sydedex.client.WorkGroupChat;
import com.mivebex.attendance.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkGroupChatParser extends BaseParser {

	private List<WorkGroupChat> list = null;
	
	public WorkGroupChatParser() {
	}
	
	public WorkGroupChatParser(String json) {
		parse(json);
	}

	public String readCache() {
		return super.readCache();
	}
	
	@Override
	public void parse(String json) {
		super.parse(json);
		if (super.getCode() == BaseParser.SUCCESS) {
			parseData(super.getObj().optJSONArray("data"));
		}
	}
	
	/**
	 * The list stays null when data is missing or the code is not success; an element that is not
	 * an object reaches the constructor as null.
	 */
	private List<WorkGroupChat> parseData(JSONArray array) {
		if (array != null) {
			list = new ArrayList<WorkGroupChat>();
			for(int i = 0; i < array.length(); i++){
				JSONObject jsonObj = array.optJSONObject(i);
				WorkGroupChat chat = new WorkGroupChat(jsonObj);
				list.add(chat);
			}
		}
		
		return list;
	}
	 
	public List<WorkGroupChat> getList(){
		return list;
	}
}
