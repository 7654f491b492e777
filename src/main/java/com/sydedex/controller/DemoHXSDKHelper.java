package com.sydedex.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.sydedex.client.InviteMessage;
import com.sydedex.client.User;
import com.sydedex.db.InviteMessgeDao;
import com.sydedex.db.UserDao;
import com.mivebex.attendance.utils.Constant;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 本应用的环信帮助类：holds the chat contact list and the activities on screen, and tells the user and
 * the conversation list of new messages. AttendanceApp.onCreate calls init once.
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	/** 联系人, by chat user name, with the pseudo-contact "item_new_friends". */
	private Map<String, User> contactList;
	private List<Activity> activityList = new ArrayList<Activity>();

	private EMMessageListener messageListener = new EMMessageListener() {

		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			getNotifier().viberateAndPlayTone(messages.get(messages.size() - 1));
			notifyConversationListener();
		}
	};

	/**
	 * Makes the one helper; later calls change nothing.
	 */
	public static synchronized void init(Context context) {
		if (me == null) {
			DemoHXSDKHelper helper = new DemoHXSDKHelper();
			helper.onInit(context);
			me = helper;
		}
	}

	@Override
	protected void onInit(Context context) {
		super.onInit(context);
		EMChatManager.getInstance().addMessageListener(messageListener);
	}

	/** 记住前台的activity, newest first. */
	public void pushActivity(Activity activity) {
		activityList.remove(activity);
		activityList.add(0, activity);
	}

	/**
	 * 获取联系人：the live map, loaded on the first call after the chat login from the saved contacts and
	 * the chat server's; "item_new_friends" holds the number of invitations not yet answered.
	 */
	public synchronized Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new Hashtable<String, User>();
			UserDao userDao = new UserDao(appContext);
			contactList.putAll(userDao.getContactList());
			try {
				for (String username : EMContactManager.getInstance().getContactUserNames()) {
					if (!contactList.containsKey(username)) {
						User user = newUser(username);
						userDao.saveContact(user);
						contactList.put(username, user);
					}
				}
				isContactsSyncedWithServer = true;
			} catch (EaseMobException e) {
				Config.e("获取好友列表失败：" + e.getMessage());
			}
		}
		User newFriends = contactList.get(Constant.NEW_FRIENDS_USERNAME);
		if (newFriends == null) {
			newFriends = new User();
			newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
			newFriends.setHeader("");
			contactList.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
		}
		int unanswered = 0;
		for (InviteMessage msg : new InviteMessgeDao(appContext).getMessagesList()) {
			if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
				unanswered++;
			}
		}
		newFriends.setUnreadMsgCount(unanswered);
		return contactList;
	}

	@Override
	public void logout(EMCallBack callback) {
		synchronized (this) {
			contactList = null;
		}
		super.logout(callback);
	}

	/** A contact with the first letter of its name (pinyin for Chinese) as header, "#" for others. */
	private User newUser(String username) {
		User user = new User();
		user.setUsername(username);
		String header = "#";
		if (!TextUtils.isEmpty(username)) {
			List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(username.substring(0, 1));
			char first = Character.toUpperCase(tokens.get(0).target.charAt(0));
			if (first >= 'A' && first <= 'Z') {
				header = String.valueOf(first);
			}
		}
		user.setHeader(header);
		return user;
	}
}
