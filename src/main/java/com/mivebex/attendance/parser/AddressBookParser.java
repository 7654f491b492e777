/*
 * Maps the response's "data" array to a list of AddressBookItem, one entry per element in order.
 * If there is no "data" array the list stays null, while an empty array gives an empty list.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.AddressBookItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressBookParser extends BaseParser{

	private List<AddressBookItem> list=null;
	
	public AddressBookParser() {

	}
	
	public AddressBookParser(String json) {
		parse(json);
	}
	
	@Override
	public String readCache() {
		return super.readCache();
	}
	
	@Override
	public void parse(String json) {
		super.parse(json);

		if(getCode() == BaseParser.SUCCESS) {
			JSONArray ja = getObj().optJSONArray("data");
			parseData(ja);
		}
	}
	
	private List<AddressBookItem> parseData(JSONArray jsonArray) {
		if(jsonArray != null) {
			list = new ArrayList<AddressBookItem>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				// A non-object element yields null here, and that null is passed to the
				// AddressBookItem constructor.
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				AddressBookItem abitem = new AddressBookItem(jsonObj);
				list.add(abitem);
			}
		}
		return list;
	}
	
	public List<AddressBookItem> getList() {
		return list;
	}
}
