/*
 * Drives the registration screen from the login screen's SMS and mail entries, and the
 * forgotten-password screen from its link, checking the field checks in order, the code countdown,
 * the company choice and the result handed back to login. Three static helpers are shared by the
 * tests. fill types the three fields and clears Robolectric's record of dialogs, so a dialog found
 * afterwards comes from the next click. code polls the in-process AttendanceServer for the code it
 * recorded for a target. backToLogin passes the registration screen's OK result into login and
 * checks the account field.
 */
package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import attendance.server.AttendanceServer;

import com.mivebex.attendance.app.LoginActivity;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.RegisterActivity;
import com.mivebex.attendance.app.SubTitleActivity;

/** A4, A5 registration by SMS and by mail, A8 the forgotten password. */
public class RegisterTest extends AppTestCase {

	@Test
	public void smsRegistrationChecksCountsDownAndBindsTheChosenCompany() {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.iv_sms);
		final RegisterActivity reg = next(RegisterActivity.class);
		assertEquals("手机注册", text(reg, R.id.tv_title));

		// every field check runs before a code is sent
		fill(reg, "1380000000", "", "");
		click(reg, R.id.tv_reg_code);
		waitForToast(string(R.string.phone_num_error));
		fill(reg, "13800000007", "", "");
		click(reg, R.id.tv_reg_code);
		waitForToast(string(R.string.psw_error));
		fill(reg, "13800000007", "abcdef", "abcdeg");
		click(reg, R.id.tv_reg_code);
		waitForToast(string(R.string.psw_error1));
		fill(reg, "13800000007", "abc", "abc");
		click(reg, R.id.tv_reg_code);
		waitForToast(string(R.string.need_more_then6));

		// Only with every field valid is a code requested; the button then shows a 60-second
		// countdown and stops taking clicks.
		fill(reg, "13800000007", "abcdef", "abcdef");
		click(reg, R.id.tv_reg_code);
		final TextView getCode = (TextView) reg.findViewById(R.id.tv_reg_code);
		assertEquals("60s", getCode.getText().toString());
		assertFalse(getCode.isClickable());

		// A wrong code must give code_error before the code the server recorded for this phone is
		// typed.
		type(reg, R.id.ev_reg_code, "12345");
		click(reg, R.id.tv_register);
		waitForToast(string(R.string.code_error));
		type(reg, R.id.ev_reg_code, code("13800000007"));
		click(reg, R.id.tv_register);
		// the phone is registered in both companies: pick the second
		AlertDialog dialog = waitForDialog();
		// Position 1 is the second company in the dialog's list; the positive button confirms that
		// choice.
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Registration finishes the screen asynchronously, so the test polls isFinishing rather
		// than asserting it at once.
		waitFor("registration", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reg.isFinishing();
			}
		});
		backToLogin(login, reg, "13800000007");
	}

	@Test
	public void aFailedCodeRequestStopsTheCountdown() {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.iv_sms);
		RegisterActivity reg = next(RegisterActivity.class);
		// zhangwei's phone is registered already: no code for it
		fill(reg, "13800000001", "abcdef", "abcdef");
		click(reg, R.id.tv_reg_code);
		// The dialog carries the server's refusal; afterwards the button shows its first label
		// again and is clickable, which shows the countdown was stopped.
		waitForDialog();
		assertEquals(string(R.string.get_check_code), text(reg, R.id.tv_reg_code));
		assertTrue(reg.findViewById(R.id.tv_reg_code).isClickable());
	}

	@Test
	public void mailRegistration() {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.iv_email);
		final RegisterActivity reg = next(RegisterActivity.class);
		assertEquals("邮件注册", text(reg, R.id.tv_title));
		// An address without '@' fails the mail check before any code is asked for.
		fill(reg, "zhoujie.example.com", "abcdef", "abcdef");
		click(reg, R.id.tv_reg_code);
		waitForToast(string(R.string.email_num_error));
		fill(reg, "zhoujie@example.com", "abcdef", "abcdef");
		click(reg, R.id.tv_reg_code);
		type(reg, R.id.ev_reg_code, code("zhoujie@example.com"));
		click(reg, R.id.tv_register);
		// Mail registration brings no company dialog here, so the screen finishes straight after
		// the code is accepted.
		waitFor("registration", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reg.isFinishing();
			}
		});
		waitForToast("注册成功");
		backToLogin(login, reg, "zhoujie@example.com");
	}

	@Test
	public void forgottenPasswordByMailAndBySms() {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.tv_forget_psw);
		SubTitleActivity forget = next(SubTitleActivity.class);
		assertEquals("忘记密码", text(forget, R.id.tv_title));
		// the mail row gives the field a text keyboard for addresses
		click(forget, R.id.lay_forget_email);
		// Choosing the mail row switches the shared ed_pw field to an email-address text keyboard.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((TextView) forget.findViewById(R.id.ed_pw)).getInputType());
		click(forget, R.id.tv_send);
		waitForToast("请输入邮箱帐号");
		type(forget, R.id.ed_pw, "lina");
		click(forget, R.id.tv_send);
		waitForToast(string(R.string.email_num_error));

		// The SMS row reuses the same field but gives it the phone hint and the phone checks:
		// empty, then a 10-digit number, then a valid one.
		click(forget, R.id.lay_forget_sms);
		assertEquals(string(R.string.input_regis_phone), ((TextView) forget.findViewById(R.id.ed_pw)).getHint());
		click(forget, R.id.tv_send);
		waitForToast("请输入手机号码");
		type(forget, R.id.ed_pw, "1380000000");
		click(forget, R.id.tv_send);
		waitForToast(string(R.string.phone_num_error));
		type(forget, R.id.ed_pw, "13800000105");
		click(forget, R.id.tv_send);
		waitForToast("重置密码成功，新密码已经发送到您的注册手机！");
		// A successful reset returns to login, where the new password is read back from what the
		// server recorded for that phone.
		next(LoginActivity.class);
		// zhengqiang (no other test's account) logs in with the new password
		submitLogin("zhengqiang", AttendanceServer.lastPassword("13800000105"));
		next(MainActivity.class);
	}

	/** The code the server "sent" to the target, once the request has reached it. */
	private static String code(final String target) {
		// The code request runs off the test thread, so this waits until the server has recorded a
		// code for the target and then returns that record.
		waitFor("the code for " + target, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AttendanceServer.lastCode(target) != null;
			}
		});
		return AttendanceServer.lastCode(target);
	}

	private static void fill(Activity reg, String target, String psw, String check) {
		type(reg, R.id.ev_reg_num, target);
		type(reg, R.id.ev_reg_psw, psw);
		type(reg, R.id.ev_reg_checkpsw, check);
		// Clearing the shadow dialogs here means a later waitForDialog cannot pick up a dialog
		// from an earlier attempt.
		ShadowAlertDialog.reset();
	}

	/** The registration screen's result reaches login, which fills in the new account. */
	private static void backToLogin(LoginActivity login, RegisterActivity reg, String account) {
		// The result is handed to login by hand with receiveResult, with the registration screen's
		// own intent as the request.
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		shadowOf(login).receiveResult(reg.getIntent(), Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals(account, text(login, R.id.ed_account));
	}
}
