/*
 * Posts a JSON string to RequestUrl.UPLOADWIFI in the background and logs the outcome.
 * uploadGZIpData writes the string as UTF-8 bytes in the request body and reads the body of either
 * a success or an error response for the log. It closes the streams and the connection in finally.
 */
package com.mivebex.attendance.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mivebex.attendance.request.RequestUrl;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

public class UploadTask extends AsyncTask<Void, Void, Void> {
	private final String tag = "UploadTask";
	private final String json;

	public UploadTask(String json) {
		this.json = json;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The success flag returned by uploadGZIpData is discarded, so the caller gets no result.
		uploadGZIpData(json, RequestUrl.UPLOADWIFI);
		return null;
	}

	@SuppressWarnings("resource")
	private Boolean uploadGZIpData(String json, String URI) {
		// Empty JSON or an empty URL returns false before any connection is opened.
		if (TextUtils.isEmpty(json) || TextUtils.isEmpty(URI)) {
			return false;
		}

		HttpURLConnection httpsURLCon = null;
		InputStream is = null;
		BufferedReader in = null;
		boolean isSuccess = false;
		try {
			URL url = new URL(URI);
			httpsURLCon = (HttpURLConnection) url.openConnection();
			httpsURLCon.setRequestMethod("POST");
			httpsURLCon.setDoOutput(true);
			httpsURLCon.setDoInput(true);// 设置该连接是可以接收数据的，默认值为true
			httpsURLCon.setUseCaches(false);// 设置是否使用缓存
			httpsURLCon.setInstanceFollowRedirects(true);// 设置实例是否遵循请求的方向重定向
			httpsURLCon.setRequestProperty("Content-Type", "application/json");
			httpsURLCon.setRequestProperty("Connection", "Keep-Alive");
			httpsURLCon.setRequestProperty("Charset", "UTF-8");

			// Sent as plain UTF-8 text, matching the JSON content type header.
			byte[] data = json.getBytes("utf-8");
			OutputStream os = httpsURLCon.getOutputStream();
			os.write(data); // 写入数据
			os.flush(); // 清空缓冲区

			// getResponseCode sends the request and blocks until the status line arrives.
			int statusCode = httpsURLCon.getResponseCode();

			Log.e(tag, "ResponseCode:" + statusCode);

			// Only 200 counts as success. Any other code reads getErrorStream, which can be null
			// when the server sent no body.
			if (statusCode == 200) {
				is = httpsURLCon.getInputStream();
				isSuccess = true;
			} else {
				is = httpsURLCon.getErrorStream();
				isSuccess = false;
			}

			if (is != null) {
				in = new BufferedReader(new InputStreamReader(is));
				String retLine = "";
				String line = "";

				// Lines are joined without separators, so the logged text loses its line breaks.
				while ((line = in.readLine()) != null)
					retLine += line;
				Log.e(tag, "ResponseContent:" + retLine);
			}
		} catch (Exception e) {
			// Any exception, such as a malformed URL or a timeout, gives false.
			Log.e(tag, "upload failed", e);
			isSuccess = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

			if (httpsURLCon != null)
				httpsURLCon.disconnect();

		}
		return isSuccess;
	}

	/**
	 * 用gzip压缩数据，空数据原样返回。
	 */
	@SuppressWarnings("unused")
	private static byte[] compress(byte[] data) throws IOException {
		if (data == null || data.length == 0)
			return data;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// Closing the gzip stream writes the remaining deflated data and the trailer; reading out
		// before this would give a truncated archive.
		gzip.close();
		out.flush();
		byte[] output = out.toByteArray();
		out.close();
		return output;
	}
}
