/*
 * Exercises the cloud-friend, friend-request and group-chat screens under Robolectric by launching
 * activities with intents built here and checking the lists, toasts, dialogs and started intents
 * that follow. Each test first logs in, then keeps working with the activity or intent returned by
 * the step before it. The request test spans three accounts: two send requests to a third, which
 * signs in with an admin password and answers the two dialogs in opposite ways. The outcome is
 * then checked in the friend list, in the stored invite messages and on the request and
 * conversation screens. The screen helpers choose a fragment by its class name under
 * "key_fragment_type" and a title under "key_title".
 */
package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.SubActivityAddFriends;
import com.mivebex.attendance.app.SubActivityChat;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.fragment.MessageFragment;
import com.mivebex.attendance.utils.Base32Utils;
import com.mivebex.attendance.utils.Variable;
import com.sydedex.client.InviteMessage;
import com.sydedex.db.InviteMessgeDao;
import com.sydedex.fragment.ChatAllHistoryFragment;
import com.sydedex.fragment.NewFriendsMsgFragment;
import com.sydedex.fragment.YunFriendsFragment;

/** F5-F11, F13: cloud friends, friend requests and group chats. */
public class FriendsTest extends AppTestCase {

	@Test
	public void friendListFiltersAndTheCardCallsTextsAndChats() {
		MainActivity main = login("zhangwei");
		SubActivityAddFriends friends = openFriends(main);
		assertEquals("云签好友", text(friends, R.id.tv_friends_title));
		final ListView list = (ListView) friends.findViewById(R.id.ll_yunFriendsListView);
		waitForText(list, "lina");
		// A text matching no name leaves the list empty, while a fragment from the middle of a
		// name still leaves exactly that friend's row.
		type(friends, R.id.cet_yunfriends, "lix");
		assertEquals(0, list.getCount());
		type(friends, R.id.cet_yunfriends, "ina");
		assertEquals(1, list.getCount());
		// Lets the filtered list lay out its rows first; without this, getChildAt(0) may still be
		// null when the click is performed.
		settle(100);
		list.performItemClick(list.getChildAt(0), 0, 0);

		// The card's intent is kept so that the card can be reopened with it after logout further
		// down.
		Intent cardIntent = started(SubTitleActivity.class);
		SubTitleActivity card = launch(SubTitleActivity.class, cardIntent);
		waitForText(card.findViewById(android.R.id.content), "13800000002");
		assertShows(card.findViewById(android.R.id.content), "李娜");
		click(card, R.id.iv_telephone);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		click(card, R.id.iv_message);
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageFragment.class.getName(), sms.getStringExtra("key_fragment_type"));
		assertEquals("13800000002", sms.getStringExtra("employeeMobile"));
		// The active network is saved here so it can be restored after the offline tap, which must
		// refuse to open the chat.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(card, R.id.iv_chat);
		waitForToast("网络连接已断开，您不能聊天。");
		shadowOf(cm).setActiveNetworkInfo(network);
		click(card, R.id.iv_chat);
		assertEquals("lina", text(next(SubActivityChat.class), R.id.tv_title));
		// without a session the card still opens the chat
		Variable.getInstance().setLogout(true);
		card = launch(SubTitleActivity.class, cardIntent);
		waitForText(card.findViewById(android.R.id.content), "13800000002");
		click(card, R.id.iv_chat);
		started(SubActivityChat.class);
	}

	@Test
	public void friendRequestIsAgreedOrRefusedByTheInvitedAccount() {
		MainActivity main = login("lina");
		// This first invite is sent from a different account, so the invited account ends up with
		// two pending requests: one to accept and one to refuse.
		invite(main, "wangfang");
		main = login("zhangwei");
		SubTitleActivity add = invite(main, "wangfang");
		// what can't be asked
		type(add, R.id.et_findfriends, "");
		click(add, R.id.iv_find_friends);
		waitForToast("请输入要查找的用户名");
		// Searches for an account that is already a friend, so that tapping its add button is
		// refused.
		find(add, "lina");
		((ListView) add.findViewById(R.id.lv_addyunfriends)).getChildAt(0).findViewById(R.id.bt_addyunfriends).performClick();
		waitForToast("对方已经是您的好友");

		// wangfang signs in: both requests are noted and asked
		main = loginWithAdminPassword("wangfang", "admin888");
		// The two dialogs are found by their text, because both are open at once and their order
		// is not relied on.
		AlertDialog agree = dialogAsking("你同意zhangwei好友请求嘛？");
		AlertDialog refuse = dialogAsking("你同意lina好友请求嘛？");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(110);
		assertEquals("好友请求", shadowOf(notification).getContentTitle());
		// In these dialogs the negative button accepts and the positive button refuses, as the
		// stored AGREED and REFUSED statuses checked below confirm.
		agree.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		refuse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the list reloads on resume until the server has the new friend
		final ActivityController<SubActivityAddFriends> friends = Robolectric.buildActivity(SubActivityAddFriends.class,
				friendsIntent(main)).setup();
		final ListView list = (ListView) friends.get().findViewById(R.id.ll_yunFriendsListView);
		waitFor("zhangwei among the friends", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Makes the shadow list create its rows so that screenText can read them.
				shadowOf(list).populateItems();
				if (screenText(list).contains("zhangwei")) {
					return true;
				}
				// Each pause and resume makes the screen reload its list, and the wait repeats
				// until the server reports the new friend.
				friends.pause().resume();
				return false;
			}
		});
		assertTrue(!screenText(list).contains("lina"));
		waitFor("the answers stored", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String answers = "";
				for (InviteMessage msg : InviteMessgeDao.getInstance().getMessagesList()) {
					// The sender is stored Base32-encoded and is upper-cased before decoding. Each
					// message adds "name STATUS,", and the trailing comma keeps one status from
					// matching as the prefix of a longer one.
					answers += Base32Utils.decode(msg.getFrom().toUpperCase()) + " " + msg.getStatus() + ",";
				}
				return answers.contains("zhangwei AGREED,") && answers.contains("lina REFUSED,");
			}
		});

		// F13: 申请与通知 and 会话 show the requests; a long press deletes one
		SubTitleActivity requests = open(main, NewFriendsMsgFragment.class, "申请与通知");
		String answered = screenText(requests.findViewById(R.id.list));
		// "已同意" contains "同意", so the newlines limit the last check to a line that reads only
		// "同意".
		assertTrue(answered, answered.contains("zhangwei") && answered.contains("已同意") && answered.contains("lina")
				&& answered.contains("已拒绝") && !answered.contains("\n同意\n"));
		SubTitleActivity history = open(main, ChatAllHistoryFragment.class, "会话");
		ListView rows = (ListView) history.findViewById(R.id.lv_conversation);
		assertShows(rows, "请求加你为好友");
		int count = rows.getCount();
		// The conversation count is taken before the long press, so deleting through the dialog
		// must remove exactly one row.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		latestDialog().findViewById(R.id.tv_delete).performClick();
		assertEquals(count - 1, rows.getCount());
	}

	@Test
	public void groupChatsAreListedCreatedAndJoined() {
		MainActivity main = login("lina");
		click(openFriends(main), R.id.ll_groupchat);
		SubTitleActivity groups = next(SubTitleActivity.class);
		View list = groups.findViewById(R.id.lv_qun_group);
		waitForText(list, "周末羽毛球");
		clickText(list, "周末羽毛球");
		assertEquals("周末羽毛球", text(next(SubActivityChat.class), R.id.tv_title));

		// F9 创建群组: a name and a member are needed
		String name = "读书会" + System.nanoTime() % 10000;
		SubTitleActivity create = popup(groups, R.id.lay_create);
		ListView friends = (ListView) create.findViewById(R.id.lv_qun_group_user);
		waitForText(friends, "zhangwei");
		// A name made only of spaces is refused as if it were empty.
		type(create, R.id.ev_qun_group_name, "  ");
		click(create, R.id.tv_qun_config);
		waitForToast("请输入群名称");
		type(create, R.id.ev_qun_group_name, name);
		click(create, R.id.tv_qun_config);
		waitForToast("请添加群成员");
		clickText(friends, "zhangwei");
		click(create, R.id.tv_qun_config);
		SubActivityChat chat = next(SubActivityChat.class);
		assertEquals(name, text(chat, R.id.tv_title));

		// F10 加入群 finds a group by its number
		SubTitleActivity join = popup(groups, R.id.lay_attend);
		EditText number = (EditText) join.findViewById(R.id.ev_qungroup_search);
		number.setText("999999");
		number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForToast("群组不存在");
		// The id the chat received as "key_group_id" is the created group's number, so searching
		// for it finds that group.
		number.setText(chat.getIntent().getStringExtra("key_group_id"));
		number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) join.findViewById(R.id.lv_qungroup);
		waitForText(found, name);
		found.performItemClick(found.getChildAt(0), 0, 0);
		assertEquals(name, text(next(SubActivityChat.class), R.id.tv_title));
	}

	private SubActivityAddFriends openFriends(Activity from) {
		return launch(SubActivityAddFriends.class, friendsIntent(from));
	}

	/** As the address book's 云签好友 opens it. */
	private static Intent friendsIntent(Activity from) {
		Intent intent = new Intent(from, SubActivityAddFriends.class);
		intent.putExtra("key_fragment_type", YunFriendsFragment.class.getName());
		intent.putExtra("key_title", "云签好友");
		return intent;
	}

	private SubTitleActivity open(Activity from, Class<?> fragment, String title) {
		Intent intent = new Intent(from, SubTitleActivity.class);
		intent.putExtra("key_fragment_type", fragment.getName());
		intent.putExtra("key_title", title);
		SubTitleActivity screen = launch(SubTitleActivity.class, intent);
		settle(100);
		return screen;
	}

	/** 云签好友 > 添加好友: finds the user and sends the request. */
	private SubTitleActivity invite(Activity main, String userName) {
		click(openFriends(main), R.id.ll_add_newfriends);
		SubTitleActivity add = next(SubTitleActivity.class);
		find(add, userName);
		// Clears earlier toasts so that the wait below matches this click's toast and not an older
		// one.
		ShadowToast.reset();
		((ListView) add.findViewById(R.id.lv_addyunfriends)).getChildAt(0).findViewById(R.id.bt_addyunfriends).performClick();
		waitForToast("发送请求成功，等待对方验证");
		return add;
	}

	private void find(Activity add, String userName) {
		type(add, R.id.et_findfriends, userName);
		click(add, R.id.iv_find_friends);
		// Waiting for the name in the results makes sure row 0 exists before invite clicks its add
		// button.
		waitForText(add.findViewById(R.id.lv_addyunfriends), userName);
	}

	private MainActivity loginWithAdminPassword(String account, String adminPassword) {
		submitLogin(account);
		AlertDialog dialog = waitForDialog();
		((EditText) dialog.findViewById(R.id.ev_admin_psw)).setText(adminPassword);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return next(MainActivity.class);
	}

	/** The showing dialog whose text holds this. */
	private static AlertDialog dialogAsking(final String text) {
		// A one-element array carries the match out of the anonymous Callable, which can only
		// capture final locals.
		final AlertDialog[] found = new AlertDialog[1];
		waitFor("a dialog " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
					if (dialog instanceof AlertDialog && dialog.isShowing()
							&& screenText(dialog.getWindow().getDecorView()).contains(text)) {
						found[0] = (AlertDialog) dialog;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}
}
