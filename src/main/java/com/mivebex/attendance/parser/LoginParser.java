/*
 * Parses the login reply into UserData and an optional company list. The name and password given
 * to the two-argument constructor are handed to every UserData it builds. The JSON constructor
 * parses before they are set, so its UserData gets nulls. Data is read for SUCCESS and also for
 * status codes 5 and 6.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.client.CompanyItem;
import com.mivebex.attendance.client.UserData;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginParser extends BaseParser{

	private UserData mData;
	private List<CompanyItem> list = null;
	private String mUserName;//用户名
	private String mUserPsw;//密码
	
	public LoginParser(String json){
		parse(json);
	}
	
	public LoginParser(String username,String psw){
		mUserName = username;
		mUserPsw = psw;
	}
	
	@Override
	public void parse(String json) {
		// Logs the whole raw reply before parsing.
		Config.e(json);
		super.parse(json);
		if(getCode() == BaseParser.SUCCESS) {
			JSONObject obj = getObj().optJSONObject("data");
			parseData(obj);
		} else if(getCode() == 5 || getCode() == 6) {
			JSONObject obj = getObj().optJSONObject("data");
			parseData(obj);
			
		}
		
	}

	private void parseData(JSONObject obj) {
		if(obj == null) {
			return;
		}
		
		// First built from "data" itself. It is replaced below when a nested "user" object exists,
		// so "user" takes priority.
		mData = new UserData(obj,mUserName,mUserPsw);
		
		// The list stays null when there is no "companyList" array.
		if (obj.optJSONArray("companyList")!=null) {
			JSONArray jsonArray=obj.optJSONArray("companyList");
			parseCompanyList(jsonArray);
		}
		if (obj.optJSONObject("user")!=null) {
			JSONObject jsonObj=obj.optJSONObject("user");
			mData = new UserData(jsonObj,mUserName,mUserPsw);
		}
	}
	
	private void parseCompanyList(JSONArray jsonArray) {
		list = new ArrayList<CompanyItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.optJSONObject(i);
			CompanyItem item = new CompanyItem(jsonObj);
			list.add(item);
		}

	}
	
	public UserData getUserData() {
		return mData;
	}
	
	public List<CompanyItem> getList(){
		return list;
	}
	
}
