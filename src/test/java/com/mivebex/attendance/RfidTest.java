/*
 * Covers the card flows: a login whose account has no company goes to the card screen, and the
 * login screen's RFID entry opens it to register. The scan helper drives the capture screen in a
 * fixed order: tap scan, take the capture screen, render the text as a QR code into a camera
 * preview frame, feed it through the shadow camera, wait for the capture screen to finish, then
 * pass its result to the card screen. Each test then checks the toast, the next screen and the
 * current user's employee key.
 */
package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.LoginActivity;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.RegisterActivity;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.fragment.CaptureFragment;

/** A6 binding an account by its card's QR code, A7 registering by card. */
public class RfidTest extends AppTestCase {

	@Test
	public void unboundAccountBindsByCardAndOpensMain() {
		// zhaolei's account has no company: login leads to the card binding
		submitLogin("zhaolei");
		SubActivity rfid = next(SubActivity.class);

		// a text that isn't "<company>-<card>" is ignored
		scan(rfid, "1001RF0006");
		settle(300);
		assertNull(shadowOf(app).getNextStartedActivity());

		// Company 1001 with card RF0006 binds the account and makes E006 the current employee.
		scan(rfid, "1001-RF0006");
		waitForToast(string(R.string.bind_sucess));
		next(MainActivity.class);
		assertEquals("E006", AttendanceApp.getCurrentUser().getEmployeeKey());
	}

	@Test
	public void registrationByCard() {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.iv_rfid);
		SubActivity rfid = next(SubActivity.class);
		// Card RF0005 of company 1001 opens registration titled RFID, and a successful register
		// leaves E005 as the current employee.
		scan(rfid, "1001-RF0005");
		final RegisterActivity reg = next(RegisterActivity.class);
		assertEquals("RFID注册", text(reg, R.id.tv_title));
		type(reg, R.id.ev_reg_account, "chenjing");
		type(reg, R.id.ev_reg_psw, "abcdef");
		// The confirmation abcde differs from abcdef, so psw_error1 must show before registration
		// is tried.
		type(reg, R.id.ev_reg_checkpsw, "abcde");
		click(reg, R.id.tv_register);
		waitForToast(string(R.string.psw_error1));
		type(reg, R.id.ev_reg_checkpsw, "abcdef");
		click(reg, R.id.tv_register);
		waitForToast(string(R.string.register_sucess));
		assertTrue(reg.isFinishing());
		assertEquals("E005", AttendanceApp.getCurrentUser().getEmployeeKey());
	}

	/**
	 * Taps 扫描 on the card screen, shows the camera a QR code of the text and hands the scan's
	 * result back to the card screen.
	 */
	private void scan(SubActivity rfid, String text) {
		click(rfid, R.id.tv_scan);
		final SubActivity capture = next(SubActivity.class);
		CaptureFragment fragment = (CaptureFragment) capture.getSupportFragmentManager().getFragments().get(0);
		try {
			// The fragment's private mCamera is read by reflection to reach the shadowed camera
			// and its preview size.
			Field field = CaptureFragment.class.getDeclaredField("mCamera");
			field.setAccessible(true);
			Camera camera = (Camera) field.get(fragment);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// The QR code is square on the preview's shorter side, so it fits in the frame.
			int side = Math.min(size.width, size.height);
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			// The buffer is sized as a YUV 4:2:0 frame, luminance plane plus half as much chroma;
			// a 640x480 preview gives 307200 luminance bytes and 460800 in all. Only the luminance
			// plane is written.
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					// Pixels outside the top-left side-by-side square stay white (255), and dark
					// QR modules are written as 0.
					boolean dark = x < side && y < side && qr.get(x, y);
					frame[y * size.width + x] = (byte) (dark ? 0 : 255);
				}
			}
			// The frame reaches the fragment's preview callback, which decodes it.
			shadowOf(camera).invokePreviewCallback(frame);
		} catch (Exception e) {
			// Reflection failures are wrapped unchecked so scan needs no throws clause.
			throw new IllegalStateException(e);
		}
		waitFor("the scan", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return capture.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		// The capture screen returns the decoded text under scanResult; the assertion checks it
		// matches what was encoded.
		assertEquals(text, result.getStringExtra("scanResult"));
		shadowOf(rfid).receiveResult(capture.getIntent(), Activity.RESULT_OK, result);
	}
}
