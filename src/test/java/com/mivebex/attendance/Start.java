package com.mivebex.attendance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.LoginActivity;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.StartActivity;
import com.mivebex.attendance.app.UserGuideActivity;

/**
 * The start command (README): the server replacement, then the app's launcher under Robolectric
 * (the host), with the manifest's permissions granted as an install would. It prints the texts of
 * the screen the start reaches and saves it as target/start.png. With -Dstart.account (and
 * -Dstart.password, else the seed's) it goes on through the guide and the login to main.
 */
@Config(application = AttendanceApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		launch(StartActivity.class, null);
		Activity screen = next(UserGuideActivity.class);
		String account = System.getProperty("start.account");
		if (account != null) {
			tapGuidesLastPage(screen);
			next(LoginActivity.class);
			submitLogin(account, System.getProperty("start.password", PASSWORD));
			screen = next(MainActivity.class);
			settle(2000);
			// the screen's one-second clock ticks on the main looper's time
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
			settle(500);
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName());
		System.out.println(screenText(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
