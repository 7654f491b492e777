package com.sydedex.utils;

import android.text.TextUtils;

import com.sydedex.adapter.MessageAdapter;
import com.mivebex.attendance.app.AttendanceApp;

import java.io.File;

/**
 * 聊天图片路径：where a received picture and its thumbnail are kept on the phone, named after the
 * picture's name on the chat server.
 */
public class ImageUtils {

	public static String getImagePath(String remoteUrl) {
		return new File(getImageDir(), getName(remoteUrl)).getPath();
	}

	public static String getThumbnailImagePath(String thumbRemoteUrl) {
		return new File(getImageDir(), "th" + getName(thumbRemoteUrl)).getPath();
	}

	/** The last part of the url; "" for a null or empty url. */
	private static String getName(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static File getImageDir() {
		File dir = new File(AttendanceApp.getContext().getFilesDir(), MessageAdapter.IMAGE_DIR);
		dir.mkdirs();
		return dir;
	}
}
