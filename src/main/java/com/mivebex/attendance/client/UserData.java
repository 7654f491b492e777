/*
 * Holds a user account record parsed from JSON, plus a name and password supplied by the caller
 * and optional chat account fields. The three-argument constructor reads every field, including
 * userInfo and the nested "chatUser" object. The one-argument constructor reads only the basic
 * account fields. toJson flattens the record into a string, while getUserAuth and isSessionValid
 * derive the role and session state from the stored values.
 */
package com.mivebex.attendance.client;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserData implements Serializable {
	
	private static final long serialVersionUID = 7945000685942069725L;
	
	private String auth;
	private String userName;
	private String createTime;
	private String userId;
	private String pk;
	private String companyKey;
	private String employeeKey;
	private String userEmail;
	private String userMobile;
	private String userInfo;
	
	
	//自定义
	private String name; //用户名
	private String  psw; //密码

	
	//IM
	private String nickname;
	private String chatUserName;
	private String chatUserPassword;
	private String chatUserId;
	private String sysUserPk;
	
	/**
	 * name and psw come from the caller, not from the JSON, and are kept only when obj is
	 * non-null.
	 */
	public UserData(JSONObject obj,String name,String psw) {
		super();
		if(obj!=null){
			this.auth = obj.optString("auth");
			this.userName = obj.optString("userName");
			this.createTime = obj.optString("createTime");
			this.userId = obj.optString("userId");
			this.pk = obj.optString("pk");
			this.companyKey = obj.optString("companyKey");
			this.employeeKey = obj.optString("employeeKey");
			this.userEmail = obj.optString("userEmail");
			this.userMobile = obj.optString("userMobile");
			this.userInfo = obj.optString("userInfo");
			// The chat fields stay null unless a "chatUser" object is present.
			if(obj.optJSONObject("chatUser")!=null){
				parseChat(obj.optJSONObject("chatUser"));
			}
			this.setName(name);//自定义添加
			this.setPsw(psw);//自定义添加
		}
	}
	public UserData(JSONObject obj) {
		super();
		if(obj!=null){
			this.auth = obj.optString("auth");
			this.userName = obj.optString("userName");
			this.createTime = obj.optString("createTime");
			this.userId = obj.optString("userId");
			this.pk = obj.optString("pk");
			this.companyKey = obj.optString("companyKey");
			this.employeeKey = obj.optString("employeeKey");
			this.userEmail = obj.optString("userEmail");
			this.userMobile = obj.optString("userMobile");
			// The fields are passed to their own setters here, so name and psw stay null. userInfo
			// and the chat fields are not read by this constructor either.
			this.setName(name);//自定义添加
			this.setPsw(psw);//自定义添加
		}
	}
	private void parseChat(JSONObject obj){
		// optString returns an empty string rather than null for a missing key, so this copies the
		// five fields whenever a chatUser object exists.
		if(obj.optString("nickname")!=null){
			this.chatUserId = obj.optString("chatUserId");
			this.sysUserPk = obj.optString("sysUserPk");
			this.nickname = obj.optString("nickname");
			this.chatUserName = obj.optString("chatUserName");
			this.chatUserPassword = obj.optString("chatUserPassword");
		}
	}
	
	public String getAuth() {
		return auth;
	}
	
	public int  getUserAuth(){
		// Starts at 1, so any auth other than null, "1" or "2" (for example "" or "3") is treated
		// as 1. The constructors fill auth with optString, so it is null only when no JSON was
		// given or setAuth(null) was called.
		int auth = 1;
		
		if(getAuth() == null)
			auth = 0; //未登录
		else if(getAuth().equals("1"))
			auth = 1; //普通用户
		else if(getAuth().equals("2"))
			auth = 2; //管理员

		return auth;	
	}
	
	public void setAuth(String auth) {
		this.auth = auth;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	public String getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(String companyKey) {
		this.companyKey = companyKey;
	}
	public String getEmployeeKey() {
		return employeeKey;
	}
	public void setEmployeeKey(String employeeKey) {
		this.employeeKey = employeeKey;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getUserMobile() {
		return userMobile;
	}
	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}
	
	public boolean isSessionValid(){
		// Both keys must be non-empty, so an empty string counts as invalid just like null.
		return (!TextUtils.isEmpty(companyKey) && !TextUtils.isEmpty(employeeKey));
	}
	
	/**
	 * org.json drops a key whose value is null, so unset fields are absent from the output.
	 * userInfo, chatUserId and sysUserPk are not written. The constructors read chat fields only
	 * from a nested "chatUser" object, so the nickname and chat credentials written flat here are
	 * not restored by them.
	 */
	public String toJson() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("auth", this.auth);
		jsonObj.put("userName",this.userName);
		jsonObj.put("createTime", this.createTime);
		jsonObj.put("userId", this.userId);
		jsonObj.put("pk", this.pk);
		jsonObj.put("companyKey",this.companyKey);
		jsonObj.put("employeeKey", this.employeeKey);
		jsonObj.put("userEmail", this.userEmail);
		jsonObj.put("userMobile", this.userMobile);
		
		jsonObj.put("name", this.name);
		jsonObj.put("psw", this.psw);
		jsonObj.put("nickname", this.nickname);
		jsonObj.put("chatUserName", this.chatUserName);
		jsonObj.put("chatUserPassword", this.chatUserPassword);
		return jsonObj.toString();
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
	/**
	 * Returns the nickname field.
	 */
	public String getRegisterDate() {
		return nickname;
	}

	public String getChatUserName() {
		return chatUserName;
	}
	public String getChatUserPassword() {
		return chatUserPassword;
	}
	public String getChatUserId() {
		return chatUserId;
	}
	public String getSysUserPk() {
		return sysUserPk;
	}
	public String getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}
}
