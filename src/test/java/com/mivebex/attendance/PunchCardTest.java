package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import attendance.server.AttendanceServer;

import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.client.ClockData;
import com.mivebex.attendance.db.SharedPreferenceData;
import com.mivebex.attendance.inter.OnTimeChangeListener;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.ShowTime;

/** P1-P3, B2, B3, B8 and the main screen's tabs. */
public class PunchCardTest extends AppTestCase {

	static final ScanResult MACHINE = ShadowScanResult.newInstance("Office-WiFi", "00-1a-2b-3c-4d-5e", "", -70, 2412);

	@Test
	public void dashboardStatusLineAndWifiRange() {
		final MainActivity main = login("lina");
		waitFor("today's punches", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(main, R.id.tv_moreclass_pm_signout).length() > 0;
			}
		});
		assertEquals("李娜", text(main, R.id.tv_user_name));
		assertEquals("示例科技有限公司", text(main, R.id.tv_company_name));
		// no picture on the server: the default for her gender, not the loader's placeholder
		assertNotEquals(R.drawable.ico_player, shadowOf(((ImageView) main.findViewById(R.id.iv_user_image)).getDrawable())
				.getCreatedFromResId());
		// double shift: both parts' times, the single layout hidden
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_double).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_single).getVisibility());

		// the status line, first match wins: location, network, range, sign window
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = net.getActiveNetworkInfo();
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(net).setActiveNetworkInfo(null);
		assertEquals(string(R.string.wifigps_no_open), statusAfterTick(main));
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertEquals(string(R.string.cannot_use_net), statusAfterTick(main));
		shadowOf(net).setActiveNetworkInfo(connected);
		assertEquals(string(R.string.not_in_company), statusAfterTick(main));
		assertFalse(main.findViewById(R.id.lay_signin).isClickable());

		// B2: the machine's BSSID in the scan, written another way, brings the user in range
		scan(MACHINE);
		waitForToast("您在公司范围内,可以打卡签到！");
		assertTrue(main.findViewById(R.id.lay_signin).isClickable());
		assertTrue(main.findViewById(R.id.lay_signout).isClickable());
		// B8: the clock follows the server's time, the line the hour's window (06:00-12:45 上午班,
		// 12:45-23:59:59 下午班, none before); the tick reads the device's clock, which a test can't pin
		String status = statusAfterTick(main);
		assertEquals(AppUtils.getDateTosimpleDateFormat_HH_mm(String.valueOf(ShowTime.now)), text(main, R.id.tv_time));
		assertTrue(status, status.matches("可进行[上下]午班打卡|" + string(R.string.not_in_sign_period)));

		// a scan that finds no network at all leaves the range too
		scan();
		waitForToast("您不在公司范围内！");
		assertFalse(main.findViewById(R.id.lay_signin).isClickable());
		scan(MACHINE);
		assertTrue(main.findViewById(R.id.lay_signin).isClickable());
		ShadowToast.reset();
		scan(ShadowScanResult.newInstance("Other", "00:1A:2B:3C:4D:5F", "", -40, 2412));
		waitForToast("您不在公司范围内！");
		assertFalse(main.findViewById(R.id.lay_signin).isClickable());
	}

	@Test
	public void shiftWithoutWindowBoundsAndTheFirstDayOfAYear() throws Exception {
		// a shift the server sends without its window bounds matches no time
		ClockData clock = new ClockData(new JSONObject("{\"vcompanyWorkClassTime\":[{\"workTimeKey\":\"T1\"}]}"));
		assertNull(clock.getClassTimeKey(System.currentTimeMillis()));
		// the first day of a year is a new day after the last one of the year before
		SharedPreferenceData.writeStringSp(app, R.string.key_sign_day, "2025-12-31");
		assertTrue(AppUtils.IsNewDay(app, "2026-01-01"));
		assertEquals("2026-01-01", SharedPreferenceData.getStringSp(app, R.string.key_sign_day, ""));
		assertFalse(AppUtils.IsNewDay(app, "2026-01-01"));
	}

	@Test
	public void theClockTicksOnceASecondHoweverOftenItIsStarted() {
		final AtomicInteger ticks = new AtomicInteger();
		OnTimeChangeListener listener = new OnTimeChangeListener() {
			@Override
			public void onTimeChangListener(String date, String time, String hhmm) {
				ticks.incrementAndGet();
			}
		};
		// each opening of the punch tab starts a clock, and a new server time starts it again
		ShowTime clock = new ShowTime(app, "", System.currentTimeMillis(), listener);
		new ShowTime(app, "", System.currentTimeMillis(), listener);
		clock.startTime(app, "", System.currentTimeMillis(), listener);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int before = ticks.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, ticks.get() - before);
	}

	@Test
	public void gpsFixWithinTheRadiusEnablesSigning() throws Exception {
		// BD-09 121.480237, 31.236305 is about 121.47373, 31.23030 in the phone's GCJ-02
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2310);
		fix.setLongitude(121.4740);
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainActivity main = login("lina");
		waitForToast("您在公司范围内,可以打卡签到！");
		assertTrue(main.findViewById(R.id.lay_signin).isClickable());
		// a machine cached without its radius is passed over when the tab opens again
		waitForCache("machinekey");
		Path cache = new File(app.getFilesDir(), "machinekey").toPath();
		String machines = new String(Files.readAllBytes(cache), "UTF-8");
		assertTrue(machines, machines.contains("\"machineDistance\":\"300\""));
		Files.write(cache, machines.replace("\"machineDistance\":\"300\"", "\"machineDistance\":\"\"").getBytes("UTF-8"));
		launch(MainActivity.class, null);
	}

	@Test
	public void signInOnceThenSignOut() {
		final MainActivity main = login("zhangwei");
		waitForText(main.findViewById(R.id.tv_user_name), "张伟");
		// taps count once the shift has loaded
		waitFor("the shift", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(main, R.id.tv_am_signinTime).length() > 0;
			}
		});
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_single).getVisibility());
		assertFalse(main.findViewById(R.id.lay_signin).isClickable());
		scan(MACHINE, ShadowScanResult.newInstance("a", "02:00:00:00:00:01", "", -50, 2412),
				ShadowScanResult.newInstance("b", "02:00:00:00:00:02", "", -90, 2412),
				ShadowScanResult.newInstance("c", "02:00:00:00:00:03", "", -30, 2412),
				ShadowScanResult.newInstance("d", "02:00:00:00:00:04", "", -60, 2412),
				ShadowScanResult.newInstance("e", "02:00:00:00:00:05", "", -80, 2412));
		waitFor("in range", clickable(main, R.id.lay_signin));

		click(main, R.id.lay_signin);
		waitForToastStarting("签到成功");
		waitForStored(main, R.id.tv_am_signinTime, 1);
		click(main, R.id.lay_signin);
		waitForToast(string(R.string.cannot_sign_repeat));
		click(main, R.id.lay_signout);
		waitForToastStarting("签退成功");
		waitForStored(main, R.id.tv_pm_signoutTime, 2);
		// B3: the five strongest networks went to the server after the punch
		waitFor("Wi-Fi list upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AttendanceServer.wifiScan("E001") != null;
			}
		});
		assertEquals("[02:00:00:00:00:03, 02:00:00:00:00:01, 02:00:00:00:00:04, 00-1a-2b-3c-4d-5e, 02:00:00:00:00:05]",
				AttendanceServer.wifiScan("E001"));
	}

	@Test
	public void switchingTabsKeepsEachTabsFragment() {
		MainActivity main = login("zhangwei");
		Fragment card = main.getSupportFragmentManager().findFragmentByTag("card");
		click(main, R.id.rb_found);
		Fragment found = main.getSupportFragmentManager().findFragmentByTag("found");
		assertTrue(found.isVisible());
		assertTrue(card.isHidden());
		click(main, R.id.rb_setting);
		assertTrue(found.isHidden());
		click(main, R.id.rb_found);
		click(main, R.id.rb_daka);
		assertSame(card, main.getSupportFragmentManager().findFragmentByTag("card"));
		assertSame(found, main.getSupportFragmentManager().findFragmentByTag("found"));
		assertTrue(card.isVisible());
	}

	/** Waits until the time shown is the one of a punch the server stored today ("1 2026-12-16 09:01:12"). */
	private static void waitForStored(final MainActivity main, final int id, final int state) {
		waitFor("punch " + state + " stored and shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String day = AppUtils.getDateToSimpleDateFormat_YYYY_MM_DD(String.valueOf(ShowTime.now));
				return AttendanceServer.punches("E001").contains(state + " " + day + " " + text(main, id) + ":");
			}
		});
	}

	/** Feeds the scan results and tells the app a scan finished. */
	private void scan(ScanResult... results) {
		setScanResults(results);
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The status line after the clock's next tick. */
	private static String statusAfterTick(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return text(main, R.id.tv_app_msg_show);
	}

	static Callable<Boolean> clickable(final MainActivity main, final int id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(id).isClickable();
			}
		};
	}

	static void waitForToastStarting(final String prefix) {
		waitFor("toast " + prefix, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(prefix);
			}
		});
	}
}
