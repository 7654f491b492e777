/*
 * Drives the login screen under Robolectric: a normal login, an empty or wrong password, an
 * account that needs an admin password and an account bound to several companies. Each case checks
 * the toasts, dialogs and next activity that result.
 */
package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.LoginActivity;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.fragment.RfidFragment;
import com.mivebex.attendance.request.HttpUtil;

/** A1-A3: logging in, with the admin password, and with the choice of company. */
public class LoginTest extends AppTestCase {

	@Test
	public void loginOpensMainWithThreeTabs() {
		MainActivity main = login("zhangwei");
		// After login, the punch tab is the one selected.
		assertTrue(((RadioButton) main.findViewById(R.id.rb_daka)).isChecked());
		assertEquals("打卡", text(main, R.id.rb_daka));
		assertEquals("发现", text(main, R.id.rb_found));
		assertEquals("设置", text(main, R.id.rb_setting));
	}

	@Test
	public void requestsAreAnsweredAfterAllWereCancelled() {
		loginAndWaitForPunchTab("zhangwei");
		// The pending requests are cancelled and the cached "clocktime" file is deleted, so the
		// second login must fetch again. The test passes only if requests still get answers after
		// cancelAllRequest.
		HttpUtil.cancelAllRequest();
		app.deleteFile("clocktime");
		loginAndWaitForPunchTab("zhangwei");
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.tv_login);
		waitForToast("请输入帐号或密码");
		type(login, R.id.ed_account, "zhangwei");
		type(login, R.id.ed_pw, "wrong-password");
		click(login, R.id.tv_login);
		waitForToast("用户名或密码错误");
	}

	@Test
	public void adminPasswordLogin() {
		submitLogin("wangfang");
		AlertDialog dialog = waitForDialog();
		// Confirming with the password field empty gives a toast, and the dialog stays open for a
		// second try.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("请输入管理员密码");
		type(dialog.findViewById(R.id.ev_admin_psw), R.id.ev_admin_psw, "admin888");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(MainActivity.class);
		assertEquals("E003", AttendanceApp.getCurrentUser().getEmployeeKey());
	}

	@Test
	public void companyChoiceBindsOrOpensRfidBinding() {
		LoginActivity login = submitLogin("liuyang");
		AlertDialog dialog = waitForDialog();
		// the rows: both companies, then RFID binding
		assertEquals(3, dialog.getListView().getCount());
		assertEquals("RFID绑定", dialog.getListView().getItemAtPosition(2));
		// Row 2 is the RFID entry, and choosing it opens RFID binding instead of binding a
		// company.
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SubActivity rfid = next(SubActivity.class);
		assertTrue(rfid.getSupportFragmentManager().getFragments().get(0) instanceof RfidFragment);

		// shown again, the dialog opens on its first row, which a confirm without a tap binds
		ShadowAlertDialog.reset();
		click(login, R.id.tv_login);
		dialog = waitForDialog();
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(MainActivity.class);
		assertEquals("C001", AttendanceApp.getCurrentUser().getCompanyKey());
	}
}
