/*
 * Tests the settings tab and the sub-screens its rows open. The open helper logs in, waits for the
 * punch tab, opens settings and taps a row, then returns the sub-screen that starts. The tests
 * check that reminder offsets and the reminder switch survive a relaunch, that the push switch is
 * stored through the server and turns back on failure, the update check against the server's
 * version, personal data, the password change and the avatar upload. Tests that change server
 * state, the version and the password, put it back in finally blocks so other tests start from the
 * seed.
 */
package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ToggleButton;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import attendance.server.AttendanceServer;

import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.db.SharedPreferenceData;

/** S1-S3 and A11: the settings tab and the screens it opens. */
public class SettingsTest extends AppTestCase {

	private SubTitleActivity open(String account, int row) {
		MainActivity main = loginAndWaitForPunchTab(account);
		click(main, R.id.rb_setting);
		click(main, row);
		return next(SubTitleActivity.class);
	}

	@Test
	public void reminderOffsetsAndSwitchAreKept() {
		SubTitleActivity remind = open("zhangwei", R.id.tv_remind);
		assertEquals("签退提醒设置", text(remind, R.id.tv_title));
		assertEquals("签到提醒：提前10分钟", text(remind, R.id.tv_signin_remind));
		assertEquals("签退提醒：延后10分钟", text(remind, R.id.tv_signout_remind));
		assertTrue(((ToggleButton) remind.findViewById(R.id.btn_time_remind)).isChecked());
		// Item 2 of the sign-in list gives 15 minutes and item 0 of the sign-out list gives 5, as
		// the relaunch shows; the click turns the time reminder off.
		choose(remind, R.id.layout_signin_time, 2);
		choose(remind, R.id.layout_signout_time, 0);
		click(remind, R.id.btn_time_remind);

		// A fresh screen on the same intent shows the stored values, not just what the first
		// screen displayed.
		SubTitleActivity again = launch(SubTitleActivity.class, remind.getIntent());
		assertEquals("签到提醒：提前15分钟", text(again, R.id.tv_signin_remind));
		assertEquals("签退提醒：延后5分钟", text(again, R.id.tv_signout_remind));
		assertFalse(((ToggleButton) again.findViewById(R.id.btn_time_remind)).isChecked());
	}

	@Test
	public void pushSwitchIsStoredByTheServerAndFlipsBackOnFailure() {
		SubTitleActivity remind = open("zhangwei", R.id.tv_remind);
		final ToggleButton push = (ToggleButton) remind.findViewById(R.id.btn_push_remind);
		assertTrue(push.isChecked());
		push.performClick();
		waitFor("push off stored", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The default is true, so the wait ends only once a false has been stored.
				return !SharedPreferenceData.getBooleanSp(app, R.string.key_push_remind_status, true);
			}
		});
		// a session the server no longer knows: the switch goes back
		String pk = AttendanceApp.getCurrentUser().getPk();
		// U999 is a session the server does not know, so turning push back on fails and the switch
		// must return to off.
		AttendanceApp.getCurrentUser().setPk("U999");
		push.performClick();
		waitFor("the switch back off", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !push.isChecked();
			}
		});
		AttendanceApp.getCurrentUser().setPk(pk);
		// After the real session is restored, the half-second pause checks the switch does not
		// flip on again by itself.
		settle(500);
		assertFalse(push.isChecked());
		push.performClick();
		waitFor("push on stored", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Here the default is false, so only a stored true ends the wait.
				return SharedPreferenceData.getBooleanSp(app, R.string.key_push_remind_status, false);
			}
		});
		assertTrue(push.isChecked());
	}

	@Test
	public void updateCheckFromSettings() {
		MainActivity main = login("zhangwei");
		click(main, R.id.rb_setting);
		assertEquals("1.0.0", text(main, R.id.tv_version));
		click(main, R.id.layout_version);
		// The installed 1.0.0 equals the server's version, so the check reports that it is already
		// the latest.
		assertEquals("已经是最新版本！", message(waitForDialog()));
		AttendanceServer.setVersion("1.0.1", "http://attendance.example/download/new.apk", false);
		try {
			ShadowAlertDialog.reset();
			click(main, R.id.layout_version);
			AlertDialog dialog = waitForDialog();
			assertEquals("发现新版本：1.0.1", message(dialog));
			// Confirming the new-version dialog opens the server's download URL in an ACTION_VIEW
			// intent.
			click(dialog.getButton(DialogInterface.BUTTON_POSITIVE), 0);
			Intent browser = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("http://attendance.example/download/new.apk", browser.getDataString());
		} finally {
			AttendanceServer.setVersion("1.0.0", "http://attendance.example/download/attendance.apk", false);
		}
	}

	@Test
	public void personalDataPasswordAndAvatar() {
		final SubTitleActivity user = open("zhangwei", R.id.tv_basic_data);
		assertEquals("个人基本资料", text(user, R.id.tv_title));
		assertEquals("张伟", text(user, R.id.tv_user_name));
		assertEquals("0001", text(user, R.id.tv_user_num));
		assertEquals("男", text(user, R.id.tv_user_sex));
		assertEquals("研发部", text(user, R.id.tv_user_dep));
		assertEquals("13800000001", text(user, R.id.tv_user_phone));

		click(user, R.id.tv_user_changepsw);
		// An empty old password is rejected before the mismatch and length checks are reached.
		waitForToast("请输入旧密码");
		changePassword(user, "123456", "654321", "654320");
		waitForToast(string(R.string.psw_error1));
		changePassword(user, "123456", "6543", "6543");
		waitForToast(string(R.string.need_more_then6));
		try {
			changePassword(user, "123456", "654321", "654321");
			waitForToast("密码修改成功");
			// A successful change clears the old-password field.
			assertEquals("", text(user, R.id.ev_user_oldpsw));
		} finally {
			// set back for the other tests; the server took the new one: it is the old one now
			changePassword(user, "654321", PASSWORD, PASSWORD);
			waitFor("password restored", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The wait ends when the screen clears the new-password field after the
					// restoring change.
					return text(user, R.id.ev_user_newpsw).isEmpty();
				}
			});
		}

		click(user, R.id.iv_user_image);
		// The avatar dialog's camera entry starts an image capture; the test answers it with an
		// 80x80 bitmap under data.
		click(latestDialog().getWindow().getDecorView(), R.id.tv_camera);
		Intent camera = shadowOf(user).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		shadowOf(user).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast("发布成功");
	}

	private void changePassword(SubTitleActivity user, String old, String psw, String again) {
		type(user, R.id.ev_user_oldpsw, old);
		type(user, R.id.ev_user_newpsw, psw);
		type(user, R.id.ev_user_configpsw, again);
		click(user, R.id.tv_user_changepsw);
	}

	/** Picks a row of the offset dialog and confirms. */
	private static void choose(Activity activity, int row, int item) {
		click(activity, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE), 0);
	}
}
