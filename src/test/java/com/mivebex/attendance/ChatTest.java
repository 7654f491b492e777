package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.app.SubActivityChat;
import com.mivebex.attendance.utils.Base32Utils;
import com.mivebex.attendance.utils.JumpUtils;
import com.mivebex.attendance.utils.Variable;
import com.sydedex.activity.AlertDialog;
import com.sydedex.activity.ContextMenu1;
import com.sydedex.activity.ShowBigImage;
import com.sydedex.adapter.MessageAdapter;
import com.sydedex.controller.HXSDKHelper;

/** F1-F4, F12: the chat screen, the conversation list and the chat session started by main. */
public class ChatTest extends AppTestCase {

	@Test
	public void messageWithEmojiReachesTheOtherAccountAndIsRead() {
		String text = "下午开会 " + System.nanoTime() + " ";
		MainActivity main = login("lina");
		// F12: signed in to the chat server, the groups sync
		waitFor("group sync", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return HXSDKHelper.getInstance().isGroupsSyncedWithServer();
			}
		});
		SubActivityChat chat = openChat(main, "zhangwei");
		assertEquals("zhangwei", text(chat, R.id.tv_title));
		type(chat, R.id.et_sendmessage, text);
		click(chat, R.id.iv_emoticons_normal);
		((ViewGroup) chat.findViewById(R.id.ll_face_container)).getChildAt(1).performClick();
		click(chat, R.id.btn_send);
		TextView bubble = (TextView) lastRow(chat).findViewById(R.id.tv_chatcontent);
		assertTrue(bubble.getText().toString().contains(text));
		assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class).length);
		assertEquals("", text(chat, R.id.et_sendmessage));

		// zhangwei signs in: the message waits for him and the badge counts it
		main = login("zhangwei");
		assertEquals(View.VISIBLE, main.findViewById(R.id.unread_msg_number).getVisibility());
		assertEquals(String.valueOf(EMChatManager.getInstance().getUnreadMsgsCount()), text(main, R.id.unread_msg_number));
		SubActivity linkman = openLinkman();
		ListView conversations = (ListView) linkman.findViewById(R.id.lv_conversation);
		View first = conversations.getChildAt(0);
		assertShows(first, "李娜");
		assertShows(first, text);
		conversations.performItemClick(first, 0, 0);
		chat = next(SubActivityChat.class);
		settle(100);
		assertEquals("李娜", text(chat, R.id.tv_title));
		assertShows(lastRow(chat), "李娜");
		assertShows(lastRow(chat), text);

		// back with lina, her message shows as read
		main = login("lina");
		chat = openChat(main, "zhangwei");
		assertShows(lastRow(chat), text);
		assertShows(lastRow(chat), "已读");
	}

	@Test
	public void failedMessageIsResentMenuCopiesAndDeletesPictureOpensBig() throws Exception {
		String text = "稍等 " + System.nanoTime();
		MainActivity main = login("lina");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		SubActivityChat chat = openChat(main, "zhangwei");
		type(chat, R.id.et_sendmessage, text);
		click(chat, R.id.btn_send);
		waitForToast("发送失败");
		View status = lastRow(chat).findViewById(R.id.msg_status);
		assertEquals(View.VISIBLE, status.getVisibility());

		// with the network back, the status icon resends it after the confirm dialog
		shadowOf(cm).setActiveNetworkInfo(network);
		status.performClick();
		Activity dialog = answer(chat, AlertDialog.class, 1);
		assertShows(dialog.getWindow().getDecorView(), "确认重新发送该消息吗？");
		settle(100);
		assertShows(lastRow(chat), text);
		assertEquals(View.GONE, lastRow(chat).findViewById(R.id.msg_status).getVisibility());
		// that row, recycled for a message still being sent, shows the progress bar only
		ListView rows = (ListView) chat.findViewById(R.id.list);
		MessageAdapter adapter = (MessageAdapter) rows.getAdapter();
		EMMessage sent = adapter.getItem(adapter.getCount() - 1);
		sent.status = EMMessage.Status.INPROGRESS;
		View sending = adapter.getView(adapter.getCount() - 1, lastRow(chat), rows);
		assertEquals(View.VISIBLE, sending.findViewById(R.id.pb_sending).getVisibility());
		assertEquals(View.GONE, sending.findViewById(R.id.msg_status).getVisibility());
		sent.status = EMMessage.Status.SUCCESS;

		// long press: copy, then delete
		lastRow(chat).findViewById(R.id.tv_chatcontent).performLongClick();
		answer(chat, ContextMenu1.class, 0);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		lastRow(chat).findViewById(R.id.tv_chatcontent).performLongClick();
		answer(chat, ContextMenu1.class, 1);
		settle(100);
		assertTrue(!screenText(chat.findViewById(R.id.list)).contains(text));

		// a picture from the gallery is sent; zhangwei sees it from lina and opens it big
		File picture = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		click(chat, R.id.btn_more);
		click(chat, R.id.btn_picture);
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		settle(100);
		assertEquals(40, widthOf(lastRow(chat).findViewById(R.id.iv_sendPicture)));
		main = login("zhangwei");
		JumpUtils.jumpChat(main, "zhangwei", "lina", Base32Utils.encode("lina"), "users");
		chat = next(SubActivityChat.class);
		settle(100);
		assertShows(lastRow(chat), "lina");
		final View received = lastRow(chat).findViewById(R.id.iv_sendPicture);
		waitFor("the picture", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return widthOf(received) == 40;
			}
		});
		received.performClick();
		Intent big = shadowOf(chat).getNextStartedActivity();
		assertEquals(ShowBigImage.class.getName(), big.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(ShowBigImage.class, big).setup().get();
		assertEquals(40, widthOf(shown.findViewById(R.id.image)));
		// a voice message, which has no row of its own, shows in a text row
		EMChatManager.getInstance().getConversation(Base32Utils.encode("lina")).getAllMessages()
				.add(EMMessage.createSendMessage(EMMessage.Type.VOICE));
		((MessageAdapter) ((ListView) chat.findViewById(R.id.list)).getAdapter()).refresh();
		settle(100);
		assertNotNull(lastRow(chat).findViewById(R.id.tv_chatcontent));
	}

	@Test
	public void conversationListOpensGroupsRefusesSelfAndDeletes() {
		String text = "周报请发我 " + System.nanoTime();
		MainActivity main = loginAndWaitForPunchTab("zhangwei");
		// rows take names from the cached address book; a group row needs the cached employee
		waitForCache("AddressBook");
		SubActivity linkman = openLinkman();
		ListView conversations = (ListView) linkman.findViewById(R.id.lv_conversation);
		// no screen opens a chat with oneself; here one is made to see the list refuse it
		SubActivityChat chat = openChat(main, "zhangwei");
		type(chat, R.id.et_sendmessage, "备忘");
		click(chat, R.id.btn_send);
		JumpUtils.jumpChatShowTrueName(main, "zhangwei", "zhangwei", "研发讨论组", "100002", "chatgroups");
		chat = next(SubActivityChat.class);
		// the group's members, fetched by the chat screen, join it on the chat server
		waitForCache("AddressBook1");
		settle(100);
		type(chat, R.id.et_sendmessage, text);
		click(chat, R.id.btn_send);

		// the list, told by the chat screen, shows the newest first
		settle(100);
		shadowOf(conversations).populateItems();
		assertShows(conversations.getChildAt(0), "研发讨论组");
		assertShows(conversations.getChildAt(0), text);
		assertShows(conversations.getChildAt(1), "张伟");
		assertShows(conversations.getChildAt(1), "备忘");
		conversations.performItemClick(conversations.getChildAt(1), 1, 1);
		waitForToast("不能和自己聊天");
		conversations.performItemClick(conversations.getChildAt(0), 0, 0);
		assertEquals("研发讨论组", text(next(SubActivityChat.class), R.id.tv_title));

		// F3: long press, 删除
		conversations.getOnItemLongClickListener().onItemLongClick(conversations, conversations.getChildAt(1), 1, 1);
		latestDialog().findViewById(R.id.tv_delete).performClick();
		settle(100);
		assertTrue(!screenText(conversations).contains("备忘"));

		// lina gets the group message with the sender's name
		main = login("lina");
		conversations = (ListView) openLinkman().findViewById(R.id.lv_conversation);
		assertShows(conversations.getChildAt(0), text);
		conversations.performItemClick(conversations.getChildAt(0), 0, 0);
		chat = next(SubActivityChat.class);
		settle(100);
		assertShows(lastRow(chat), "张伟");
		assertShows(lastRow(chat), text);
		// without a session the group's messages still show
		Variable.getInstance().setLogout(true);
		conversations.performItemClick(conversations.getChildAt(0), 0, 0);
		chat = next(SubActivityChat.class);
		settle(100);
		assertShows(lastRow(chat), text);
	}

	/** As the friend card opens a chat. */
	private SubActivityChat openChat(Activity from, String userName) {
		JumpUtils.jumpChat(from, AttendanceApp.getCurrentUser().getName(), userName, Base32Utils.encode(userName), "users");
		SubActivityChat chat = next(SubActivityChat.class);
		settle(100);
		return chat;
	}

	/** The width of the picture shown (the one sent is 40 wide). */
	private static int widthOf(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
	}

	private static View lastRow(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		shadowOf(list).populateItems();
		return list.getChildAt(list.getChildCount() - 1);
	}

	/** Starts the activity the chat asked a result of, taps its row at index and hands the result back. */
	private static Activity answer(Activity chat, Class<? extends Activity> type, int index) {
		IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(type.getName(), asked.intent.getComponent().getClassName());
		Activity dialog = Robolectric.buildActivity(type, asked.intent).setup().get();
		ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		if (type == AlertDialog.class) {
			rows = (ViewGroup) dialog.findViewById(R.id.btn_cancel).getParent();
		}
		rows.getChildAt(index).performClick();
		shadowOf(chat).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return dialog;
	}
}
