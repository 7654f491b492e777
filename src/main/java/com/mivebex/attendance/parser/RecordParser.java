/*
 * Builds a list of DisplayItem rows from the "data" array of a successful response. Each row wraps
 * a RecordItem made with dataType and is typed by whether that record is today's.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.RecordItem;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordParser extends BaseParser {

	private List<DisplayItem> list = null;

	private int type;
	private int dataType;
	
	public RecordParser(int type,int dataType){
		super();
		this.type = type;
		this.dataType = dataType;
	}
	
	public RecordParser(String json) {
		parse(json);
	}

	@Override
	public void parse(String json) {
		Config.e(json);
		super.parse(json);
		if (getCode() == BaseParser.SUCCESS)
			parseData(getObj().optJSONArray("data"));
	}

	@Override
	public String readCache() {
		return super.readCache();
	}

	private void parseData(JSONArray array) {
		list = parseList(array);
	}

	private List<DisplayItem> parseList(JSONArray array) {
		if (array != null) {
			List<DisplayItem> list = new ArrayList<DisplayItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				RecordItem item = new RecordItem(dataType,obj);
				DisplayItem displayItem;
				if(item.IsToday()){
					// The type field itself changes here. Today's rows turn 0 into 2 and 1 into 3,
					// and other rows turn 2 into 0 and 3 into 1. With type 0 and rows [today,
					// earlier], the rows get 2 then 0, and a later parse starts from 0.
					if(type == 0){
						type =2;
					}
					if(type == 1){
						type =3;
					}
					displayItem = new DisplayItem(type, item);
				}else{
					if(type == 2){
						type =0;
					}
					if(type == 3){
						type =1;
					}
					displayItem = new DisplayItem(type, item);
				}
				list.add(displayItem);
			}
			return list;
		}
		return null;
	}

	public List<DisplayItem> getRecordList() {
		return list;
	}

}
