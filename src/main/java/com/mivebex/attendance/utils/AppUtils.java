/*
 * Static helpers for the attendance app's screens and background work. Account, registration and
 * code checks show a Toast for the first broken rule and return false, while isNumeric, isMobileNO
 * and isEmail only return a boolean. Date helpers convert between epoch-millisecond strings,
 * formatted text and Calendar values through shared SimpleDateFormat fields. Methods that take a
 * full date-time string go through getStringToDate first. Day helpers compare a date string with
 * the clock, the last stored sign day or ShowTime.now. The rest drive one static progress dialog,
 * status-bar notifications, alert dialogs, and network, permission and update checks.
 */
package com.mivebex.attendance.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.db.SharedPreferenceData;
import com.mivebex.attendance.task.UpdateTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import custom.android.net.NetworkUtil;
import custom.android.util.Config;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class AppUtils {
	/**
	 * Shared by show_wait_msg and dismiss; show_wait_msg closes the previous dialog first, so at
	 * most one dialog made here is open at a time.
	 */
	private static ProgressDialog dialog;
	/**
	 * Always six decimals, e.g. 3.14159265 becomes "3.141593", since DecimalFormat rounds
	 * half-even by default.
	 */
	private static final DecimalFormat df = new DecimalFormat("0.000000");
	/**
	 * These shared formats use the device's default time zone, so one millisecond value can print
	 * differently on devices set to other zones.
	 */
	public static SimpleDateFormat SDF_DATA = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public static SimpleDateFormat simpleDateFormat_YYYY_MM = new SimpleDateFormat(
			"yyyy-MM", Locale.CHINA);
	public static SimpleDateFormat simpleDateFormat_HH_mm = new SimpleDateFormat(
			"HH:mm", Locale.CHINA);
	public static SimpleDateFormat simpleDateFormat_HH_mm_ss = new SimpleDateFormat(
			"HH:mm:ss", Locale.CHINA);
	public static SimpleDateFormat simpleDateFormat_YYYY_MM_DD = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);
	public static SimpleDateFormat simpleDateFormat_MM_DD = new SimpleDateFormat(
			"MM-dd", Locale.CHINA);
	public static SimpleDateFormat simpleDateFormat_MM_dd_HH_mm = new SimpleDateFormat(
			"MM-dd HH:mm", Locale.CHINA);

	/**
	 * Avatar options: cached in memory and on disk, scaled exactly, EXIF orientation applied, and
	 * the ico_player drawable shown for an empty URI or a failed load; resetting the view first
	 * keeps a reused view from briefly showing the previous avatar.
	 */
	public static DisplayImageOptions avatorOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.resetViewBeforeLoading(true)
			.considerExifParams(true)
			.showImageForEmptyUri(R.drawable.ico_player)
			.showImageOnFail(R.drawable.ico_player).build();

	/**
	 * Accepts exactly 11 ASCII digits with no prefix check; the length test matters because
	 * isNumeric also accepts the empty string.
	 */
	public static boolean isMobileNO(String mobiles) {
		return isNumeric(mobiles) && mobiles.length() == 11;
	}

	/**
	 * 验证邮箱是否有效
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		boolean flag = false;
		if (TextUtils.isEmpty(email)) {
			return flag;
		}
		// Needs word characters before @, optionally joined by -, + or ., then word groups joined
		// by - or ., and at least one dot followed by a word part; matches() requires the whole
		// string to fit.
		String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(check);
		Matcher m = p.matcher(email);
		flag = m.matches();
		return flag;
	}

	/**
	 * [0-9]* also matches the empty string, so isNumeric("") is true; callers pair it with a
	 * length check.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 验证用户名是否有效
	 * 
	 * @param account
	 * @return
	 */
	public static boolean isAccountValid(Context context, String account) {
		// Checks run in order and only the first failure is shown: empty, length outside 6 to 12,
		// multi-byte characters, a leading digit, then any character outside letters, digits and
		// underscore.
		boolean flag = false;
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(context, R.string.account_error, Toast.LENGTH_SHORT)
					.show();
		} else if (account.length() < 6 || account.length() > 12) {
			Toast.makeText(context, R.string.account_error_length,
					Toast.LENGTH_SHORT).show();
		} else {
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			Pattern p1 = Pattern.compile(regEx);
			// A character that takes more than one byte in the default charset, such as a Chinese
			// character under UTF-8, makes the byte count exceed the length.
			if (p1.matcher(account).matches()
					|| account.getBytes().length != account.length()) {
				Toast.makeText(context, R.string.account_error_special,
						Toast.LENGTH_SHORT).show();
			} else if (isNumeric(account.charAt(0) + "")) {
				Toast.makeText(context, R.string.account_error_num,
						Toast.LENGTH_SHORT).show();
			} else {
				// \w covers letters, digits and underscore, so "abc_12" passes and "abc-12" fails
				// here.
				regEx = "^\\w+$";
				Pattern p2 = Pattern.compile(regEx);
				if (!p2.matcher(account).matches()) {
					Toast.makeText(context, R.string.account_error_right,
							Toast.LENGTH_SHORT).show();
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * type 0 checks num as a phone number and type 1 as an email, while any other type skips the
	 * num check; a null context returns false without checking anything.
	 */
	public static boolean isRegisterValid(int type, final Context context,
			String num, String account, String psw, String checkpsw) {
		boolean flag = false;
		if (context != null) {

			if (type == 0) {
				if (!isMobileNO(num)) {
					Toast.makeText(context, R.string.phone_num_error,
							Toast.LENGTH_SHORT).show();
					return flag;
				}
			} else if (type == 1) {
				if (!isEmail(num)) {
					Toast.makeText(context, R.string.email_num_error,
							Toast.LENGTH_SHORT).show();
					return flag;
				}
			}
			// Password rules in order: both present, equal, then at least 6 characters; only the
			// first broken rule is shown.
			if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(checkpsw)) {
				Toast.makeText(context, R.string.psw_error, Toast.LENGTH_SHORT)
						.show();
			} else if (!psw.equals(checkpsw)) {
				Toast.makeText(context, R.string.psw_error1, Toast.LENGTH_SHORT)
						.show();
			} else if (psw.length() < 6 || checkpsw.length() < 6) {
				Toast.makeText(context, R.string.need_more_then6,
						Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}

		}
		return flag;
	}

	public static boolean isCodeValid(Context context, int type, String code) {
		// type 2 passes without looking at code; for other types "012345" passes, while "12345" or
		// "12a456" shows code_error.
		boolean flag = false;
		// 验证码须为6位数字
		if (type == 2 || (isNumeric(code) && code.length() == 6)) {
			flag = true;
		} else {
			Toast.makeText(context, R.string.code_error, Toast.LENGTH_SHORT)
					.show();
		}
		return flag;

	}

	/**
	 * 从assets 文件夹中获取文件并读取数据
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String getFromAsset(Context context, String fileName) {
		// Stays empty when the asset cannot be opened or read, because the IOException is only
		// printed.
		String result = "";
		try {
			InputStream in = context.getResources().getAssets().open(fileName);
			try {
				// 获取文件的字节数
				int length = in.available();
				// 创建byte数组
				byte[] buffer = new byte[length];
				// 将文件中的数据读到byte数组中
				in.read(buffer);
				result = EncodingUtils.getString(buffer, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将字符串转为时间戳
	 * 
	 * @param time
	 * @return
	 */
	public static long getStringToDate(String time) {
		// Parses with SDF_DATA in the default time zone and returns epoch milliseconds.
		Date date = null;
		try {
			date = SDF_DATA.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 将字符串转为时间戳
	 * 
	 * @param time
	 * @return
	 */
	public static long getSimpleDateFormat_HH_mm_ssTolong(String time) {
		// The pattern has no date part, so the parsed day is the epoch day and the result is the
		// time of day minus the zone's UTC offset; e.g. "08:00:00" gives 0 in a UTC+8 zone, so
		// compare such values only with each other.
		Date date = null;
		try {
			date = simpleDateFormat_HH_mm_ss.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 将时间戳转为字符串 yyyy-MM-DD
	 */
	public static String getDateToSimpleDateFormat_YYYY_MM_DD(
			String milliseconds) {
		// milliseconds is a decimal epoch-millisecond string; non-numeric text throws
		// NumberFormatException from Long.valueOf.
		Date date = new Date(Long.valueOf(milliseconds));
		return simpleDateFormat_YYYY_MM_DD.format(date);
	}

	/**
	 * 将时间戳转为字符串 MM-DD
	 */
	public static String getDateTosimpleDateFormat_MM_DD(String milliseconds) {
		Date date = new Date(Long.valueOf(milliseconds));
		return simpleDateFormat_MM_DD.format(date);
	}

	/**
	 * 将时间戳转为字符串 HH：mm
	 */
	public static String getDateTosimpleDateFormat_HH_mm(String milliseconds) {

		Date date = new Date(Long.valueOf(milliseconds));

		return simpleDateFormat_HH_mm.format(date);
	}

	/**
	 * 将String时间转为字符串 HH：mm
	 */
	public static String getStringDateTosimpleDateFormat_HH_mm(String sdate) {
		long milliseconds = getStringToDate(sdate);
		// DateFormat.format accepts a Number as milliseconds, so the Long is formatted directly;
		// e.g. a date-time ending in 09:05:30 becomes "09:05".
		return simpleDateFormat_HH_mm.format(Long.valueOf(milliseconds));
	}

	/**
	 * 将String时间转为字符串 HH：mm：ss
	 */
	public static String getStringDateTosimpleDateFormat_HH_mm_ss(String sdate) {
		long milliseconds = getStringToDate(sdate);
		return simpleDateFormat_HH_mm_ss.format(Long.valueOf(milliseconds));
	}

	/**
	 * 将时间戳转为字符串 HH：mm：ss
	 */
	public static String getDateTosimpleDateFormat_HH_mm_ss(String milliseconds) {

		Date date = new Date(Long.valueOf(milliseconds));

		return simpleDateFormat_HH_mm_ss.format(date);
	}

	/**
	 * 将时间戳转为字符串 MM-dd HH:mm
	 */
	public static String getDatesimpleDateFormat_MM_dd_HH_mm(
			String milliseconds) {

		Date date = new Date(Long.valueOf(milliseconds));

		return simpleDateFormat_MM_dd_HH_mm.format(date);
	}

	/**
	 * 将String时间转为字符串 yyyy-MM-DD
	 */
	public static String getStringDateTosimpleDateFormat_yyyy_MM_DD(String sdate) {
		long milliseconds = getStringToDate(sdate);
		return simpleDateFormat_YYYY_MM_DD.format(Long.valueOf(milliseconds));
	}

	/**
	 * 将时间戳转为字符串 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateToSDF_DATA(String milliseconds) {
		Date date = new Date(Long.valueOf(milliseconds));
		return SDF_DATA.format(date);
	}

	/**
	 * 将日期字符串转为前天、昨天、今天、明天的描述，其余日期原样返回
	 * 
	 * @throws ParseException
	 */
	public static String getDayType(String day) throws ParseException {
		Calendar cur = Calendar.getInstance();
		cur.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
		Calendar cal = Calendar.getInstance();
		// DateFormatUtil's format decides which day strings are accepted; an unparseable one
		// throws ParseException to the caller.
		Date date = DateFormatUtil.getDateFormat().parse(day);
		cal.setTime(date);

		// Only dates in the current calendar year get a label, since DAY_OF_YEAR is compared
		// within one year; e.g. diffDay -1 gives 昨天 (yesterday), and a date three days ahead comes
		// back unchanged.
		if (cal.get(Calendar.YEAR) == cur.get(Calendar.YEAR)) {
			int diffDay = cal.get(Calendar.DAY_OF_YEAR)
					- cur.get(Calendar.DAY_OF_YEAR);
			if (diffDay == -2) {
				day = "前天";
			} else if (diffDay == -1) {
				day = "昨天";
			} else if (diffDay == 0) {
				day = "今天";
			} else if (diffDay == 1) {
				day = "明天";
			}
		}
		return day;
	}

	/**
	 * 获取date的年份
	 * 
	 * @param date
	 * @return
	 */
	public static int getYear(Date date) {
		String formatString = "yyyy";
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		return Integer.parseInt((format.format(date)));
	}

	/**
	 * 获取date的月份
	 * 
	 * @param date
	 * @return
	 */
	public static int getMonth(Date date) {
		String formatString = "MM";
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		return Integer.parseInt((format.format(date)));
	}

	/**
	 * date1 的年份大于 date2 的年份，或同一年中 date1 的月份大于 date2 的月份时返回 true
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean MonthCompare(Date date1, Date date2) {
		return getYear(date1) > getYear(date2)
				|| getYear(date1) == getYear(date2) && getMonth(date1) > getMonth(date2);
	}

	public static String getDouble(Double value) {
		return df.format(value);
	}

	/**
	 * Zero-pads values below 10 to two digits, e.g. 7 gives "07" and 12 gives "12".
	 */
	public static String pad(int c) {
		if (c >= 10) {
			return String.valueOf(c);
		} else {
			return "0" + String.valueOf(c);
		}
	}

	public static void show_wait_msg(Activity act, String content) {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(act);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle(act.getResources().getString(R.string.app_name));
			dialog.setMessage(content);
			dialog.setIcon(R.drawable.logo_small);
			dialog.setIndeterminate(false);
			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {

		}

	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 将 yyyy-MM 格式的月份往前推 months 个月
	 * 
	 * @param datetime
	 * @param months
	 * @return
	 */
	public static String dateFormat(String datetime, int months) {
		// Parsing and formatting share the yyyy-MM pattern; e.g. a January value with months 1
		// gives December of the previous year, and a negative months moves forward.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		Date date = null;
		try {
			date = sdf.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar cl = Calendar.getInstance();
		cl.setTime(date);
		cl.add(Calendar.MONTH, -months);
		date = cl.getTime();

		return sdf.format(date);
	}

	/**
	 * A null sdf falls back to the HH:mm:ss format. The Calendar returned is the format's own, not
	 * a copy, so the next parse or format with that format changes it. When s is null or fails to
	 * parse, it keeps whatever time it last held.
	 */
	public static Calendar getCalendar(SimpleDateFormat sdf, String s) {
		if (sdf == null)
			sdf = simpleDateFormat_HH_mm_ss;
		Calendar cd = sdf.getCalendar();
		if (s != null) {
			try {
				Date d = sdf.parse(s);
				if (d != null)
					cd.setTime(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return cd;
	}

	/**
	 * 显示打卡提醒通知
	 */
	public static void showRemindNotification(Boolean in) {
		Intent intent = new Intent();
		intent.setClass(AttendanceApp.getContext(),
				MainActivity.class);
		// in true sends the sign-in reminder with id 1 and false the sign-out reminder with id 2;
		// distinct ids let both stay in the status bar, while a repeat of one kind replaces the
		// earlier one.
		if (in) {
			showNotification(AttendanceApp.getContext(), 1, "考勤助手", "快迟到了，别忘了签到哦！",
					intent);
		} else {
			showNotification(AttendanceApp.getContext(), 2, "考勤助手", "下班了，别忘了签退哦！",
					intent);
		}
	}

	/**
	 * 发送状态栏消息
	 * 
	 * @param context
	 *            上下文
	 * @param id
	 *            通知的id
	 * @param title
	 *            通知的标题
	 * @param tickerText
	 *            内容
	 */
	public static void showNotification(Context context, int id, String title,
			String tickerText, Intent intent) {

		if (context == null || TextUtils.isEmpty(tickerText)) {
			return;
		}
		// id serves as both the PendingIntent request code and the notification id;
		// FLAG_UPDATE_CURRENT makes an existing pending intent with that id take the new intent's
		// extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);

		builder.setContentIntent(contentIntent);
		builder.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.logo));
		builder.setSmallIcon(R.drawable.logo_small);
		builder.setTicker(tickerText);
		builder.setContentTitle(title);
		builder.setContentText(tickerText);
		// DEFAULT_ALL turns on the default sound, vibration and lights, and auto-cancel removes
		// the notification once tapped.
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		// BigTextStyle shows the full tickerText when expanded instead of one truncated line.
		NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
		textStyle.setBigContentTitle(title);
		textStyle.bigText(tickerText);
		builder.setStyle(textStyle);

		notification = builder.build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}

	public static void checkUpdate(Activity context, boolean isAuto) {
		UpdateTask task = new UpdateTask(context, isAuto);
		task.execute();
	}

	public static String nullToEmpty(String string) {
		// Only the exact text "null" maps to ""; every other string comes back as is.
		return string.equals("null") ? "" : string;
	}

	/**
	 * 显示验证码发送失败提示框
	 * 
	 * @param context
	 */
	public static void showCodeTip(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("验证码发送失败，请重新请求验证码!");
		builder.setNegativeButton("确定", null);
		builder.create().show();
	}

	public static Boolean isNetAvailable(Context context) {
		// Returns false only when a non-null context reports no network; a null context counts as
		// available.
		if (context != null && !NetworkUtil.isNetWorkAvailable(context)) {
			return false;
		}
		return true;
	}

	public static boolean IsNewDay(Context context, String day)
			throws ParseException {
		// On the first call, day is stored and true is returned. After that, only a later day (in
		// the same year or a later one) is stored and returns true. The same day or an earlier day
		// returns false and leaves the store unchanged.
		boolean isNew = true;
		String preday = SharedPreferenceData.getStringSp(context,
				R.string.key_sign_day, "");
		if (TextUtils.isEmpty(preday)) {
			SharedPreferenceData.writeStringSp(context, R.string.key_sign_day,
					day);
		} else {
			Calendar pre = Calendar.getInstance();
			// Both strings are parsed with DateFormatUtil's format, so an unparseable stored or
			// given day throws ParseException before anything is written.
			Date predate = DateFormatUtil.getDateFormat().parse(preday);
			pre.setTime(predate);
			Calendar cal = Calendar.getInstance();
			Date date = DateFormatUtil.getDateFormat().parse(day);
			cal.setTime(date);

			if (cal.get(Calendar.YEAR) >= pre.get(Calendar.YEAR)) {
				// e.g. stored day 100 and given day 101 of one year give diffDay 1, so day is
				// stored; in a later year diffDay can be negative, but the year test still stores
				// it.
				int diffDay = cal.get(Calendar.DAY_OF_YEAR)
						- pre.get(Calendar.DAY_OF_YEAR);
				if (diffDay > 0 || cal.get(Calendar.YEAR) > pre.get(Calendar.YEAR)) {
					SharedPreferenceData.writeStringSp(context,
							R.string.key_sign_day, day);
					return isNew;
				}
			}
			isNew = false;
		}
		return isNew;
	}

	public static boolean IsToday(String day) throws ParseException {
		boolean isToday = true;

		Calendar pre = Calendar.getInstance();
		// The reference day is ShowTime.now in epoch milliseconds rather than the device clock,
		// and only the same year and day of year count as today.
		Date predate = new Date(ShowTime.now);
		pre.setTime(predate);
		Calendar cal = Calendar.getInstance();
		Date date = DateFormatUtil.getDateFormat().parse(day);
		cal.setTime(date);

		if (cal.get(Calendar.YEAR) == pre.get(Calendar.YEAR)) {
			int diffDay = cal.get(Calendar.DAY_OF_YEAR)
					- pre.get(Calendar.DAY_OF_YEAR);
			Config.e(diffDay);
			if (diffDay == 0) {
				return isToday;
			}
		}
		return false;
	}

	/**
	 * Toast 错误提示
	 * 
	 * @param msg
	 */
	public static void showErrorMsg(Context mContext, String msg) {
		// A non-empty msg is shown only while the network is up; an empty msg or no network both
		// show the generic request-failed, check-network message.
		if (mContext != null) {
			if (isNetAvailable(mContext) && !TextUtils.isEmpty(msg)) {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "数据请求失败，请检查网络!", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	public static void showSucessMsg(Context mContext, String msg) {
		if (mContext != null && !TextUtils.isEmpty(msg)) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

		}
	}

	static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * 通过uri获取文件的绝对路径
	 * 
	 * @param contentUri
	 * @return
	 */
	public static String getRealPathFromURI(Context mContext, Uri contentUri) {
		// Only the MediaStore DATA column is requested, and loadInBackground runs the query
		// synchronously on the calling thread; the path comes from the first row.
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(mContext, contentUri, proj,
				null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	public static boolean checkPermission(String permission) {
		int res = AttendanceApp.getContext().checkCallingOrSelfPermission(
				permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

}
