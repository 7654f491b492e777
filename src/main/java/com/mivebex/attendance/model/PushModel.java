/*
 * Lazily created singleton that starts the push SDK and keeps its client id and the user's push
 * switch state. The constructor calls openPush with the application context, so the first
 * getInstance call initialises the SDK. sysPushClientId sends the client id to the server for the
 * logged-in user, and the pushState in the reply becomes pushType through setPushType. setPushType
 * also mirrors the switch into shared preferences. sysPushSwitch sends a requested on/off value
 * and leaves the reply to the caller's listener.
 */
package com.mivebex.attendance.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.igexin.sdk.PushManager;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.db.SharedPreferenceData;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.PushParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;

import custom.android.util.Config;

public class PushModel {

	public static final String PUSH_APPID = "YOUR_PUSH_APP_ID";
	private static final String MASTERSECRET = "YOUR_PUSH_MASTER_SECRET";

	private String cid;

	private static PushModel single = null;

	public static PushModel getInstance() {
		if (single == null) {
			single = new PushModel();
		}
		return single;
	}

	/**
	 * isOpenPush treats any non-zero value as on, not only 1.
	 */
	private int pushType;//0为关闭，1为开启

	/**
	 * 单例模式构造方法
	 */
	private PushModel() {
		cid = "";
		openPush(AttendanceApp.getContext());
	}

	/**
	 * 开启推送
	 */
	public void openPush(Context ctx) {
		PushManager.getInstance().initialize(ctx);
		// This id is kept until sysPushClientId receives a non-null replacement.
		cid = PushManager.getInstance().getClientid(ctx);

		Config.e(cid);
	}

	public void stopPush(Context ctx) {
		PushManager.getInstance().stopService(ctx);
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
		// Persists the boolean from isOpenPush, not the raw int; for example, pushType 2 is stored
		// as true.
		SharedPreferenceData.writeBooleanSp(AttendanceApp.getContext(), R.string.key_push_remind_status, isOpenPush());
	}

	/**
	 * 返回开关类型
	 * @return
	 */
	public int getPushType() {
		return pushType;
	}

	public boolean isOpenPush() {
		return pushType != 0;
	}
	
	/**
	 * A null pushId keeps the current cid. Nothing is sent without a valid session, a non-empty
	 * user key and a non-empty cid.
	 */
	public void sysPushClientId(String pushId) {
		if(pushId != null)
			cid = pushId;
		
		if (!AttendanceApp.isSessionValid(AttendanceApp.getContext(), false))
			return;
		
		String userId = AttendanceApp.getCurrentUser().getPk();
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(cid))
			return;
		PushParser parser = new PushParser();
		Request<BaseParser> request = RequestUrl.setPushClientId(userId, cid, parser, new OnProtocolTaskListener() {

			@Override
			public void onProgressUpdate(BaseParser parser) {
				// Only a SUCCESS reply updates the local switch; on failure pushType and the
				// stored preference keep their old values.
				if (parser.getCode() == BaseParser.SUCCESS) {
					PushParser ppParser = (PushParser) parser;
					int pushType = ppParser.getPushstate();
					setPushType(pushType);
				}
			}
		});
		// The request builder may return null, and only a built request is queued.
		if(request != null) {
			HttpUtil.addRequest(request);
		}
	}
	
	/**
	 * 推送开关设置
	 * @param isOpen
	 * @param l
	 */
	public void sysPushSwitch(boolean isOpen, OnProtocolTaskListener l) {
		if (!AttendanceApp.isSessionValid(AttendanceApp.getContext(), false))
			return;
		
		String userId = AttendanceApp.getCurrentUser().getPk();
		// Only the string "1" or "0" goes to the server; local pushType is not changed here, and
		// the result reaches only the caller's listener.
		String pushType = isOpen ? "1" : "0";
		if (TextUtils.isEmpty(userId))
			return;
		PushParser parser = new PushParser();
		Request<BaseParser> request = RequestUrl.setPushSwitch(userId, pushType, parser, l);
		if(request != null) {
			HttpUtil.addRequest(request);
		}
	}
	
}
