/*
 * Hosts the app's main tabbed screen and connects it to the EMChat SDK. onCreate reads the current
 * user's name and company key, registers the contact listener in init(), adds a connection
 * listener, logs in to the chat server and requests the company address book. onPostCreate then
 * wires the radio-group tabs and shows the punch-card tab straight away. Friend events from the
 * SDK are saved through InviteMessgeDao and announced by vibration, a tone and a status-bar
 * notification. They are answered through a dialog whose choices run on worker threads. Each kind
 * of HTTP request keeps its last Request in a field, so a pending one is cancelled before a new
 * one goes to HttpUtil.
 */
package com.mivebex.attendance.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.HanziToPinyin;
import com.sydedex.client.InviteMessage;
import com.sydedex.client.User;
import com.sydedex.controller.DemoHXSDKHelper;
import com.sydedex.controller.HXSDKHelper;
import com.sydedex.db.InviteMessgeDao;
import com.sydedex.db.UserDao;
import com.sydedex.fragment.WorkGroupChatFragment;
import com.sydedex.fragment.YunFriendsFragment;
import com.sydedex.parser.YunFriendsParser;
import com.mivebex.attendance.R;
import com.mivebex.attendance.client.AddressBookItem;
import com.mivebex.attendance.client.UserData;
import com.mivebex.attendance.fragment.FoundFragment;
import com.mivebex.attendance.fragment.PunchCardFragment;
import com.mivebex.attendance.fragment.SettingFragment;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.AddressBookParser;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.parser.GroupUserParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.Base32Utils;
import com.mivebex.attendance.utils.StaticVariable;

import custom.android.util.Config;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity {
	private static final String TAG_CARD = "card";
    private static final String TAG_SOCIAL = "social";
    private static String TAG_FOUND = "found";
    private static final String TAG_SET = "set";
    private TextView unreadLabel;
    private FragmentManager mFragmentManager;
    private RadioGroup mRgTab;

    private TabInfo mCardInfo;
    private TabInfo mSocialInfo;
    private TabInfo mSetInfo;
    private TabInfo mFoundInfo;
    private TabInfo mLastTabInfo = null;
    /**
     * True only when the launching intent carries key_main_from set to true; onPostCreate then
     * skips the update check.
     */
    private boolean from;

    public WorkGroupChatFragment chatFragment;
    private YunFriendsFragment yunFriendsFragment;
    private EmployeeParser emparser;
    private long exitTime;
    private MyConnectionListener connectionListener = null;

    /**
     * Pending friend-check request from checkfriendsData(); kept so a later call can cancel it if
     * no response has been delivered yet.
     */
    private Request<BaseParser> request;
	private String ownerUser;
	
	public boolean isConflict = false;
	// 账号被移除
	private boolean isCurrentAccountRemoved = false;
	/**
	 * 检查当前用户是否被删除
	 * @return
	 */
	public boolean getCurrentAccountRemoved(){
		return isCurrentAccountRemoved;
	}
	private UserDao userDao;
	private InviteMessgeDao inviteMessgeDao;
	private String companyKey;
	private Request<BaseParser> requestAddressBook;
	// 群组人员的请求
	private Request<BaseParser> request1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// ownerUser and companyKey stay null when the session check fails, and the later
		// address-book request is then built with a null company key.
		if ( AttendanceApp.isSessionValid(this, true) ) {
			ownerUser = AttendanceApp.getCurrentUser().getName();
			companyKey = AttendanceApp.getCurrentUser().getCompanyKey();
		}
		Bundle intentBundle = getIntent().getExtras();
		from = intentBundle != null && intentBundle.getBoolean("key_main_from", false);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		// 聊天：联系人监听、连接监听，然后登录聊天服务器
		userDao = new UserDao(this);
		inviteMessgeDao = new InviteMessgeDao(this);
		// init() must run before the login below: it registers the contact listener and calls
		// setAppInited(), so invitations that arrive right after login already reach this
		// activity.
		init();
		EMChatManager.getInstance().addConnectionListener(connectionListener = new MyConnectionListener());
		huanxinBase32Login();
		// Runs independently of the chat login; its result arrives later through
		// onProtocolTaskListener2.
		requestAddressBookData();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		initView();
		mCardInfo = new TabInfo(this, TAG_CARD, PunchCardFragment.class, null);
		mFoundInfo = new TabInfo(this, TAG_FOUND, FoundFragment.class, null);
		mSetInfo = new TabInfo(this, TAG_SET, SettingFragment.class, null);
 		
		// On a fresh onPostCreate the card fragment is always null, so the punch-card tab is added
		// to fl_content with the intent extras. Recording it as mLastTabInfo lets the first tab
		// switch hide it.
		if (mCardInfo.fragment == null) {
        	mCardInfo.fragment = Fragment.instantiate(getApplicationContext(), mCardInfo.clss.getName());
        	mCardInfo.fragment.setArguments(this.getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, mCardInfo.fragment, mCardInfo.tag).commitAllowingStateLoss();
            mLastTabInfo = mCardInfo;
        }
		// When the activity is opened with key_main_from = true, the update check is skipped.
		if ( !from ) {
			AppUtils.checkUpdate(this, true);
		}
		AttendanceApp.startWifiService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge on every resume, so messages read in other screens are reflected
		// here.
		updateUnreadLabel();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/*******************************************环信---start***************************************************/

	private String password;

	/**
	 * 环信SDK登陆聊天服务器
	 */
	private void huanxinBase32Login() {
		// Does nothing unless the session is valid, and returns early when either chat credential
		// is empty. login() is asynchronous, so pushActivity below runs right after the request is
		// made, whatever its outcome.
		if (AttendanceApp.isSessionValid(getApplicationContext(), false)) {
			UserData user = AttendanceApp.getCurrentUser();
			final String chatName = user.getChatUserName();
			final String chatPassWord = user.getChatUserPassword();
			Config.e("登陆环信的用户名-----" + chatName);
			if (TextUtils.isEmpty(chatName) || TextUtils.isEmpty(chatPassWord)) {
				return;
			} else {
				Config.e(chatName);
				try {
					EMChatManager.getInstance().login(chatName, chatPassWord,
							new EMCallBack() {
								@Override
								public void onSuccess() {
									Config.e("登陆聊天服务器成功-----");
									// 设置当前用户名和密码
									AttendanceApp.getInstance().setUserName(chatName);
									AttendanceApp.getInstance().setPassword(chatPassWord);
									// Runs in the SDK callback. If loading groups or conversations
									// throws, the user is logged out and a toast is shown, both
									// posted to the UI thread because the callback may be off it.
									try {
										// 加载所有群组到内存
										EMGroupManager.getInstance().loadAllGroups();
										// 加载所有会话到内存
										EMChatManager.getInstance().loadAllConversations();
										Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
										
										Config.e("得到的会话对象为====="+ conversations);
										List<EMGroup> allGroups = EMChatManager.getInstance().getAllGroups();
										Config.e("得到的群组对象为====="+ allGroups);

									} catch (Exception e) {
										e.printStackTrace();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												AttendanceApp.getInstance().logout(null);
												Toast.makeText(getApplicationContext(), R.string.login_failure_failed,Toast.LENGTH_LONG).show();
											}
										});
									}
								}
								
								@Override	
								public void onProgress(int progress, String status) {
								}
								@Override
								public void onError(int code, String message) {
									// A failed login is only logged; there is no retry here.
									Config.e("登陆聊天服务器失败！-----");
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
						.getInstance();
				sdkHelper.pushActivity(this);
			}
		}
	}
	private void refreshUI() {
		// Forwards to the app-wide conversation listener on the UI thread, and does nothing if
		// none is registered.
		runOnUiThread(new Runnable() {
			public void run() {
				if (AttendanceApp.getConversationListener() != null) {
					AttendanceApp.getConversationListener().OnConversationListener();
				}
			}
		});
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	/**
	 * 更新未读消息数的显示
	 */
	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		// For example, a count of 3 shows "3". A count of 0 makes the badge INVISIBLE, which hides
		// it but keeps its layout space.
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 更新申请与通知的数量
	 */
	public void updateUnreadAddressLable() {
		runOnUiThread(new Runnable() {
			public void run() {
				getUnreadAddressCountTotal();
			}
		});
	}
	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		// 未读消息数
		int unreadMsgCountTotal = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		return unreadMsgCountTotal;
	}
	/**
	 * 获取未读申请与通知消息
	 * 
	 * @return
	 */
	public int getUnreadAddressCountTotal() {
		// Friend-request counts live on the pseudo-contact keyed "item_new_friends" in the contact
		// list; if that entry is absent, the result is 0.
		int unreadAddressCountTotal = 0;
		// 获取到的newFriends对象
		if (AttendanceApp.getInstance().getContactList().get("item_new_friends") != null) {
			User newFriends = AttendanceApp.getInstance().getContactList().get("item_new_friends");
			unreadAddressCountTotal = newFriends.getUnreadMsgCount();
		}
		return unreadAddressCountTotal;
	}
	/**
	 * 对内群组同步
	 */
	static void asyncFetchGroupsFromServer() {
		// Notifies the group-sync listeners with true or false. notifyForRecevingEvents is called
		// only when contacts are also synced with the server.
		HXSDKHelper.getInstance().asyncFetchGroupsFromServer(new EMCallBack() {
			@Override
			public void onSuccess() {
				Config.e("群聊的成员信息成功的刷新到本地的数据库中");
				HXSDKHelper.getInstance().noitifyGroupSyncListeners(true);
				if (HXSDKHelper.getInstance().isContactsSyncedWithServer()) {
					HXSDKHelper.getInstance().notifyForRecevingEvents();
				}
			}

			@Override
			public void onError(int code, String message) {
				HXSDKHelper.getInstance().noitifyGroupSyncListeners(false);
			}
			@Override
			public void onProgress(int progress, String status) {
			}	
		});
	}
	/**
	 * 添加接受邀请好友的监听事件
	 */
	private void init() {
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			@Override
			public void onContactAdded(List<String> usernameList) {
				Config.e("添加了联系人");
				// 保存增加的联系人
				Map<String, User> localUsers = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
				Map<String, User> toAddUsers = new HashMap<String, User>();
				// The SDK may report the same addition twice, so a contact is written to the
				// database only when it is not already in the local map. The map itself is updated
				// for every name through putAll.
				for (String username : usernameList) {
					// 生成带首字母头部的用户
					User user = setUserHead(username);
					// 添加好友时可能会回调添加好友两次
					if (!localUsers.containsKey(username)) {
						// 保存好友信息到数据库
						userDao.saveContact(user);
					}
					toAddUsers.put(username, user);
				}
				localUsers.putAll(toAddUsers);
			}
			@Override
			public void onContactAgreed(String username) {
				// 已有该用户的邀请信息时不再处理
				List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
				// Any stored message from this sender, group or not, stops processing, so an
				// agreement is recorded at most once per sender.
				for (InviteMessage inviteMessage : msgs) {
					if (inviteMessage.getFrom().equals(username)) {
						return;
					}
				}
				InviteMessage msg = new InviteMessage();
				msg.setFrom(username);
				msg.setTime(System.currentTimeMillis());
				Config.e(username + "同意了你的好友请求");
				msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
				notifyNewIviteMessage(msg);
			}

			@Override
			public void onContactRefused(String username) {
				// 被拒绝的信息
				Config.e("好友" + username + "的邀请被拒绝.");
			}

			@Override
			public void onContactInvited(String username, String reason) {

				List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
				// Earlier stored friend requests (entries with no group id) from this sender are
				// deleted before the new one is saved.
				for (InviteMessage inviteMessage : msgs) {
					if (inviteMessage.getGroupId() == null && inviteMessage.getFrom().equals(username)) {
						inviteMessgeDao.deleteMessage(username);
					}
				}
				InviteMessage msg = new InviteMessage();
				// 回调用户的名称
				msg.setFrom(username);
				msg.setTime(System.currentTimeMillis());
				msg.setReason(reason);

				Config.e(username + "请求加你为好友,reason: " + reason);
				msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
				notifyNewIviteMessage(msg);
				// Besides the notification, an answer dialog is shown at once for every incoming
				// request.
				showMsgDialog(username);
			}
			
			@Override
			public void onContactDeleted(List<String> usernameList) {
			}

		});
		// 通知SDK UI已经初始化完毕
		EMChat.getInstance().setAppInited();
	}
	/**
	 * 显示推送过来的邀请提示信息
	 * @param username
	 */
	public void showMsgDialog(String username){
		// Chat user names are upper-cased before Base32 decoding; showInviteNotification()
		// decodes the sender the same way.
		final String upName=username.toUpperCase();
		// Only the decoded name is shown in the dialog. The raw username is what the SDK and the
		// DAO calls receive.
		final String uName=Base32Utils.decode(upName);
		Config.e("邀请好友的名称为==="+uName);
	try {	
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			// The positive button ("不同意") refuses and the negative button ("同意") accepts. Each
			// runs its SDK call on a new thread, because these calls are made off the UI thread
			// here.
			new AlertDialog.Builder(MainActivity.this)  
	        .setTitle("系统提示")  
	        .setMessage("你同意"+uName+"好友请求嘛？")   
	        .setPositiveButton("不同意",  
	        		new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int which)  
	            {  
					new Thread(new Runnable() {
						public void run() {
							try {
								// 获取到的用户名/拒绝邀请接口
								EMChatManager.getInstance().refuseInvitation(username);
								answerInvitation(username, InviteMessage.InviteMesageStatus.REFUSED);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

	            }  
	        }).setNegativeButton("同意",  
	        		new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int which)  
	            {  
					new Thread(new Runnable() {
						public void run() {
							try {
								// 获取到的用户名，同意添加好友，并且回调刷新数据
								EMChatManager.getInstance().acceptInvitation(username);
								// The stored status is updated only after acceptInvitation
								// returns. If it throws, the catch skips the status update and the
								// server check.
								answerInvitation(username, InviteMessage.InviteMesageStatus.AGREED);
								Config.e("添加好友成功！");
								// 返回的验证信息
								checkfriendsData(username);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

	            }  
	        }).show();
			}
		});
	} catch (Exception e) {
		e.printStackTrace();
	}
	}	
	/**
	 * Marks the stored friend request of the user answered, as the lists' own 同意 does.
	 */
	private void answerInvitation(String username, InviteMessage.InviteMesageStatus status) {
		// Every matching non-group entry is updated by its id, so duplicates from the same sender
		// all get the same status.
		for (InviteMessage msg : inviteMessgeDao.getMessagesList()) {
			if (msg.getGroupId() == null && msg.getFrom().equals(username)) {
				inviteMessgeDao.updateMessageStatus(msg.getId(), status);
			}
		}
	}
	/**
	 * 保存并提示消息的邀请消息
	 * @param msg
	 */
	private void notifyNewIviteMessage(InviteMessage msg){
			// Order matters: the message is saved first, then the tone plays and the notification
			// is posted.
			saveInviteMsg(msg);
			// 提示有新消息
			HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(null);
			showInviteNotification(msg);
	}
	/**
	 * 保存邀请等msg
	 * @param msg
	 */
	private void saveInviteMsg(InviteMessage msg) {
		// 保存msg
		inviteMessgeDao.saveMessage(msg);
		Config.e("添加新的申请信息成功，等待同意。");
		User newFriends = AttendanceApp.getInstance().getContactList().get("item_new_friends");
	}
	/**
	 * 重新请求验证的数据接口
	 */
	private void checkfriendsData(String filterStr) {
		Config.e("返回验证信息");
		// Only one friend-check request is in flight at a time: an unanswered earlier one is
		// cancelled.
		if (request != null && !request.hasHadResponseDelivered()) {
			request.cancel();
		}
		YunFriendsParser parser = new YunFriendsParser();
		request = RequestUrl.checkAddFriendsRequest(ownerUser, filterStr, parser, onProtocolTaskListener);
		// A null request from RequestUrl is simply not queued.
		if (request != null) {
			Config.e("数据发往服务器，等待数据更新中");
			HttpUtil.addRequest(request);
		}
		
	}
	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			AppUtils.dismiss();
			// A non-SUCCESS code shows the server message. On success this listener only logs.
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getApplicationContext(), parser.getMsg());
			} else {
				Config.e("验证好友添加发送成功");
			}
		}
	};
	/**
	 * 环信服务器连接监听
	 */
	public class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			//判断是否同步环信群组
			boolean groupSynced = HXSDKHelper.getInstance().isGroupsSyncedWithServer();
			Config.e("得到的异步群组信息------"+groupSynced);
			if (groupSynced) {
				new Thread() {
					@Override
					public void run() {
						
						// 保证推送可以连接
						HXSDKHelper.getInstance().notifyForRecevingEvents();
					}
				}.start();
			} else if (!groupSynced) {
				asyncFetchGroupsFromServer();
			}
		}	
		@Override
		public void onDisconnected(int error) {
		}
	}

	/**
	 * Builds a contact with an index header for the alphabetical list. The header is taken from
	 * the nick when set, otherwise from the username.
	 */
	User setUserHead(String username) {
		User user = new User();
		user.setUsername(username);	
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		// The "item_new_friends" pseudo-contact gets an empty header. A name starting with a
		// digit, such as "123abc", gets "#".
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Otherwise the first character's pinyin initial is upper-cased. If that initial is
			// not a letter a–z, the header falls back to "#".
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1))
					.get(0).target.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		return user;
	}
	
	
	@SuppressLint("NewApi")
	public void showInviteNotification(InviteMessage msg) {
			NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			// 创建一个Notification通知
			Intent intent = new Intent(this, MainActivity.class);
			// Tapping the notification reopens MainActivity.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 100, intent,0);

			Notification.Builder builder = new Notification.Builder(this)
					// 这个是状态栏的提示
					.setContentIntent(contentIntent).setSmallIcon(R.drawable.ee_1).setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.ee_1))
					.setWhen(msg.getTime()).setTicker("添加好友通知").setAutoCancel(true)
					.setContentTitle("好友请求")
					.setContentText("你的好友"+Base32Utils.decode(msg.getFrom().toUpperCase())+"请求，"+msg.getReason());
			// The notification uses a fixed id, so a newer invite replaces the one already shown,
			// and auto-cancel removes it on tap.
			Notification notification =  builder.build();
			// 通过NotificationManager对象把Notification广播出去。
			manager.notify(110, notification);// 执行了，这就是在顶部通知栏显示状态
	}
	
	
	

	/*******************************************环信---end***************************************************/
	
	private void initView() {
		mFragmentManager = getSupportFragmentManager();
		mRgTab = (RadioGroup) findViewById(R.id.rg_tab);
		mRgTab.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}
	
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// One transaction per switch: the previous tab's fragment is hidden, not removed, so
			// each tab keeps its state. Fragments are created and added only on their first
			// selection.
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			if (mLastTabInfo != null && mLastTabInfo.fragment != null) {
                ft.hide(mLastTabInfo.fragment);
			}	
			switch (checkedId) {
            case R.id.rb_daka:
                if (mCardInfo.fragment == null) {
                	mCardInfo.fragment = Fragment.instantiate(mCardInfo.activity, mCardInfo.clss.getName());
                    ft.add(R.id.fl_content, mCardInfo.fragment, mCardInfo.tag);
                    mCardInfo.fragment.setArguments(getIntent().getExtras());
                } else {
                    ft.show(mCardInfo.fragment);
                }
                mLastTabInfo = mCardInfo;
				break;
			case R.id.rb_found:
				if (mFoundInfo.fragment == null) {
					mFoundInfo.fragment = Fragment.instantiate(mFoundInfo.activity, mFoundInfo.clss.getName());
					ft.add(R.id.fl_content, mFoundInfo.fragment, mFoundInfo.tag);
					mFoundInfo.fragment.setArguments(getIntent().getExtras());
				} else {
					ft.show(mFoundInfo.fragment);
				}
				mLastTabInfo = mFoundInfo;
				break;
				
			case R.id.rb_setting:
				// Unlike the other two tabs, the settings fragment gets no intent extras as
				// arguments.
				if (mSetInfo.fragment == null) {
					mSetInfo.fragment = Fragment.instantiate(mSetInfo.activity, mSetInfo.clss.getName());
					ft.add(R.id.fl_content, mSetInfo.fragment, mSetInfo.tag);	
				} else {
					ft.show(mSetInfo.fragment);
				}
				mLastTabInfo = mSetInfo;
				break;

			default:
				break;
			}
			// commitAllowingStateLoss lets the switch commit even after state has been saved, at
			// the cost of the change possibly being lost on restore.
			ft.commitAllowingStateLoss();
		}
	};
	
	
	@Override
	public void finish() {
		// Shared static state is cleared before the activity finishes.
		StaticVariable.clear();
		super.finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * 获取群组列表的人员信息的请求
	 * @param groupId
	 */
	private void requestGroupData(String groupId) {
		// Uses the same cancel-then-send pattern as the other requests, with its own request field
		// and listener.
		if (request1 != null && !request1.hasHadResponseDelivered()) {
			request1.cancel();
		}
		GroupUserParser parser = new GroupUserParser();
		// Uses a file name distinct from the address-book request's "AddressBook".
		parser.setFileName("AddressBook1");
		request1 = RequestUrl.getGroupUserList(companyKey, groupId, parser, onProtocolTaskListener1);
		if (request1 != null) {
			HttpUtil.addRequest(request1);
		}
	}

	private List<DisplayItem> list;
	OnProtocolTaskListener onProtocolTaskListener1 = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getApplicationContext(), parser.getMsg());
			} else {
				RefreshData((GroupUserParser) parser);
			}
		}
	};
	/**
	 * 刷新群组的人员信息
	 * @param parser
	 */
	private void RefreshData(GroupUserParser parser) {
		// A null or empty member list leaves the previously stored list untouched.
		if (parser.getList() != null && parser.getList().size() > 0) {
			list = parser.getList();
			Config.e("得到的群组的人员为====="+list);
		}
	}
	
	
	private void requestAddressBookData() {
		// Cancels an unanswered earlier address-book request before sending a new one for the
		// current company key.
		if (requestAddressBook != null && !requestAddressBook.hasHadResponseDelivered()) {
			requestAddressBook.cancel();
		}
		
		Config.e("得到的公司companyKey===="+companyKey);
		
		AddressBookParser parser = new AddressBookParser();
		parser.setFileName("AddressBook");
		requestAddressBook = RequestUrl.getAddressBookList(companyKey, parser, onProtocolTaskListener2);
		if (requestAddressBook != null) {
			HttpUtil.addRequest(requestAddressBook);
		}
	}
	OnProtocolTaskListener onProtocolTaskListener2 = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getApplicationContext(), parser.getMsg());
			} else {
				refreshAddressBookData((AddressBookParser)parser);
			}
			
		}
	};
	private void refreshAddressBookData(AddressBookParser parser) {
		if (parser != null) {
			// On success the list is only logged; nothing here stores or displays it.
			if (parser.getList() != null && parser.getList().size() > 0) {
				List<AddressBookItem> ablist = parser.getList();
				Config.e("得到通讯录列表信息==="+ablist);
			}
		}
	}
}
