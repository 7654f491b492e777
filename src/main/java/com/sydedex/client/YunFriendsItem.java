package com.sydedex.client;

import com.mivebex.attendance.client.GroupUserItem;

import org.json.JSONObject;

/**
 * 云好友：a friend carries the same keys as a group member (userName, chatUserId, chatUserName,
 * employeeName…), so it is read the same way.
 */
public class YunFriendsItem extends GroupUserItem {

	public YunFriendsItem(JSONObject obj) {
		super(obj);
	}
}
