/*
 * Persists Serializable objects as GZIP-compressed Java serialization in app-private files named
 * after each class's simple name, so each class holds at most one saved object. Saving deletes the
 * old file first and then writes the new one. Reading rebuilds the same stream chain and yields
 * null when the file is missing or cannot be decoded. The token helpers apply this to UserData.
 */
package com.mivebex.attendance.utils;

import android.content.Context;

import com.mivebex.attendance.client.UserData;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class UserKeeper {
	public static void keepToken(Context context, UserData token) {
		clear(context);
		keepSerializable(context, token);
	}

	public static boolean clear(final Context context) {
		return clear(context, UserData.class);
	}

	public static UserData readToken(final Context context) {
		return (UserData) readSerializable(context, UserData.class);
	}

	public static void keepSerializable(Context context, Serializable value) {
		// The file is keyed on the simple name only, so two classes with the same simple name in
		// different packages share one file.
		String fileName = value.getClass().getSimpleName();
		clear(context, value.getClass());// 删除以前存过的
		ObjectOutputStream oos = null;

		try {
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			GZIPOutputStream gos = new GZIPOutputStream(fos);
			oos = new ObjectOutputStream(gos);
			oos.writeObject(value);
			oos.flush();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing oos in finally also closes the GZIP and file streams beneath it.
			if (oos != null) {
				try {
					oos.close();
					oos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static boolean clear(final Context context,
			final Class<? extends Serializable> clazz) {

		// 每个clazz的数据只保存一份，
		String fileName = clazz.getSimpleName();

		// deleteFile returns false when there was no file to delete.
		return context.deleteFile(fileName);
	}

	public static Serializable readSerializable(Context context,
			Class<? extends Serializable> clazz) {
		Serializable serializable = null;

		String fileName = clazz.getSimpleName();

		ObjectInputStream ois = null;
		FileInputStream fis = null;

		try {
			fis = context.openFileInput(fileName);
			GZIPInputStream gis = new GZIPInputStream(fis);
			ois = new ObjectInputStream(gis);
			serializable = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (StreamCorruptedException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
		} finally {
			// If the GZIP or object stream could not be built, only the file stream exists, so it
			// is closed directly.
			if (ois != null) {
				try {
					ois.close();
					ois = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return serializable;
	}

}
