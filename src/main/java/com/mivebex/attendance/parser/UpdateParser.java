/*
 * Reads the latest version, download URL and force flag from a JSON reply, and compares that
 * version with the one given at construction. It parses the JSON itself rather than through the
 * base parse, and sets ERROR for empty, unparsable or data-less replies.
 */
package com.mivebex.attendance.parser;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateParser extends BaseParser {

	private final String curVersion;

	private String version;
	private String url;
	private boolean isForce;
	private boolean isNeedUpdate;
	
	public UpdateParser(String curVersion){
		this.curVersion = curVersion;
	}
	
	@Override
	public void parse(String json) {
		if(TextUtils.isEmpty(json)){
			setCode(ERROR);
		}else{
			try {
				parseData(new JSONObject(json).optJSONObject("data"));
				
			} catch (JSONException e) {
				setCode(ERROR);
				e.printStackTrace();
			}
		}
	}

	private void parseData(JSONObject obj) {
		if(obj == null){
			setCode(ERROR);
		}else{
			version = obj.optString("softwareNumber");
			url = obj.optString("softwareUrl");
			// Any nonzero integer means a forced update.
			if(!TextUtils.isEmpty(obj.optString("isForce")))
				isForce = Integer.parseInt(obj.optString("isForce")) == 0 ? false : true;
			isNeedUpdate = checkNeedUpdate();
		}
	}
	
	private boolean checkNeedUpdate(){
		if(TextUtils.isEmpty(curVersion) || TextUtils.isEmpty(version))
			return false;
		else{
			boolean isUpdate = false;
			String[] curNums = curVersion.split("\\.");
			String[] onlineNums = version.split("\\.");
		
			int len = curNums.length;
			// Only versions with equal part counts are compared, segment by segment, and the first
			// unequal segment decides. So current 1.2.9 with online 1.3.0 needs an update, while
			// equal versions or unequal part counts need none.
			if(len == onlineNums.length){
				for(int i = 0; i < len; i++){
					int differ = Integer.valueOf(onlineNums[i]) - Integer.valueOf(curNums[i]);
					if(differ > 0){
						isUpdate = true;
						break;
					}else if(differ < 0){
						isUpdate = false;
						break;
					}
				}
			}
		
			return isUpdate;
		}
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public boolean isForce() {
		return isForce;
	}

	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

}
