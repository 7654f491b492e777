package com.sydedex.controller;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.inter.OnConversationListener;

import custom.android.util.Config;

/**
 * 环信SDK的帮助类：the one instance (a DemoHXSDKHelper, made by DemoHXSDKHelper.init) that keeps the
 * chat account's name and password, whether its groups and contacts are synced with the chat
 * server, and the notifier of new messages and invitations.
 */
public class HXSDKHelper {

	protected static HXSDKHelper me;

	protected Context appContext;
	private String hxId;
	private String password;
	private boolean isGroupsSyncedWithServer;
	protected boolean isContactsSyncedWithServer;
	private HXNotifier notifier;

	protected HXSDKHelper() {
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	protected void onInit(Context context) {
		appContext = context.getApplicationContext();
		EMChat.getInstance().init(appContext);
		notifier = new HXNotifier();
	}

	/** 聊天账户（环信用户名）, null until the chat login. */
	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 退出聊天服务器; the callback may be null.
	 */
	public void logout(final EMCallBack callback) {
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				setHXId(null);
				setPassword(null);
				isGroupsSyncedWithServer = false;
				isContactsSyncedWithServer = false;
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 同步群组: loads the signed-in account's groups from the chat server on a worker thread; the
	 * callback comes on that thread.
	 */
	public void asyncFetchGroupsFromServer(final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				if (EMChatManager.getInstance().getCurrentUser() == null) {
					callback.onError(-1, "未登录聊天服务器");
					return;
				}
				EMGroupManager.getInstance().loadAllGroups();
				callback.onSuccess();
			}
		}.start();
	}

	/**
	 * Records how the group sync ended; after a good one the conversation list shows the group names.
	 */
	public void noitifyGroupSyncListeners(boolean success) {
		isGroupsSyncedWithServer = success;
		Config.e("群组同步" + (success ? "成功" : "失败"));
		if (success) {
			notifyConversationListener();
		}
	}

	public boolean isGroupsSyncedWithServer() {
		return isGroupsSyncedWithServer;
	}

	public boolean isContactsSyncedWithServer() {
		return isContactsSyncedWithServer;
	}

	/**
	 * 通知SDK可以接收事件了：the contact events waiting on the chat server start to come.
	 */
	public void notifyForRecevingEvents() {
		EMChat.getInstance().setAppInited();
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/** The conversation list (if one is showing) rebuilds itself, on the main thread. */
	protected void notifyConversationListener() {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				OnConversationListener listener = AttendanceApp.getConversationListener();
				if (listener != null) {
					listener.OnConversationListener();
				}
			}
		});
	}

	/**
	 * 新消息提醒：vibrates and beeps, once for a burst of arrivals.
	 */
	public class HXNotifier {
		private static final long QUIET_MILLIS = 1000;
		private long lastNotifyTime;

		/** message: the new message, or null for an invitation. */
		public synchronized void viberateAndPlayTone(EMMessage message) {
			long now = System.currentTimeMillis();
			if (now - lastNotifyTime < QUIET_MILLIS) {
				return;
			}
			lastNotifyTime = now;
			Config.e("新消息提醒：" + message);
			try {
				Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null) {
					vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
				}
				MediaPlayer player = MediaPlayer.create(appContext, R.raw.beep);
				if (player != null) {
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					player.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
