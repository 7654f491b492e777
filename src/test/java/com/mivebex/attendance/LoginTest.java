package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.Test;

import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.LoginActivity;
import com.mivebex.attendance.app.MainActivity;

/** A1: logging in with the account and password. */
public class LoginTest extends AppTestCase {

	@Test
	public void loginOpensMainWithThreeTabs() {
		MainActivity main = login("zhangwei");
		assertTrue(((RadioButton) main.findViewById(R.id.rb_daka)).isChecked());
		assertEquals("打卡", text(main, R.id.rb_daka));
		assertEquals("发现", text(main, R.id.rb_found));
		assertEquals("设置", text(main, R.id.rb_setting));
		assertEquals("zhangwei", AttendanceApp.getUser_2().getName());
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
}
