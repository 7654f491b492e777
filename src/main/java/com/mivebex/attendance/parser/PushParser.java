/*
 * Reads the integer "pushState" from the "data" object of a successful reply. If "data" is absent
 * the state keeps its current value, which is 0 on a new parser. optInt also gives 0 when the key
 * is missing.
 */
package com.mivebex.attendance.parser;

import org.json.JSONObject;

public class PushParser extends BaseParser{
	
	private int pushstate;//推送状态
	
	public PushParser(){
		
	}
	public PushParser(String json){
		parse(json);
	}
	

	@Override
	public void parse(String json) {
		super.parse(json);
		if(getCode() == BaseParser.SUCCESS) {
			JSONObject obj = getObj().optJSONObject("data");
			if(obj != null) {
				setPushstate(obj.optInt("pushState"));
			}
		}
	}

	/**
	 * @return the pushstate
	 */
	public int getPushstate() {
		return pushstate;
	}

	/**
	 * @param pushstate the pushstate to set
	 */
	public void setPushstate(int pushstate) {
		this.pushstate = pushstate;
	}

	

}
