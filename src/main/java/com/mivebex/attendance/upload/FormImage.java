package com.mivebex.attendance.upload;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 上传的一张图片：表单字段名、文件名和图片，按PNG编码放进multipart请求体。
 */
public class FormImage {
	// 表单字段名
	private String mName;
	// 文件名
	private String mFileName;
	// 图片
	private Bitmap mBitmap;

	public FormImage(String name, String fileName, Bitmap bitmap) {
		mName = name;
		mFileName = fileName;
		mBitmap = bitmap;
	}

	public String getName() {
		return mName;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getMime() {
		return "image/png";
	}

	/**
	 * The picture as PNG bytes; empty for a missing or recycled bitmap.
	 */
	public byte[] getValue() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		}
		return bos.toByteArray();
	}
}
