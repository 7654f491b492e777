/*
 * Checks the server for a newer app version and tells the user. The constructor prepares an
 * UpdateParser with the current version name and the update request. doInBackground executes the
 * request and parses the reply. onPostExecute then runs on the main thread and picks a dialog from
 * isNeedUpdate and isForce, and choosing update opens the parser's URL with a view intent.
 */
package com.mivebex.attendance.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.parser.UpdateParser;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.ExecutorUtil;
import com.mivebex.attendance.utils.FileManager;

import custom.android.net.ByteRunnable;
import custom.android.net.Callback;
import custom.android.net.HttpClientManager;
import custom.android.util.Config;
import custom.android.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class UpdateTask extends AsyncTask<Void, Void, Boolean> {

	private Activity mActivity = null;
	private HttpClient mHttpClient = HttpClientManager.getHttpClient();
	private UpdateParser mParser;
	/**
	 * Set when the task is constructed, so the logged time runs from construction to
	 * onPostExecute.
	 */
	private long time = System.currentTimeMillis();

	/**
	 * When true, the check stays silent if no update is found.
	 */
	private boolean isAuto;

	public UpdateTask(Activity activity, boolean auto) {
		mActivity = activity;
		isAuto = auto;

		mParser = new UpdateParser(AttendanceApp.getVersionName());
		mParser.setHttpUriRequest(RequestUrl.getUpdate());
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpUriRequest request = mParser.getHttpUriRequest();
		try {
			// Errors are only logged, so the result comes from whatever state the parser is left
			// in.
			HttpResponse response = mHttpClient.execute(request);
			String json = HttpClientManager.getStringContent(response);
			mParser.parse(json);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mParser.isNeedUpdate();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Skips the dialogs if the task was cancelled or the activity is gone, since every dialog
		// here is built on mActivity.
		if (isCancelled()) {
			return;
		}
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		Config.e(System.currentTimeMillis() - time);
		if (result) {
			if (mParser != null) {
				if (mParser.isForce()) {
					showForceUpdateTip();
				} else {
					showUpdateTip();
				}
			}
		} else {
			if (!isAuto) {
				showNoUpdateTip();
			}
		}
	}

	private void showForceUpdateTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("更新提示");
		builder.setMessage("发现新版本：" + mParser.getVersion());
		// Not cancelable and with no negative button, so Back and outside taps cannot dismiss it;
		// the only action is opening the update URL.
		builder.setCancelable(false);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				openUrl(mParser.getUrl());
			}
		});

		builder.create().show();
	}

	private void showUpdateTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("更新提示");
		builder.setMessage("发现新版本：" + mParser.getVersion());
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				openUrl(mParser.getUrl());
			}
		});
		// A null listener just dismisses the dialog.
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	private void showNoUpdateTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("更新提示");
		builder.setMessage("已经是最新版本！");
		builder.setNegativeButton("确定", null);
		builder.create().show();
	}

	private void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}

	/**
	 * Downloads the package into a fixed file on external storage using the single-thread
	 * executor. On a non-null response it shows where the file was saved and calls installApk.
	 */
	private void saveApk(String url) {

		if (FileUtil.haveSDCard()) {
			Toast.makeText(mActivity, "正在保存，请稍候...", Toast.LENGTH_SHORT).show();
			File file = FileManager.getFile("YunAttendance.apk");
			ByteRunnable request = new ByteRunnable(url, file, new Callback() {

				@Override
				public void handleMessage(Object response) {
					if (response != null) {
						Config.showTip(mActivity, "Apk已保存到" + FileManager.SAVE_PATH_IMG + "文件夹");
						installApk();
					}
				}
			});
			ExecutorUtil.getSingle().execute(request);
		} else {
			Toast.makeText(mActivity, "请插入SD卡", Toast.LENGTH_SHORT).show();
		}

	}

	private void installApk() {
		// Uses the same file name as saveApk, so it opens the package that saveApk wrote.
		File file = FileManager.getFile("YunAttendance.apk");
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		String type = "application/vnd.android.package-archive";
		// The package-archive MIME type sends the view intent to the system package installer.
		intent.setDataAndType(Uri.fromFile(file), type);
		mActivity.startActivity(intent);
	}
}
