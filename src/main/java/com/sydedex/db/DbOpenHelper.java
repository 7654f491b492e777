package com.sydedex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chat.EMChatManager;

/**
 * 聊天数据库：the contacts and the invitations of every chat account that signs in on this phone.
 * Each row carries its owner, the chat user name that was signed in when it was saved.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "chat.db";
	private static final int DATABASE_VERSION = 1;

	private static DbOpenHelper instance;

	private static final String CREATE_CONTACTS_TABLE = "CREATE TABLE " + UserDao.TABLE_NAME + " ("
			+ UserDao.COLUMN_NAME_OWNER + " TEXT NOT NULL, "
			+ UserDao.COLUMN_NAME_ID + " TEXT NOT NULL, "
			+ UserDao.COLUMN_NAME_NICK + " TEXT, "
			+ UserDao.COLUMN_NAME_HEADER + " TEXT, "
			+ "PRIMARY KEY (" + UserDao.COLUMN_NAME_OWNER + ", " + UserDao.COLUMN_NAME_ID + "))";

	private static final String CREATE_INVITE_MESSAGE_TABLE = "CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " ("
			+ InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ InviteMessgeDao.COLUMN_NAME_OWNER + " TEXT NOT NULL, "
			+ InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_GROUP_NAME + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
			+ InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER)";

	private DbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	/** The chat account whose rows are read and written now; "" when no one is signed in. */
	static String owner() {
		String owner = EMChatManager.getInstance().getCurrentUser();
		return owner != null ? owner : "";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CONTACTS_TABLE);
		db.execSQL(CREATE_INVITE_MESSAGE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
