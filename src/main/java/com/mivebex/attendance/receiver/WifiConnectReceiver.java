/*
 * Sends automatic sign-in and sign-out requests when connectivity changes, using keys read from
 * cached employee, clock-time and machine data. On each broadcast it first reloads those caches.
 * Then, if the network is up, it sends one request per non-empty stored clock time and starts the
 * WiFi service. Requests go through punchCard, which picks the single or double class path by the
 * employee's class time count. Boot, unlock, media and power broadcasts only start the WiFi
 * service.
 */
package com.mivebex.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.MachineItem;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.ClockParser;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.parser.MachineParser;
import com.mivebex.attendance.parser.SignParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.Variable;

import custom.android.net.NetworkUtil;
import custom.android.util.Config;

import java.util.List;

public class WifiConnectReceiver extends BroadcastReceiver {

	private EmployeeParser emparser;
	private ClockParser clockparser;
	private MachineParser machineParser;

	// 考勤机MAC地址
	private String machinekey;

	private String companyKey;
	private String employeeKey;
	private String classkey;

	/**
	 * Sent as the position of every sign request.
	 */
	private String pos = "0,0";

	private Context mContext;

	/**
	 * Only reads the code of each sign reply, and the result triggers no further action.
	 */
	private OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser mParser) {
			mParser.getCode();
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// initData runs first, so each broadcast sees the caches as currently stored. When the
		// employee cache has no data, companyKey and employeeKey keep their earlier values.
		initData();
		mContext = context;
		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			Config.e("CONNECTIVITY_CHANGE");
			if (machineParser != null) {
				List<MachineItem> machinelist = machineParser.getQueryMachineList();
				// machinekey is set only here, from the first cached machine, and is never cleared
				// in this class, so later broadcasts on the same instance keep that first choice.
				if (machinekey == null && machinelist.size() > 0) {
					machinekey = machinelist.get(0).getMachineMac();
				}
				if (context != null && NetworkUtil.isNetWorkAvailable(context)) {
					String first_signin_time = Variable.getInstance().getFirstSignInTime();
					String first_signout_time = Variable.getInstance().getFirstSignOutTime();
					String second_signin_time = Variable.getInstance().getSecondSignInTime();
					String second_signout_time = Variable.getInstance().getSecondSignOutTime();
					Config.e("连上WIFI");
					// Each non-empty stored time produces its own request, in the order first in,
					// first out, second in, second out.
					if (!TextUtils.isEmpty(first_signin_time))
						{
						Config.e(first_signin_time);
						punchCard(SignParser.SIGNIN, clockparser, first_signin_time);
						}
					if (!TextUtils.isEmpty(first_signout_time))
						{
						Config.e(first_signout_time);
						punchCard(SignParser.SIGNOUT, clockparser, first_signout_time);
						}
					if (!TextUtils.isEmpty(second_signin_time))
						{
						Config.e(second_signin_time);
						punchCard(SignParser.SIGNIN, clockparser, second_signin_time);
						}
					if (!TextUtils.isEmpty(second_signout_time))
						{
						Config.e(second_signout_time);
						punchCard(SignParser.SIGNOUT, clockparser, second_signout_time);
						}
					AttendanceApp.startWifiService();
				}
			}
		} else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") || intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
				|| intent.getAction().equals("android.intent.action.USER_PRESENT") || intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")
				|| intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED") || intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
			AttendanceApp.startWifiService();
		}

	}

	private void initData() {
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		emparser.parse(emparser.readCache());

		clockparser = new ClockParser();
		clockparser.setFileName("clocktime");
		clockparser.parse(clockparser.readCache());

		machineParser = new MachineParser();
		machineParser.setFileName("machinekey");
		machineParser.parse(machineParser.readCache());

		if (emparser.getEmployeeData() != null) {
			companyKey = emparser.getEmployeeData().getCompanyKey();
			employeeKey = emparser.getEmployeeData().getPk();
		}
	}

	private void punchCard(int state, ClockParser parser, String clocktime) {
		// Without cached clock data no request is sent.
		if (parser == null || parser.getClockData() == null)
			return;

		int classType = parser.getClockData().getEmployeeClassTimeNum();

		// A class time count of 1 or 2 picks the path, and any other count sends nothing.
		switch (classType) {
		case 1:
			punchCardSingle(state, parser, clocktime);
			break;
		case 2:
			punchCardDouble(state, parser, clocktime);
			break;
		default:
			break;
		}
	}

	private void punchCardSingle(int state, ClockParser parser, String clocktime) {
		String classkey = parser.getClockData().getWorkClassKey();
		// The single-class path always uses the first class time's work time key and pk.
		String classtimekey = parser.getClockData().getClassTimes().get(0).getWorkTimeKey();
		String pk = parser.getClockData().getClassTimes().get(0).getPk();

		// A request is built only when all six keys are non-empty; otherwise the punch is skipped
		// without notice. The 1 passed next is the class time count, and state goes out as its
		// string, "1" or "2".
		if (!TextUtils.isEmpty(companyKey) && !TextUtils.isEmpty(employeeKey) && !TextUtils.isEmpty(machinekey) && !TextUtils.isEmpty(classkey)
				&& !TextUtils.isEmpty(classtimekey) && !TextUtils.isEmpty(pk)) {

			SignParser signParser = new SignParser(state);
			Request<BaseParser> signRequest = RequestUrl.SignInOut(companyKey, employeeKey, machinekey, 1, classkey, classtimekey, pk, String.valueOf(state), pos,
					clocktime, signParser, onProtocolTaskListener);
			if (signRequest != null)
				HttpUtil.addRequest(signRequest);
		}

	}

	private void punchCardDouble(int state, ClockParser parser, String clocktime) {
		String classkey = parser.getClockData().getWorkClassKey();
		// The clock time passes through two AppUtils conversions, to a time-of-day string and then
		// a long. That value picks the class time key, the key gives the time type, and the time
		// type gives the pk.
		String todaytime = AppUtils.getStringDateTosimpleDateFormat_HH_mm_ss(clocktime);
		String classtimekey = parser.getClockData().getClassTimeKey(AppUtils.getSimpleDateFormat_HH_mm_ssTolong(todaytime));
		int timetype = parser.getClockData().getClassTimeType(classtimekey);
		String pk = parser.getClockData().getClassPk(timetype);

		if (!TextUtils.isEmpty(companyKey) && !TextUtils.isEmpty(employeeKey) && !TextUtils.isEmpty(machinekey) && !TextUtils.isEmpty(classkey)
				&& !TextUtils.isEmpty(classtimekey) && !TextUtils.isEmpty(pk)) {

			SignParser signParser = new SignParser(state);
			// Same checks and request as the single path, except that the class time count sent is
			// 2.
			Request<BaseParser> signRequest = RequestUrl.SignInOut(companyKey, employeeKey, machinekey, 2, classkey, classtimekey, pk, String.valueOf(state), pos,
					clocktime, signParser, onProtocolTaskListener);
			if (signRequest != null)
				HttpUtil.addRequest(signRequest);
		}

	}
}
