/*
 * Uploads an employee picture off the main thread through an enum singleton. uploadImage starts an
 * AsyncTask, doInBackground posts to a fixed HTTPS endpoint, and onPostExecute shows 发布成功
 * (published) when the code is BaseParser.SUCCESS, otherwise the parser's message.
 */
package com.mivebex.attendance.upload;

import android.os.AsyncTask;

import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.UploadParser;

import custom.android.util.Config;

public enum UploadUtil {

	INSTANCE;

	public void uploadImage(String imageUrl, String employeeKey) {
		new SendImageAsyncTask().execute(new String[] { imageUrl, employeeKey });
	}

	private class SendImageAsyncTask extends AsyncTask<String, Integer, UploadParser> {

		@Override
		protected void onPostExecute(UploadParser result) {
			if (result.getCode() == BaseParser.SUCCESS) {
				Config.showTip(AttendanceApp.getContext(), "发布成功");
			} else {
				Config.showTip(AttendanceApp.getContext(), result.getMsg());
			}
		}

		@Override
		protected UploadParser doInBackground(String... params) {

			// params[0] is the image and params[1] the employee key, in the order uploadImage
			// builds the array.
			return SinaHttpsUtils.INSTANCE.httpsPostWithPic(
					"https://attendance-server.example/mobile/employee/update/pic?", params[0],
					params[1]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
