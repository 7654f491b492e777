/*
 * Keeps the app's small persistent settings in one private SharedPreferences file behind a lazily
 * created single instance: the version code that last saw the guide, a device token, a logout
 * flag, reminder times and sign-in/out times. The first getInstance call opens the file and loads
 * the version code, token and logout flag into fields. The other values are read from the file on
 * every get. Each setter writes through one of the save overloads, which commit at once, so a
 * later get sees the new value.
 */
package com.mivebex.attendance.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mivebex.attendance.app.AttendanceApp;
import com.sina.deviceidjnisdk.DeviceId;

import custom.android.util.CommonUtil;

/**
 * 本地缓存的变量及其存储ID
 */
public class Variable {

	//SharedPreference文件名
	private static final String PRESISTENT_FILENAME = "DefaultSharedPrefName";
	//SharedPreference中的变量ID
	private static final String VERSIONCODE = "0x000001";//用户使用版本变量
	/**
	 * Each key is an opaque preference name, so these strings must stay unchanged or values
	 * already saved on devices are no longer found.
	 */
	private static final String TOKEN = "0x000002";//设备唯一标识
	private static final String LOGOUT = "0x000003";//退出登录
	private static final String NEXTREMINDINTIME = "0x000004";
	private static final String NEXTREMINDOUTTIME = "0x000005";

	private static final String NEXTREMINDINTIME1 = "0x00000A";
	private static final String NEXTREMINDOUTTIME1 = "0x00000B";
	private static final String FIRSTSIGNINTIME = "0x000006";
	private static final String FIRSTSIGNOUTTIME = "0x000007";

	private static final String SECONDSIGNINTIME = "0x000008";
	private static final String SECONDSIGNOUTTIME = "0x000009";

	/**
	 * Shared instance, created on the first getInstance call and then reused for the life of the
	 * process.
	 */
	private static Variable mVariable;
	private SharedPreferences mPersistent;// SharedPreferences,存放相对固定的信息,不会随着程序结束而销毁
	//定义一个变量，代表SharedPreference中的某一个properly
	private String versionCode;
	private String token;
	/**
	 * Loaded at start and updated by setLogout, but getLogout reads the file, not this field.
	 */
	private Boolean logout;
	/**
	 * 通知
	 */
	private long nextRemindInTime;//下次提醒上班时间
	private long nextRemindOutTime;//下次提醒下班时间


	public static Variable getInstance() {
		if (mVariable == null)
		{
			mVariable = new Variable(AttendanceApp.getContext());
		}
		return mVariable;
	}

	//私有化构造方法
	private Variable(Context context)
	{
		initPersistent(context);
	}

	/**
	 * 初始化SharedPreferences
	 * @param context
	 */
	public void initPersistent(Context context)
	{
		// MODE_PRIVATE limits the file to this app. Missing keys fall back to an empty string and
		// false, so a fresh install has no stored version code, no token and is not logged out.
		mPersistent = context.getSharedPreferences(PRESISTENT_FILENAME, Context.MODE_PRIVATE);//本地缓存
		versionCode = mPersistent.getString(VERSIONCODE, "");
		token = mPersistent.getString(TOKEN, "");
		logout = mPersistent.getBoolean(LOGOUT, false);
	}

	/**
	 * 将value值填入SharedPreferences
	 * @param value
	 */
	private void save(String nameID, String value)
	{
		// commit writes to storage before returning, so the value is stored before the caller goes
		// on.
		SharedPreferences.Editor editor = mPersistent.edit();
		editor.putString(nameID, value);
		editor.commit();
	}

	private void save(String nameID, boolean value)
	{
		SharedPreferences.Editor editor = mPersistent.edit();
		editor.putBoolean(nameID, value);
		editor.commit();
	}

	private void save(String nameID, long value)
	{
		SharedPreferences.Editor editor = mPersistent.edit();
		editor.putLong(nameID, value);
		editor.commit();
	}

	/**
	 * 清空缓存数据
	 */
	public void clear()
	{
		// Removes the four sign time strings and the two main reminder times in one commit. The
		// version code, token, logout flag and the two "1" reminder times stay.
		SharedPreferences.Editor editor = mPersistent.edit();
		editor.remove(NEXTREMINDINTIME);
		editor.remove(NEXTREMINDOUTTIME);
		editor.remove(FIRSTSIGNINTIME);
		editor.remove(FIRSTSIGNOUTTIME);
		editor.remove(SECONDSIGNINTIME);
		editor.remove(SECONDSIGNOUTTIME);
		editor.commit();
	}

	/**
	 * 引导页
	 */
	public boolean isUserGuide()
	{
		Context context = AttendanceApp.getContext();
		int curCode = CommonUtil.getVersionCode(context);
		// True whenever the stored code differs from the installed one. On first run nothing is
		// stored, so against a current code of 5 the guide shows. Once setUserGuide stores "5",
		// this returns false until the version code changes.
		return !versionCode.equals(String.valueOf(curCode));
	}

	public void setUserGuide()
	{
		Context context = AttendanceApp.getContext();
		int curCode = CommonUtil.getVersionCode(context);
		// Sets the field that isUserGuide compares against and also the file, so later launches
		// see it.
		versionCode = String.valueOf(curCode);
		save(VERSIONCODE, versionCode);
	}

	/**
	 * token值
	 */
	public String getToken() {
		// Looks up an identifier only when none is cached. Once found it is saved, so later calls
		// and later launches reuse it without the lookups.
		if (TextUtils.isEmpty(token))
		{
			Context context = AttendanceApp.getContext();
			TelephonyManager telM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			token = telM.getDeviceId();//获取唯一标识码
			//闪推设备唯一标识符
			if (TextUtils.isEmpty(token))
			{
				// Falls back to the DeviceId SDK when the telephony ID is empty. A result of
				// exactly 40 characters is cut to its first 32, characters 0 through 31; other
				// lengths are kept whole.
				token = DeviceId.getDeviceId(context);
				if(token!=null && token.length()==40){
					token = token.substring(0, 32);
				}
			}
			save(TOKEN, token);
		}
		return token;
	}

	/**
	 * 退出登录
	 * @return
	 */
	public Boolean getLogout() {
		// Reads the file on each call rather than the cached field, and returns false when the
		// flag was never set.
		return mPersistent.getBoolean(LOGOUT, false);
	}
	/**
	 * 退出登录
	 * @param logout
	 */
	public void setLogout(Boolean logout) {
		this.logout = logout;
		save(LOGOUT, logout);
	}

	public long getNextRemindInTime() {
		// Each reminder getter returns 0 when its key is unset or was removed by clear. The
		// setters write only to the file.
		return mPersistent.getLong(NEXTREMINDINTIME, 0);
	}

	public void setNextRemindInTime(long nextRemindInTime) {
		save(NEXTREMINDINTIME, nextRemindInTime);
	}

	public long getNextRemindOutTime() {
		return mPersistent.getLong(NEXTREMINDOUTTIME, 0);
	}

	public void setNextRemindOutTime(long nextRemindOutTime) {
		save(NEXTREMINDOUTTIME, nextRemindOutTime);
	}

	/**
	 * A second pair of reminder times under their own keys, which clear leaves in place.
	 */
	public long getNextRemindInTime1() {
		return mPersistent.getLong(NEXTREMINDINTIME1, 0);
	}

	public void setNextRemindInTime1(long nextRemindInTime) {
		save(NEXTREMINDINTIME1, nextRemindInTime);
	}

	public long getNextRemindOutTime1() {
		return mPersistent.getLong(NEXTREMINDOUTTIME1, 0);
	}

	public void setNextRemindOutTime1(long nextRemindOutTime) {
		save(NEXTREMINDOUTTIME1, nextRemindOutTime);
	}

	public String getFirstSignInTime() {
		// Each sign time getter returns an empty string when its key is unset or was cleared.
		return mPersistent.getString(FIRSTSIGNINTIME, "");
	}

	public void setFirstSignInTime(String firstSignInTime) {
		save(FIRSTSIGNINTIME, firstSignInTime);
	}

	public String getFirstSignOutTime() {
		return mPersistent.getString(FIRSTSIGNOUTTIME, "");
	}

	public void setFirstSignOutTime(String firstSignOutTime) {
		save(FIRSTSIGNOUTTIME, firstSignOutTime);
	}

	public String getSecondSignInTime() {
		return mPersistent.getString(SECONDSIGNINTIME, "");
	}

	public void setSecondSignInTime(String secondSignInTime) {
		save(SECONDSIGNINTIME, secondSignInTime);
	}

	public String getSecondSignOutTime() {
		return mPersistent.getString(SECONDSIGNOUTTIME, "");
	}

	public void setSecondSignOutTime(String secondSignOutTime) {
		save(SECONDSIGNOUTTIME, secondSignOutTime);
	}
}
