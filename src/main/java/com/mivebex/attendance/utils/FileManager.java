/*
 * Resolves image and crash-log locations on external storage and handles file chores around them.
 * The static initializer fixes the cache directory once, at class load. The image getters build
 * paths under that directory, while saved photos get a timestamped name in a separate directory.
 * Other helpers format a directory's size for display, delete a directory, dump a throwable's
 * stack traces to a crash log, and write a bitmap out as JPEG.
 */
package com.mivebex.attendance.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import custom.android.util.Config;
import custom.android.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileManager {

	// 相片保存的路径
	public static final String PATH_IMG = "mivebex" + File.separatorChar
			+ "attendance" + File.separatorChar + "cache" + File.separatorChar;  
	public static final String SAVE_PATH_IMG = "mivebex" + File.separatorChar
			+ "attendance" + File.separatorChar+ "attendance" + File.separatorChar ;
	// 缓存图片的目录
	private static String IMG_PATH;
	// 初始化缓存图片的目录
	static {
		File file = FileUtil.getSdcardDirectory(PATH_IMG);
		// IMG_PATH is set only when the directory exists at class load; otherwise it stays null.
		if (file.exists()) {
			IMG_PATH = file.getPath();
		}
	}

	/**
	 * 内部获取
	 * 
	 * @return
	 */
	public static String getFileDirOfCacheImage() {
		return IMG_PATH;
	}

	public static File getImageFile(String fileName) {
		return new File(IMG_PATH + File.separatorChar + fileName);
	}
	public static File getFile(String fileName){
		return new File(IMG_PATH + File.separatorChar + fileName);
	}

	public static File getSaveImageFile(){
		// The file name is the current millisecond count, so two calls within the same millisecond
		// get the same file name.
		long time = System.currentTimeMillis();
		File file = FileUtil.getSdcardDirectory(SAVE_PATH_IMG);
		
		
		return new File(file.getPath()+File.separatorChar+time+".jpg");
		
	}
	
	
	/**
	 * 获取文件size
	 */
	public static String getCacheSize(Context context, String path) {
		String size = "";
		// A null or empty path reports a size of zero, which formatFileSize turns into "0M".
		if (TextUtils.isEmpty(path)) {
			size = formatFileSize(0);
		} else {
			File file = new File(path);
			long fileSize = FileUtil.getFileSize(file);
			size = formatFileSize(fileSize);
		}
		return size;
	}

	private static String formatFileSize(long dataSize) {

		DecimalFormat df = new DecimalFormat(".00");
		String[] unit = { "B", "K", "M", "G", "T" };
		double size = dataSize;
		int unitIndex = 0;
		// Divides by 1024 and advances the unit until the value drops below 1024; for example,
		// 1536 bytes gives 1.5 at index 1, printed as "1.50K".
		while (size >= 1024 && unitIndex < unit.length) {
			size = size / 1024d;
			unitIndex++;
		}
		String fileSizeString = df.format(size) + unit[unitIndex];
		// Zero formats as ".00" because the pattern has no integer digit, so that result is
		// replaced with "0M".
		if (fileSizeString.equals(".00B")) {
			fileSizeString = "0M";
		}
		return fileSizeString;
	}

	/**
	 * 清空文件（包含文件目录）
	 * 
	 * @param path
	 * @return
	 */
	public static boolean clearCache(Context context, String path) {
		boolean delete = false;
		// Any exception thrown during deletion is reported as false instead of propagating.
		try {
			File picDir = new File(path);
			delete = FileUtil.deleteFile(picDir);
			File file = FileUtil.getSdcardDirectory(PATH_IMG);
		} catch (Exception e) {
			delete = false;
		}
		return delete;
	}

	public static String saveCrashFile(String info, Throwable ex) {

		StringBuffer sb = new StringBuffer();
		if (info != null) {
			sb.append(info + "\n");
		}
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Each cause's stack trace is appended after the top-level trace, walking getCause until
		// it returns null.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
				Locale.CHINA);
		String fileName = null;

		try {
			long timestamp = System.currentTimeMillis();
			String time = formatter.format(new Date());
			fileName = "crash-" + time + "-" + timestamp + ".log";
			// The log is written only when external storage is mounted, but the file name is
			// returned either way. Null comes back only when building or writing the file throws.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory()
						.getPath() + "/lammeng/uc/crash/";

				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + fileName);
				try {
					fos.write(sb.toString().getBytes());
				} finally {
					fos.close();
				}
			}
			return fileName;
		} catch (Exception e) {
			Config.d("an error occured while writing file..." + e);
		}
		return null;

	}

	public static Uri generateImage(Bitmap bitmap, File jpgfile) {
		if (null == bitmap || bitmap.isRecycled()) {
			return null;
		}
		Uri dstImageUri = null;
		FileOutputStream out = null;
		try {
			jpgfile.createNewFile();
			out = new FileOutputStream(jpgfile);
			// Writes JPEG at quality 60. The returned file URI is null if the bitmap is null or
			// recycled, or if any I/O step throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			out.flush();
			dstImageUri = Uri.fromFile(jpgfile);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != out) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return dstImageUri;
	}
}
