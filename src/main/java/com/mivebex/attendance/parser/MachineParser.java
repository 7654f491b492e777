/*
 * Maps the "data" array to MachineItem objects after a successful status. parseList returns null
 * for a missing array and a new list otherwise. Because parseData assigns that result, a parse
 * that reaches it without an array resets the list to null.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.MachineItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MachineParser extends BaseParser{

	private List<MachineItem> list=null;
	
	public MachineParser(){
		
	}
	
	public MachineParser(String json) {
		parse(json);
	}
	
	@Override
	public void parse(String json) {
		super.parse(json);
		if (getCode()==BaseParser.SUCCESS) {
			JSONArray ja=getObj().optJSONArray("data");
			
			parseData(ja);
		}
	}
	
	private void parseData(JSONArray ja){
		list=parseList(ja);
	}
	
	private List<MachineItem> parseList(JSONArray jsonArray){
		List<MachineItem> result = null;
		if (jsonArray!=null) {
			result = new ArrayList<MachineItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				MachineItem item = new MachineItem(jsonObj);
				result.add(item);
			}
		}
		return result;
	}
	
	public List<MachineItem> getQueryMachineList(){
		return list;
	}
}
