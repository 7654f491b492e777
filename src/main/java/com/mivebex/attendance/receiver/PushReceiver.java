/*
 * Handles push broadcasts keyed by the integer "action" extra. Pass-through payloads become a
 * PushData, whose URL and title are turned into a web intent on a background task and then shown
 * as a notification. Client id broadcasts hand the id to PushModel.
 */
package com.mivebex.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.PushData;
import com.mivebex.attendance.model.PushModel;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.JumpUtils;

import custom.android.util.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			String appid = bundle.getString("appid");
			byte[] payload = bundle.getByteArray("payload");

			// Payloads are handled only when appid matches this constant, and others are dropped
			// silently.
			if (appid.equals("YOUR_GETUI_APP_ID")) {
				if (payload != null) {
					// The bytes are decoded with the platform default charset, and a payload that
					// is not valid JSON is logged and dropped.
					String data = new String(payload);
					Config.e(data);
					try {
						JSONObject obj = new JSONObject(data);
						PushData push = new PushData(obj.optJSONObject("data"));
						if (data != null) {
							new handlePush().execute(push);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			PushModel.getInstance().sysPushClientId(cid);
			Config.e(cid);
			break;
		default:
			break;
		}
	}

	private class handlePush extends AsyncTask<PushData, Integer, Intent> {

		private PushData mData;

		@Override
		protected Intent doInBackground(PushData... params) {
			mData = params[0];
			String url = mData.getUrl();
			return JumpUtils.getWebIntent(AttendanceApp.getContext(), RequestUrl.getImageUrl(url), mData.getTitle());
		}

		@Override
		protected void onPostExecute(Intent result) {
			super.onPostExecute(result);
			Config.e("push_result:" + result);
			if (result != null)
				AppUtils.showNotification(AttendanceApp.getContext(), (int) System.currentTimeMillis(), mData.getTitle(), mData.getContent(),
						result);
		}

	}

}
