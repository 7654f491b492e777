/*
 * Checks where the start screen's first-run guide leads. A fresh start opens a guide with three
 * pages. Tapping its last page without a session goes to login, and a later start then goes
 * straight to login. After a login, swiping past the last page opens main exactly once.
 */
package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import org.junit.Test;

import com.mivebex.attendance.app.LoginActivity;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.StartActivity;
import com.mivebex.attendance.app.UserGuideActivity;

/** The start and A12 the first-run guide. */
public class StartTest extends AppTestCase {

	@Test
	public void guideTappedOnItsLastPageGoesToLoginWithoutASession() {
		launch(StartActivity.class, null);
		UserGuideActivity guide = next(UserGuideActivity.class);
		assertEquals(3, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
		tapGuidesLastPage(guide);
		next(LoginActivity.class);
		// the guide is shown once: the next start goes to login
		launch(StartActivity.class, null);
		next(LoginActivity.class);
	}

	@Test
	public void guideSwipedPastItsLastPageGoesToMainWithASession() {
		login("lina");
		launch(StartActivity.class, null);
		UserGuideActivity guide = next(UserGuideActivity.class);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		settle(100);
		long t = SystemClock.uptimeMillis();
		// The touches make a leftward drag from x 600 to 300 and on, 50 to 70 ms after the down
		// event.
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 500, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 510, 0));
		// the finger moving on leaves the guide no more often
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 250, 512, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_MOVE, 200, 514, 0));
		next(MainActivity.class);
		// Main is the only screen started, despite the further move events.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
