package com.sydedex.client;

import org.json.JSONObject;

/**
 * 群会话消息：one message of the reply to /mobile/chat/txtMsg, with the keys it was sent with.
 */
public class WorkGroupChat {
	private JSONObject obj;
	private String fromUser;
	private String targetType;
	private String targetId;
	private String txt;

	public WorkGroupChat(JSONObject obj) {
		if (obj != null) {
			this.obj = obj;
			this.fromUser = obj.optString("fromUser");
			this.targetType = obj.optString("targetType");
			this.targetId = obj.optString("targetId");
			this.txt = obj.optString("txt");
		}
	}
}
