/*
 * Runs a background service that, once a minute, reloads the cached clock schedule, turns each
 * class time into today's reminder times, and shows a sign-in or sign-out notification when one
 * falls due. On each tick startAlarm fills the shift time fields from the ClockParser data and the
 * offsets from initRemindTime, and the remind methods then read those fields. A reminder is
 * skipped when Variable shows the user already signed in or out today. A per-shift marker in
 * Variable records the last reminder, so one that already fired today is not repeated. Reminders
 * run only while the stored remind setting is on, and it defaults to true.
 */
package com.mivebex.attendance.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.db.SharedPreferenceData;
import com.mivebex.attendance.parser.ClockParser;
import com.mivebex.attendance.receiver.WifiScanReceiver;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.DateUtils;
import com.mivebex.attendance.utils.ShowTime;
import com.mivebex.attendance.utils.Variable;

import custom.android.util.Config;

import java.text.ParseException;
import java.util.Date;

public class WifiService extends Service {

	private WifiScanReceiver wifiReciever;
	private Handler handler;
	private Runnable runnable;
	private Handler handler1;
	private Runnable runnable1;
	private int INTERVAL = 5 * 60 * 1000;// 5分鍾
	/**
	 * The reminder check period is 1 × 60 × 1000 = 60000 ms, so each five-minute sign-in window is
	 * seen on several ticks.
	 */
	private int REMIND_INTERVAL = 1 * 60 * 1000;// 1分鍾
	private long time = 0;
	private ClockParser clockparser;
	/**
	 * These are offsets in milliseconds set by initRemindTime. Sign-in reminders move earlier by
	 * SignInTimeBefore and sign-out reminders move later by SignOutTimeAfter.
	 */
	private long SignInTimeBefore;
	private long SignOutTimeAfter;
	/**
	 * These are today's reminder times in epoch milliseconds, recomputed by startAlarm on every
	 * tick. The second pair is set only when the schedule has two class times.
	 */
	private long FirstSignInTime;
	private long FirstSignOutTime;
	private long SecondSignInTime;
	private long SecondSignOutTime;

	public WifiService() {
	}

	@Override
	public void onCreate() {
		// The check loop starts as soon as the service is created and runs on a Handler bound to
		// the thread that calls onCreate.
		startTimeRemindHandler();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable stops the loop, which would otherwise keep reposting
		// itself after the service is destroyed.
		handler1.removeCallbacks(runnable1);
	}

	@SuppressWarnings("unused")
	private void startWifiScanHandler() {
		wifiReciever = new WifiScanReceiver();
		IntentFilter intent = new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		AttendanceApp.getContext().registerReceiver(wifiReciever, intent);
		long currentTimeMillis = System.currentTimeMillis();
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				if (now - time > INTERVAL) {
					Config.e(WifiService.class);
					time = now;
					wifiReciever.startScan();
				}
				handler.postDelayed(runnable, INTERVAL);
			}
		};
		handler.post(runnable);
	}

	private void startTimeRemindHandler() {
		handler1 = new Handler();
		runnable1 = new Runnable() {
			@Override
			public void run() {
				// The setting is read on every tick, so a change takes effect within a minute.
				boolean remind = SharedPreferenceData
						.getBooleanSp(getApplicationContext(),
								R.string.key_time_remind_status, true);
				// The schedule is reread from the "clocktime" cache on every tick, so updated
				// schedule data is used at the next check. When parsing yields no clock data, the
				// tick only reschedules itself.
				clockparser = new ClockParser();
				clockparser.setFileName("clocktime");
				clockparser.parse(clockparser.readCache());
				if (clockparser.getClockData() != null) {
					// startAlarm must run first, because the remind methods compare against the
					// time fields it sets.
					startAlarm();
					FirstSignInRemind(remind);
					FirstSignOutRemind(remind);
					if (clockparser.getClockData().getEmployeeClassTimeNum() > 1) {
						SecondSignInRemind(remind);
						SecondSignOutRemind(remind);
					}
				}
				// Reposting at the end keeps a single pending check, scheduled one minute after
				// each run finishes.
				handler1.postDelayed(runnable1, REMIND_INTERVAL);
			}
		};
		handler1.post(runnable1);
	}

	private void startAlarm() {
		initRemindTime();
		long time = 0;
		// When ShowTime.now is nonzero it replaces the device clock for choosing today's date.
		if (ShowTime.now != 0) {
			time = ShowTime.now;
		} else {
			time = System.currentTimeMillis();
		}
		String today = AppUtils
				.getDateToSimpleDateFormat_YYYY_MM_DD(Long.toString(time));
		if (clockparser.getClockData() != null) {
			// A class-time count other than 1 or 2 leaves every time field at its value from the
			// previous tick, or zero if it was never set.
			switch (clockparser.getClockData().getEmployeeClassTimeNum()) {
			case 1:
				// Today's date string is joined by a space to the class time's time of day, then
				// parsed back to milliseconds by getStringToDate.
				String starttime = today
						+ " "
						+ AppUtils
								.getDateTosimpleDateFormat_HH_mm_ss(clockparser
										.getClockData().getClassTimes().get(0)
										.getBeginTime());
				String endtime = today
						+ " "
						+ AppUtils
								.getDateTosimpleDateFormat_HH_mm_ss(clockparser
										.getClockData().getClassTimes().get(0)
										.getEndTime());
				FirstSignInTime = AppUtils.getStringToDate(starttime);
				FirstSignOutTime = AppUtils.getStringToDate(endtime);
				Config.e(today
						+ "///"
						+ AppUtils.getDateToSDF_DATA(String
								.valueOf(FirstSignInTime)));
				Config.e(today
						+ "///"
						+ AppUtils.getDateToSDF_DATA(String
								.valueOf(FirstSignOutTime)));
				// The unadjusted times above are only logged and are replaced here by the reminder
				// times. For example, a 09:00:00 begin time with a 10-minute offset becomes
				// 08:50:00, and an 18:00:00 end time becomes 18:10:00.
				FirstSignInTime = AppUtils.getStringToDate(starttime)
						- this.SignInTimeBefore;
				FirstSignOutTime = AppUtils.getStringToDate(endtime)
						+ this.SignOutTimeAfter;
				Config.e(today
						+ "///"
						+ AppUtils.getDateToSDF_DATA(String
								.valueOf(FirstSignInTime)));
				Config.e(today
						+ "///"
						+ AppUtils.getDateToSDF_DATA(String
								.valueOf(FirstSignOutTime)));
				break;
			case 2:
				String starttime1 = today
						+ " "
						+ AppUtils
								.getDateTosimpleDateFormat_HH_mm_ss(clockparser
										.getClockData().getClassTimes().get(0)
										.getBeginTime());
				String endtime1 = today
						+ " "
						+ AppUtils
								.getDateTosimpleDateFormat_HH_mm_ss(clockparser
										.getClockData().getClassTimes().get(0)
										.getEndTime());
				String starttime2 = today
						+ " "
						+ AppUtils
								.getDateTosimpleDateFormat_HH_mm_ss(clockparser
										.getClockData().getClassTimes().get(1)
										.getBeginTime());
				String endtime2 = today
						+ " "
						+ AppUtils
								.getDateTosimpleDateFormat_HH_mm_ss(clockparser
										.getClockData().getClassTimes().get(1)
										.getEndTime());
				FirstSignInTime = AppUtils.getStringToDate(starttime1);
				FirstSignOutTime = AppUtils.getStringToDate(endtime1);
				SecondSignInTime = AppUtils.getStringToDate(starttime2);
				SecondSignOutTime = AppUtils.getStringToDate(endtime2);
				Config.e(today
						+ "///"
						+ AppUtils.getDateToSDF_DATA(String
								.valueOf(FirstSignInTime)));
				Config.e(today
						+ "///"
						+ AppUtils.getDateToSDF_DATA(String
								.valueOf(FirstSignOutTime)));
				Config.e(today
						+ "///"
						+ AppUtils.getDateToSDF_DATA(String
								.valueOf(SecondSignInTime)));
				Config.e(today
						+ "///"
						+ AppUtils.getDateToSDF_DATA(String
								.valueOf(SecondSignOutTime)));
				FirstSignInTime = AppUtils.getStringToDate(starttime1)
						- this.SignInTimeBefore;
				FirstSignOutTime = AppUtils.getStringToDate(endtime1)
						+ this.SignOutTimeAfter;
				SecondSignInTime = AppUtils.getStringToDate(starttime2)
						- this.SignInTimeBefore;
				SecondSignOutTime = AppUtils.getStringToDate(endtime2)
						+ this.SignOutTimeAfter;
				Config.e(today
						+ "///"
						+ AppUtils.getDateToSDF_DATA(String
								.valueOf(FirstSignInTime)));
				Config.e(today
						+ "///"
						+ AppUtils.getDateToSDF_DATA(String
								.valueOf(FirstSignOutTime)));
				Config.e(today
						+ "///"
						+ AppUtils.getDateToSDF_DATA(String
								.valueOf(SecondSignInTime)));
				Config.e(today
						+ "///"
						+ AppUtils.getDateToSDF_DATA(String
								.valueOf(SecondSignOutTime)));
				break;
			}
		}
	}

	/**
	 * Maps each stored option to an offset: 0 gives 5 minutes (300000 ms), 1 gives 10 minutes
	 * (600000 ms, also the default), and 2 gives 15 minutes (900000 ms). Any other value leaves
	 * the field at its previous value, which starts at zero.
	 */
	private void initRemindTime() {
		int signin = SharedPreferenceData.getIntSp(getApplicationContext(),
				R.string.key_remind_signin_time, 1);
		int signout = SharedPreferenceData.getIntSp(getApplicationContext(),
				R.string.key_remind_signout_time, 1);
		switch (signin) {
		case 0:
			SignInTimeBefore = 5 * 60 * 1000;
			break;
		case 1:
			SignInTimeBefore = 10 * 60 * 1000;
			break;
		case 2:
			SignInTimeBefore = 15 * 60 * 1000;
			break;
		}
		switch (signout) {
		case 0:
			SignOutTimeAfter = 5 * 60 * 1000;
			break;
		case 1:
			SignOutTimeAfter = 10 * 60 * 1000;
			break;
		case 2:
			SignOutTimeAfter = 15 * 60 * 1000;
			break;
		}
	}

	private void FirstSignInRemind(Boolean remind) {
		Boolean hasSignin = false;
		long time;
		String signin_time = Variable.getInstance().getFirstSignInTime();
		// A reminder is still needed when no sign-in is recorded or the recorded one is not from
		// today. If IsToday throws, hasSignin stays false, so a reminder can still fire.
		if (TextUtils.isEmpty(signin_time)) {
			hasSignin = false;
		} else {
			try {
				if (AppUtils.IsToday(signin_time)) {
					hasSignin = true;
				} else {
					hasSignin = false;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		Config.e("hasSignin=  " + hasSignin);
		if (!hasSignin && remind) {
			if (ShowTime.now > 0) {
				time = ShowTime.now;
			} else {
				time = System.currentTimeMillis();
			}
			long interval = DateUtils.dateMinus(new Date(time),
					new Date(FirstSignInTime));
			// The reminder is due only while dateMinus of now and the sign-in reminder time is
			// between 0 and just under 300000 ms. The one-minute tick sees that window about five
			// times.
			Boolean in = interval >= 0 && interval < (5 * 60 * 1000);
			Config.e("time=" + AppUtils.getDateToSDF_DATA(String.valueOf(time)));
			Config.e("SignInTime="
					+ AppUtils.getDateToSDF_DATA(String
							.valueOf(FirstSignInTime)));
			try {
				// FirstSignInTime > 0 rules out a time that startAlarm never set. Once the marker
				// holds today's reminder time, IsToday on it is true and later ticks skip until
				// the day changes.
				if (FirstSignInTime > 0
						&& in
						&& !AppUtils.IsToday(AppUtils.getDateToSDF_DATA(String
								.valueOf(Variable.getInstance()
										.getNextRemindInTime())))) {
					Config.e("===========has remind in!==============");
					AppUtils.showRemindNotification(true);
					Variable.getInstance().setNextRemindInTime(
							FirstSignInTime);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	private void FirstSignOutRemind(Boolean remind) {
		Boolean hasSignout = false;
		long time;
		String signout_time = Variable.getInstance().getFirstSignOutTime();
		if (TextUtils.isEmpty(signout_time)) {
			hasSignout = false;
		} else {
			try {
				if (AppUtils.IsToday(signout_time)) {
					hasSignout = true;
				} else {
					hasSignout = false;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		Config.e("hasSignout=  " + hasSignout);
		Config.e("remind=   " + remind);
		if (!hasSignout && remind) {
			if (ShowTime.now > 0) {
				time = ShowTime.now;
			} else {
				time = System.currentTimeMillis();
			}
			// Sign-out has no five-minute window and is gated only by dateCompare of now against
			// the adjusted sign-out time returning false. The daily marker is therefore what keeps
			// it from firing every minute.
			Boolean next = DateUtils.dateCompare(
					new Date(time),
					new Date(FirstSignOutTime));
			Config.e("next=   " + next);
			Config.e("time=" + AppUtils.getDateToSDF_DATA(String.valueOf(time)));
			Config.e("SignOutTime="
					+ AppUtils.getDateToSDF_DATA(String
							.valueOf(FirstSignOutTime)));
			Config.e("nextSignOutTime="
					+ AppUtils.getDateToSDF_DATA(String
							.valueOf(Variable.getInstance()
									.getNextRemindOutTime())));
			try {
				// After firing, the marker holds today's sign-out reminder time, which suppresses
				// further first-shift sign-out reminders until the next day.
				if (FirstSignOutTime > 0
						&& !next
						&& !AppUtils.IsToday(AppUtils.getDateToSDF_DATA(String
								.valueOf(Variable.getInstance()
										.getNextRemindOutTime())))) {
					Config.e("===========has remind out!============");
					AppUtils.showRemindNotification(false);
					Variable.getInstance().setNextRemindOutTime(
							FirstSignOutTime);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The sign-in reminder for the second class time. Its own marker (nextRemindInTime1)
	 * lets each shift be reminded separately.
	 */
	private void SecondSignInRemind(Boolean remind) {
		Boolean hasSignin = false;
		long time;
		// The flow matches FirstSignInRemind, but it reads the second shift's recorded sign-in and
		// compares against SecondSignInTime.
		String signin_time = Variable.getInstance().getSecondSignInTime();
		if (TextUtils.isEmpty(signin_time)) {
			hasSignin = false;
		} else {
			try {
				if (AppUtils.IsToday(signin_time)) {
					hasSignin = true;
				} else {
					hasSignin = false;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		Config.e("hasSignin=  " + hasSignin);
		if (!hasSignin && remind) {
			if (ShowTime.now > 0) {
				time = ShowTime.now;
			} else {
				time = System.currentTimeMillis();
			}
			long interval = DateUtils.dateMinus(new Date(time),
					new Date(SecondSignInTime));
			Boolean in = interval >= 0 && interval < (5 * 60 * 1000);
			Config.e("time=" + AppUtils.getDateToSDF_DATA(String.valueOf(time)));
			Config.e("SignInTime="
					+ AppUtils.getDateToSDF_DATA(String
							.valueOf(SecondSignInTime)));
			try {
				// SecondSignInTime stays zero until a two-class schedule has been seen, and this
				// check blocks the reminder while it is zero.
				if (SecondSignInTime > 0
						&& in
						&& !AppUtils.IsToday(AppUtils.getDateToSDF_DATA(String
								.valueOf(Variable.getInstance()
										.getNextRemindInTime1())))) {
					Config.e("===========has remind in!==============");
					AppUtils.showRemindNotification(true);
					Variable.getInstance().setNextRemindInTime1(
							SecondSignInTime);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The sign-out reminder for the second class time, using the nextRemindOutTime1
	 * marker.
	 */
	private void SecondSignOutRemind(Boolean remind) {
		Boolean hasSignout = false;
		long time;
		// The flow matches FirstSignOutRemind, but it reads the second shift's recorded sign-out
		// and compares against SecondSignOutTime.
		String signout_time = Variable.getInstance().getSecondSignOutTime();
		if (TextUtils.isEmpty(signout_time)) {
			hasSignout = false;
		} else {
			try {
				if (AppUtils.IsToday(signout_time)) {
					hasSignout = true;
				} else {
					hasSignout = false;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		Config.e("hasSignout=  " + hasSignout);
		Config.e("remind=   " + remind);
		if (!hasSignout && remind) {
			if (ShowTime.now > 0) {
				time = ShowTime.now;
			} else {
				time = System.currentTimeMillis();
			}
			Boolean next = DateUtils.dateCompare(
					new Date(time),
					new Date(SecondSignOutTime));
			Config.e("next=   " + next);
			Config.e("time=" + AppUtils.getDateToSDF_DATA(String.valueOf(time)));
			Config.e("SignOutTime="
					+ AppUtils.getDateToSDF_DATA(String
							.valueOf(SecondSignOutTime)));
			Config.e("nextSignOutTime="
					+ AppUtils.getDateToSDF_DATA(String
							.valueOf(Variable.getInstance()
									.getNextRemindOutTime1())));
			try {
				// The reminder fires when dateCompare returns false and the second-shift out
				// marker is not today. Setting the marker afterwards stops it repeating on later
				// ticks that day.
				if (SecondSignOutTime > 0
						&& !next
						&& !AppUtils.IsToday(AppUtils.getDateToSDF_DATA(String
								.valueOf(Variable.getInstance()
										.getNextRemindOutTime1())))) {
					Config.e("===========has remind out!============");
					AppUtils.showRemindNotification(false);
					Variable.getInstance().setNextRemindOutTime1(
							SecondSignOutTime);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
