/*
 * Robolectric tests of the company address book: the cached copy shown before the server's list,
 * the search popup, the colleague card, and its call, SMS and chat buttons. Each test builds
 * SubTitleActivity from an address-book intent and drives it with helpers inherited from
 * ContactsTestCase. Started intents and toasts are read through Robolectric shadows. Most tests
 * reach a colleague card through openColleague.
 */
package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.android.internal.telephony.ISms;
import com.mivebex.attendance.app.SubActivityChat;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.client.EmployeeItem;
import com.mivebex.attendance.fragment.ColleagueFragment;
import com.mivebex.attendance.utils.Variable;
import com.mivebex.attendance.widget.SectionedBaseAdapter;

/** C1-C6: the company address book, the search, the colleague card, call, SMS and chat. */
public class AddressBookTest extends ContactsTestCase {

	/** Taps the colleague's row in the address book and waits for the card. */
	private SubTitleActivity openColleague(SubTitleActivity book, String name, String mobile) {
		// Waiting for the mobile number shows that the card's data has arrived; for a colleague
		// with no number the caller passes the name as the text to wait for.
		clickText(book.findViewById(R.id.pinnedListView), name);
		SubTitleActivity card = next(SubTitleActivity.class);
		waitForText(card, mobile);
		return card;
	}

	@Test
	public void addressBookShowsTheCachedCopyThenTheServersByDepartment() throws Exception {
		Intent intent = addressBookIntent("zhangwei");
		// A stale cache file is written before the activity is created, so the list first shows
		// its single employee.
		FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "AddressBook"));
		out.write(("{\"status\":{\"code\":0},\"data\":[{\"deptName\":\"旧部门\",\"employeeInfo\":"
				+ "[{\"employeeName\":\"旧同事\",\"employeeKey\":\"E999\"}]}]}").getBytes("UTF-8"));
		out.close();
		ActivityController<SubTitleActivity> controller = Robolectric.buildActivity(SubTitleActivity.class, intent).create().start();
		SectionedBaseAdapter adapter = (SectionedBaseAdapter) ((ListView) controller.get().findViewById(R.id.pinnedListView)).getAdapter();
		// Row 0 is the department header, so the cached employee sits at position 1.
		assertEquals("旧同事", ((EmployeeItem) adapter.getItem(1)).getEmployeeName());
		// Finishing the lifecycle brings the server's list, which replaces the cached copy.
		SubTitleActivity book = controller.postCreate(null).resume().visible().get();
		waitForText(book, "市场部");
		String shown = screenText(book.findViewById(R.id.pinnedListView));
		// The order check puts the first department before its employee, and that employee before
		// the second department; the account name shows too, and the cached employee is gone.
		assertTrue(shown, shown.indexOf("研发部") < shown.indexOf("张伟") && shown.indexOf("张伟") < shown.indexOf("市场部")
				&& shown.contains("zhangwei") && !shown.contains("旧同事"));
		assertEquals("企业通讯录", text(book, R.id.tv_title));
		// the pinned header shows the top section
		assertTrue(adapter.isSectionHeader(0) && !adapter.isSectionHeader(1));
		assertShows(adapter.getSectionView((ViewGroup) book.findViewById(R.id.pinnedListView)), "研发部");
	}

	@Test
	public void searchTypedBeforeTheFirstCopyArrivesFindsNothingYet() {
		Intent intent = addressBookIntent("zhangwei");
		// The cache is made once and then deleted, and the activity is only created and started,
		// so the search runs over an empty list and finds 0 names.
		waitForCache("AddressBook");
		app.deleteFile("AddressBook");
		SubTitleActivity book = Robolectric.buildActivity(SubTitleActivity.class, intent).create().start().get();
		book.findViewById(R.id.filter_edit).performClick();
		View content = shadowOf(app).getLatestPopupWindow().getContentView();
		type(content, R.id.filter_edit1, "李");
		assertEquals(0, ((ListView) content.findViewById(R.id.listview1)).getAdapter().getCount());
	}

	@Test
	public void searchPopupListsTheNamesContainingTheText() {
		SubTitleActivity book = openAddressBook("zhangwei");
		book.findViewById(R.id.filter_edit).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		type(content, R.id.filter_edit1, "李");
		// Idling the main looper delivers the filtered results before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) content.findViewById(R.id.listview1);
		assertEquals(1, list.getAdapter().getCount());
		// Clearing the text empties the list at once, without idling.
		type(content, R.id.filter_edit1, "");
		assertEquals(0, list.getAdapter().getCount());
		type(content, R.id.filter_edit1, "王");
		shadowOf(Looper.getMainLooper()).idle();
		clickText(list, "王芳");
		// A tapped result starts the colleague card with its fragment type and employee key.
		Intent card = shadowOf(book).getNextStartedActivity();
		assertEquals(ColleagueFragment.class.getName(), card.getStringExtra("key_fragment_type"));
		assertEquals("E003", card.getStringExtra("EmployeeKey"));
	}

	@Test
	public void colleagueCardShowsNameMobileAndMail() {
		SubTitleActivity card = openColleague(openAddressBook("zhangwei"), "李娜", "13800000002");
		assertEquals("同事信息", text(card, R.id.tv_title));
		assertEquals("李娜", text(card, R.id.tv_employeeName));
		assertEquals("lina@example.com", text(card, R.id.tv_employeeMail));
	}

	@Test
	public void callButtonCallsTheNumberWhenNetworkAndSimAreReady() {
		SubTitleActivity card = openColleague(openAddressBook("zhangwei"), "李娜", "13800000002");
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Three cases in turn: no SIM gives a toast, a ready SIM starts ACTION_CALL with a tel:
		// uri, and no active network gives a toast and starts nothing.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		click(card, R.id.iv_telephone);
		assertEquals("手机SIM卡没有就绪,请安装SIM卡", ShadowToast.getTextOfLatestToast());
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		click(card, R.id.iv_telephone);
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(card, R.id.iv_telephone);
		assertEquals("网络连接已断开，您不能打电话。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(card).getNextStartedActivity());
	}

	@Test
	public void smsScreenSendsTheTextToTheColleague() {
		SubTitleActivity card = openColleague(openAddressBook("zhangwei"), "李娜", "13800000002");
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		// the device's SMS service, which Robolectric lacks: subscription 1
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						Class<?> type = method.getReturnType();
						return type == int.class ? Integer.valueOf(1) : type == boolean.class ? Boolean.FALSE
								: type == IBinder.class ? new Binder() : null;
					}
				}));
		click(card, R.id.iv_message);
		SubTitleActivity sms = next(SubTitleActivity.class);
		assertEquals("发送短信", text(sms, R.id.tv_title));
		assertEquals("要拨打的电话号码：13800000002", text(sms, R.id.tv_number));
		type(sms, R.id.edit2, "明天开会");
		click(sms, R.id.Button);
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000002", sent.getDestinationAddress());
		assertEquals("明天开会", sent.getText());
		assertEquals("send success", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatButtonOpensTheChatWithTheColleague() {
		SubTitleActivity card = openColleague(openAddressBook("zhangwei"), "李娜", "13800000002");
		click(card, R.id.iv_chat);
		Intent intent = started(SubActivityChat.class);
		assertEquals("李娜", intent.getStringExtra("key_title"));
		assertEquals("users", intent.getStringExtra("key_type"));
		// The chat id is only checked to be non-empty; tochat_name carries the colleague's account
		// name.
		assertTrue(intent.getStringExtra("key_group_id").length() > 0);
		assertEquals("lina", intent.getStringExtra("tochat_name"));
	}

	@Test
	public void chatAndCallAreRefusedWhereTheCardCantServe() {
		SubTitleActivity book = openAddressBook("zhangwei");
		// Chatting from one's own card is refused with a toast.
		click(openColleague(book, "张伟", "13800000001"), R.id.iv_chat);
		assertEquals("不能和自己聊天。。", ShadowToast.getTextOfLatestToast());
		// 陈静 has no account, so no chat account, and no mobile number
		SubTitleActivity card = openColleague(book, "陈静", "陈静");
		click(card, R.id.iv_chat);
		assertEquals("聊天对象没有注册聊天账户，不能聊天。", ShadowToast.getTextOfLatestToast());
		click(card, R.id.iv_telephone);
		assertEquals("电话号码为空，您不能打电话。", ShadowToast.getTextOfLatestToast());
		// None of the refusals starts an activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		// a card tapped before its data arrives: no chat account and no number yet
		clickText(book.findViewById(R.id.pinnedListView), "李娜");
		Intent lina = started(SubTitleActivity.class);
		// Built without resume, so the card has no data yet when its buttons are tapped.
		card = Robolectric.buildActivity(SubTitleActivity.class, lina).create().start().get();
		card.findViewById(R.id.iv_chat).performClick();
		assertEquals("聊天对象没有注册聊天账户，不能聊天。", ShadowToast.getTextOfLatestToast());
		card.findViewById(R.id.iv_message).performClick();
		assertEquals("电话号码为空，您不能发短信。", ShadowToast.getTextOfLatestToast());
		// without a session the card still opens the chat
		Variable.getInstance().setLogout(true);
		card = launch(SubTitleActivity.class, lina);
		waitForText(card, "13800000002");
		click(card, R.id.iv_chat);
		started(SubActivityChat.class);
	}
}
