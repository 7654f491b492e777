/*
 * Stores invitations in the new_friends_msgs table of the chat database shared through
 * DbOpenHelper, and tags each row with the chat account signed in when it is written. Reads and
 * deletes touch only the current account's rows. Status updates go by row id alone, which the
 * autoincrement key keeps unique across accounts. Status is kept as the enum's ordinal and turned
 * back through values(), so the order of the InviteMesageStatus constants must not change once
 * rows exist.
 */
package com.sydedex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydedex.client.InviteMessage;
import com.sydedex.client.InviteMessage.InviteMesageStatus;
import com.mivebex.attendance.app.AttendanceApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请与通知表：the invitations of the signed-in chat account and their answers.
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_OWNER = "owner";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_GROUP_NAME = "groupname";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_TIME = "time";

	/**
	 * Comes from DbOpenHelper.getInstance, so every DAO works on the same helper and database.
	 */
	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * For callers that hold no context: the app's.
	 */
	public static InviteMessgeDao getInstance() {
		return new InviteMessgeDao(AttendanceApp.getContext());
	}

	/**
	 * 保存message; the message gets the id of its row, which is also returned.
	 */
	public int saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_OWNER, DbOpenHelper.owner());
		values.put(COLUMN_NAME_FROM, message.getFrom());
		values.put(COLUMN_NAME_GROUP_ID, message.getGroupId());
		values.put(COLUMN_NAME_GROUP_NAME, message.getGroupName());
		values.put(COLUMN_NAME_REASON, message.getReason());
		// The ordinal, not the name, goes in the INTEGER column; getMessagesList maps it back by
		// position.
		values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
		values.put(COLUMN_NAME_TIME, message.getTime());
		// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be written,
		// so in that case the message carries -1.
		int id = (int) db.insert(TABLE_NAME, null, values);
		message.setId(id);
		return id;
	}

	/**
	 * 更新message的状态
	 */
	public void updateMessageStatus(int id, InviteMesageStatus status) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_STATUS, status.ordinal());
		// Matches the row by id only, so pass the id that saveMessage gave the message; the owner
		// column is not checked here.
		db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 获取messges, newest first; never null.
	 */
	public List<InviteMessage> getMessagesList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		// Sorted by time descending, so index 0 is the newest; DemoHXSDKHelper.getContactList
		// counts the BEINVITEED entries of this list.
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_OWNER + " = ?",
				new String[] { DbOpenHelper.owner() }, null, null, COLUMN_NAME_TIME + " DESC");
		try {
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
				msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
				msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
				msg.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_NAME)));
				msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
				msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
				// A stored number outside the enum's range would throw here, so rows must be
				// written through saveMessage or updateMessageStatus.
				msg.setStatus(InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS))]);
				msgs.add(msg);
			}
		} finally {
			// Closed in finally so a failing column read does not leave the cursor open.
			cursor.close();
		}
		return msgs;
	}

	/**
	 * 删除这个用户的所有申请与通知
	 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every invitation from this sender for the current account, not just one row.
		db.delete(TABLE_NAME, COLUMN_NAME_OWNER + " = ? AND " + COLUMN_NAME_FROM + " = ?",
				new String[] { DbOpenHelper.owner(), from });
	}
}
