/*
 * Static reads and writes of single boolean, int and string settings in one private preferences
 * file. Each call opens the file through getSp and turns the resource id into its text as the key
 * name. Reads return the given default when the key is absent.
 */
package com.mivebex.attendance.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivebex.attendance.R;

/**
 * 设置项的本地存储。每个键是一个字符串资源的id，存储时用该资源的文字作为键名；
 * 文件名取自R.string.key_sharedpreference_name。
 */
public class SharedPreferenceData {

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(
				context.getString(R.string.key_sharedpreference_name), Context.MODE_PRIVATE);
	}

	public static boolean getBooleanSp(Context context, int keyId, boolean defValue) {
		// A keyId that names no string resource makes getString throw Resources.NotFoundException.
		return getSp(context).getBoolean(context.getString(keyId), defValue);
	}

	public static void writeBooleanSp(Context context, int keyId, boolean value) {
		SharedPreferences.Editor editor = getSp(context).edit();
		editor.putBoolean(context.getString(keyId), value);
		// commit writes synchronously on the calling thread, so the next read sees the value.
		editor.commit();
	}

	public static int getIntSp(Context context, int keyId, int defValue) {
		return getSp(context).getInt(context.getString(keyId), defValue);
	}

	public static void writeIntSp(Context context, int keyId, int value) {
		SharedPreferences.Editor editor = getSp(context).edit();
		editor.putInt(context.getString(keyId), value);
		editor.commit();
	}

	public static String getStringSp(Context context, int keyId, String defValue) {
		return getSp(context).getString(context.getString(keyId), defValue);
	}

	public static void writeStringSp(Context context, int keyId, String value) {
		SharedPreferences.Editor editor = getSp(context).edit();
		editor.putString(context.getString(keyId), value);
		editor.commit();
	}
}
