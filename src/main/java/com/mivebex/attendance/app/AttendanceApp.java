package com.mivebex.attendance.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;

import com.easemob.EMCallBack;
import com.mivebex.attendance.client.UserData;
import com.mivebex.attendance.inter.OnConversationListener;
import com.mivebex.attendance.inter.OnSignStateChangeListener;
import com.mivebex.attendance.inter.OnTimeChangeListener;
import com.mivebex.attendance.receiver.WifiScanReceiver;
import com.mivebex.attendance.service.WifiService;
import com.mivebex.attendance.utils.UserKeeper;
import com.mivebex.attendance.utils.Variable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sydedex.client.User;
import com.sydedex.controller.DemoHXSDKHelper;
import com.sydedex.controller.HXSDKHelper;

import custom.android.util.CommonUtil;

import java.util.Map;

/**
 * 应用全局：上下文、当前登录用户(会话)、WiFi扫描接收器、签到状态监听和WiFi服务的启停。
 */
public class AttendanceApp extends Application {

	private static AttendanceApp mInstance;
	private static Context mContext;
	// 当前用户，为空时从UserKeeper保存的文件恢复
	private static UserData mUser;
	// 全局WiFi扫描结果接收器
	private static WifiScanReceiver mWifiScan;
	// 签到状态监听
	private static OnSignStateChangeListener mListener;
	// 时间监听
	private static OnTimeChangeListener mTimeListener;
	private static Typeface mBoldScoreFace;
	// 会话列表刷新监听
	private static OnConversationListener mConversationListener;

	/**
	 * Static helpers (Variable, PushModel, WifiScanReceiver) read the context, and receivers
	 * declared in the manifest may be built before onCreate, so it is set as soon as the base
	 * context is attached.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		mInstance = this;
		mContext = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
		// 注册WiFi扫描结果接收器
		getWifiScan();
		// 聊天SDK
		DemoHXSDKHelper.init(this);
	}

	public static AttendanceApp getInstance() {
		return mInstance;
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * The current user, read back from the stored token when the process has none in memory.
	 * Null when nobody is stored.
	 */
	public static UserData getCurrentUser() {
		if (mUser == null && mContext != null) {
			mUser = UserKeeper.readToken(mContext);
		}
		return mUser;
	}

	/**
	 * Callers have already stored the user with UserKeeper. Setting a user starts a session, so
	 * the logout flag is lowered.
	 */
	public static void setUser(UserData user) {
		mUser = user;
		if (user != null) {
			Variable.getInstance().setLogout(false);
		}
	}

	/**
	 * A session is valid when a user with both company and employee keys is known. With
	 * checkLogout, a user who logged out (Variable.getLogout()) has no valid session either.
	 */
	public static boolean isSessionValid(Context context, boolean checkLogout) {
		if (checkLogout && Variable.getInstance().getLogout()) {
			return false;
		}
		if (mUser == null && context != null) {
			mUser = UserKeeper.readToken(context);
		}
		return mUser != null && mUser.isSessionValid();
	}

	/**
	 * 注销当前会话：删除保存的用户和签到时间，不做页面跳转。
	 */
	public static void Logout() {
		UserKeeper.clear(mContext);
		mUser = null;
		Variable.getInstance().clear();
	}

	/**
	 * The app-wide receiver of Wi-Fi scan results, registered on first use.
	 */
	public static WifiScanReceiver getWifiScan() {
		if (mWifiScan == null) {
			mWifiScan = new WifiScanReceiver();
			IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			mContext.registerReceiver(mWifiScan, filter);
		}
		return mWifiScan;
	}

	/**
	 * 匹配最近一次扫描结果与考勤机，并通知签到状态监听
	 */
	public static void getScanResults() {
		getWifiScan().getScanResults();
	}

	public static OnSignStateChangeListener getListener() {
		return mListener;
	}

	public static void setListener(OnSignStateChangeListener listener) {
		mListener = listener;
	}

	public static void setTimeListener(OnTimeChangeListener listener) {
		mTimeListener = listener;
	}

	public static void startWifiService() {
		mContext.startService(new Intent(mContext, WifiService.class));
	}

	public static void stopWifiService() {
		mContext.stopService(new Intent(mContext, WifiService.class));
	}

	public static String getVersionName() {
		return CommonUtil.getVersionName(mContext);
	}

	/**
	 * 记录日期使用的粗体字体
	 */
	public static Typeface getBoldScoreFace() {
		if (mBoldScoreFace == null) {
			mBoldScoreFace = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		}
		return mBoldScoreFace;
	}

	/*********************************** 聊天(环信) ***********************************/

	/** 聊天帐号(Base32用户名) */
	public String getUserName() {
		return HXSDKHelper.getInstance().getHXId();
	}

	public void setUserName(String userName) {
		HXSDKHelper.getInstance().setHXId(userName);
	}

	public void setPassword(String password) {
		HXSDKHelper.getInstance().setPassword(password);
	}

	/** 退出聊天服务器，与会话的Logout()不同 */
	public void logout(EMCallBack callback) {
		HXSDKHelper.getInstance().logout(callback);
	}

	public Map<String, User> getContactList() {
		return ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
	}

	public static OnConversationListener getConversationListener() {
		return mConversationListener;
	}

	public static void setConversationListener(OnConversationListener listener) {
		mConversationListener = listener;
	}
}
