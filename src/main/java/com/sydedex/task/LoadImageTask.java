package com.sydedex.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.ImageMessageBody;
import com.sydedex.activity.ShowBigImage;
import com.sydedex.utils.ImageCache;

import custom.android.util.BitmapUtil;
import custom.android.util.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 加载聊天图片：execute(thumbnailPath, localFullSizePath, remotePath, ChatType, ImageView, Activity,
 * EMMessage). Decodes the thumbnail, or else the full-size picture on the phone scaled down; a received
 * picture not on the phone yet is first fetched from the chat server to localFullSizePath. The bitmap
 * goes into the ImageCache under thumbnailPath and into the view, and a tap opens the big picture.
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
	public static final int THUMBNAIL_SIZE = 150;

	private String thumbnailPath;
	private String localFullSizePath;
	private String remotePath;
	private ChatType chatType;
	private ImageView iv;
	private Activity activity;
	private EMMessage message;

	@Override
	protected Bitmap doInBackground(Object... args) {
		thumbnailPath = (String) args[0];
		localFullSizePath = (String) args[1];
		remotePath = (String) args[2];
		chatType = (ChatType) args[3];
		iv = (ImageView) args[4];
		activity = (Activity) args[5];
		message = (EMMessage) args[6];
		if (new File(thumbnailPath).isFile()) {
			return BitmapUtil.getCompressedBitmap(thumbnailPath, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
		}
		if (!new File(localFullSizePath).isFile() && message.direct == EMMessage.Direct.RECEIVE
				&& !TextUtils.isEmpty(remotePath) && new File(remotePath).isFile()) {
			// The chat server keeps its pictures as files on this phone.
			try {
				copy(new File(remotePath), new File(localFullSizePath));
			} catch (IOException e) {
				Config.e("下载图片失败：" + e.getMessage());
			}
		}
		if (new File(localFullSizePath).isFile()) {
			return BitmapUtil.getCompressedBitmap(localFullSizePath, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		if (image == null) {
			Config.e("图片加载失败：" + chatType + " " + message);
			return;
		}
		iv.setImageBitmap(image);
		ImageCache.getInstance().put(thumbnailPath, image);
		iv.setClickable(true);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShowBigImage.class);
				File file = new File(localFullSizePath);
				if (file.exists()) {
					intent.putExtra("uri", Uri.fromFile(file));
				} else {
					intent.putExtra("secret", ((ImageMessageBody) message.getBody()).getSecret());
					intent.putExtra("remotepath", remotePath);
				}
				activity.startActivity(intent);
			}
		});
	}

	private static void copy(File from, File to) throws IOException {
		to.getParentFile().mkdirs();
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
