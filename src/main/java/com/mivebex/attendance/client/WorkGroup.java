/*
 * Holds a group record parsed from JSON and keeps the source object alongside the copied string
 * fields. isJoin and isAdmin are stored as strings and turned into booleans when read.
 */
package com.mivebex.attendance.client;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 群组
 */
public class WorkGroup {
	private JSONObject obj;
	private String groupId;
	private String groupName;
	private String groupType;
	private String companyKey;
	private String owner;
	private String createDate;
	private String isJoin; //是否加入群群组
	private String isAdmin;//是否为管理者
	public WorkGroup(){};
	public WorkGroup(JSONObject obj){
		if(obj!=null){
			// The reference is stored, so getObj returns the same instance that was passed in.
			this.obj = obj;
			this.groupId = obj.optString("groupId");
			this.groupName = obj.optString("groupName");
			this.groupType = obj.optString("groupType");
			this.companyKey = obj.optString("companyKey");
			this.owner = obj.optString("owner");
			this.createDate = obj.optString("createDate");
			this.isJoin =  obj.optString("isJoin");
			this.isAdmin =  obj.optString("isAdmin");
		}
	}
	public boolean getIsJoin(){
		// Empty or the text "null" gives false. Otherwise the string must parse as an integer, and
		// any positive value means true, so "1" is true and "0" is false. A group built by the
		// no-argument constructor reads false.
		return (!TextUtils.isEmpty(this.isJoin)&&!this.isJoin.equals("null"))?(Integer.parseInt(this.isJoin)>0):false;
	}
	public boolean getIsAdmin(){
		// Applies the same rule as getIsJoin to isAdmin.
		return (!TextUtils.isEmpty(this.isAdmin)&&!this.isAdmin.equals("null"))?(Integer.parseInt(this.isAdmin)>0):false;

	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupType() {
		return groupType;
	}
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
	public String getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(String companyKey) {
		this.companyKey = companyKey;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public JSONObject getObj() {
		return obj;
	}
	public void setObj(JSONObject obj) {
		this.obj = obj;
	}

}
