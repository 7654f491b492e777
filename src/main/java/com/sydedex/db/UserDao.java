/*
 * Keeps each chat account's contacts in the contacts table, keyed by owner and user name.
 * DemoHXSDKHelper.getContactList loads them on first use and saves each contact the chat server
 * adds that is not stored yet. Nick and header are nullable columns, read back as they were
 * written.
 */
package com.sydedex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydedex.client.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 联系人表：the chat contacts of the signed-in chat account.
 */
public class UserDao {
	public static final String TABLE_NAME = "contacts";
	public static final String COLUMN_NAME_OWNER = "owner";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_HEADER = "header";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存一个联系人；the same user name again replaces the row.
	 */
	public void saveContact(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_OWNER, DbOpenHelper.owner());
		values.put(COLUMN_NAME_ID, user.getUsername());
		values.put(COLUMN_NAME_NICK, user.getNick());
		values.put(COLUMN_NAME_HEADER, user.getHeader());
		// replace removes any row with the same owner and user name before inserting, so saving a
		// contact twice leaves one row with the latest nick and header.
		db.replace(TABLE_NAME, null, values);
	}

	/**
	 * 获取联系人列表, by user name.
	 */
	public Map<String, User> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_OWNER + " = ?",
				new String[] { DbOpenHelper.owner() }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
				user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
				user.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER)));
				// The keys come from the username column, which the table makes NOT NULL and
				// unique per owner.
				users.put(user.getUsername(), user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}
}
