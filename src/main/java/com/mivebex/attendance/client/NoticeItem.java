/*
 * Holds one information item read from JSON: keys, title, summary, category, picture address, page
 * address and modification time. The constructor keeps the source object and copies eight keys
 * into string fields that only getters expose.
 */
package com.mivebex.attendance.client;

import org.json.JSONObject;

public class NoticeItem {
	private String pk;
	private String companyKey;
	private String informationTitle;
	private String informationSummary;
	private String informationCategoryKey;
	private String informationPicUrl;
	private String lastmodTime;
	private String informationUrl;
	private JSONObject obj;
	
	public NoticeItem(){}
	/**
	 * Absent keys become empty strings via optString; with a null obj every field stays null and
	 * getObj returns null.
	 */
	public NoticeItem(JSONObject obj){
		if(obj != null){
			this.obj = obj;
			pk = obj.optString("pk");
			companyKey = obj.optString("companyKey");
			informationTitle = obj.optString("informationTitle");
			informationSummary = obj.optString("informationSummary");
			informationCategoryKey = obj.optString("informationCategoryKey");
			informationPicUrl = obj.optString("informationPicUrl");
			lastmodTime = obj.optString("lastmodTime");
			informationUrl = obj.optString("informationUrl");
		}
	}
	public String getPk() {
		return pk;
	}
	public String getLastmodTime() {
		return lastmodTime;
	}
	public String getInformationUrl() {
		return informationUrl;
	}
	public String getCompanyKey() {
		return companyKey;
	}
	public String getInformationTitle() {
		return informationTitle;
	}
	public String getInformationSummary() {
		return informationSummary;
	}
	public String getInformationCategoryKey() {
		return informationCategoryKey;
	}
	public String getInformationPicUrl() {
		return informationPicUrl;
	}
	public JSONObject getObj() {
		return obj;
	}
	
	
	
}
