package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;

import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.LoginActivity;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.StartActivity;
import com.mivebex.attendance.utils.Variable;

/** A9 leaving the company and A10 logging out, from Settings; the next start goes to login. */
public class LogoutTest extends AppTestCase {

	@Test
	public void unbindLeavesTheCompany() {
		MainActivity main = login("wumin");
		confirm(main, R.id.tv_unbind, R.string.is_remove_company);
		next(LoginActivity.class);
		startGoesToLogin();
		// the server no longer binds the account: its login leads to the card binding
		submitLogin("wumin");
		next(com.mivebex.attendance.app.SubActivity.class);
	}

	@Test
	public void logoutReturnsToLogin() {
		MainActivity main = login("zhangwei");
		confirm(main, R.id.tv_logout, R.string.AreYouExit);
		next(LoginActivity.class);
		assertFalse(AttendanceApp.isSessionValid(app, true));
		startGoesToLogin();
	}

	/** Opens Settings, taps the row and confirms its dialog. */
	private void confirm(MainActivity main, int row, int title) {
		click(main, R.id.rb_setting);
		click(main, row);
		AlertDialog dialog = waitForDialog();
		assertEquals(string(title), org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void startGoesToLogin() {
		Variable.getInstance().setUserGuide();
		launch(StartActivity.class, null);
		next(LoginActivity.class);
	}
}
