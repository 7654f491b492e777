/*
 * Stand-in for the maker's utility library (custom.android.util.FileUtil), which no registry serves:
 * files in the app's private files folder and folders on the external storage.
 */
package custom.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/** The folder relDir under the external storage, created when missing. */
	public static File getSdcardDirectory(String relDir) {
		File dir = new File(Environment.getExternalStorageDirectory(), relDir);
		dir.mkdirs();
		return dir;
	}

	public static boolean haveSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Size in bytes; a folder counts everything in it. */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/** Deletes the file, or the folder with everything in it. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	public static boolean saveFile(Context context, String name, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(context.getFilesDir(), name));
			out.write(data);
			return true;
		} catch (IOException e) {
			Config.e(e);
			return false;
		} finally {
			close(out);
		}
	}

	/** The bytes of the private file, or null when it is missing or unreadable. */
	public static byte[] readFile(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		if (!file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					return null;
				}
				read += n;
			}
			return data;
		} catch (IOException e) {
			Config.e(e);
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Config.e(e);
			}
		}
	}
}
