/*
 * Holds one SQLite connection, opened by init, which every query uses. init must run after the
 * root path is set and before any other call. Each account is one row keyed by username, so
 * logging in again replaces the row and renews login_time, the value that HYGameUserInfo sorts by.
 */
package com.nordevik.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that have logged in on this device, in an SQLite database in the sjsdk folder
 * that HYGameConstants.initFileRootPath makes.
 */
public class UserDBManager {

	private static final String TABLE = "user_info";

	private static UserDBManager manager;
	private SQLiteDatabase db;

	public static UserDBManager getInstance() {
		if (manager == null) {
			manager = new UserDBManager();
		}
		return manager;
	}

	public void init(Context context) {
		File file = new File(HYGameConstants.HYGameSDK_File_Root_Path + "/" + HYGameConstants.DIR_NAME, "hygame_user.db");
		// Reopens only when the connection is closed or the path has changed, so repeated init
		// calls keep one connection.
		if (db != null && db.isOpen() && file.getPath().equals(db.getPath())) {
			return;
		}
		if (db != null) {
			db.close();
		}
		db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// IF NOT EXISTS lets init open an existing file without losing its stored accounts.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (username TEXT PRIMARY KEY, password TEXT, third TEXT,"
				+ " is_bind_phone TEXT, is_phone TEXT, is_identity TEXT, login_time INTEGER)");
	}

	public boolean checkTableIsEmpty() {
		// True when no account has been stored yet.
		return DatabaseUtils.queryNumEntries(db, TABLE) == 0;
	}

	public List<HYGameUserInfo> getAllUserInfo() {
		List<HYGameUserInfo> list = new ArrayList<HYGameUserInfo>();
		// Rows come in no set order; callers sort them, as the auto-login screen does.
		Cursor cursor = db.query(TABLE, new String[] { "username", "password", "login_time" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			list.add(new HYGameUserInfo(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
		}
		cursor.close();
		return list;
	}

	/**
	 * Stores the account with the time of this login, replacing the row of a name that is there.
	 */
	public void addNormalUserInfo(String name, String password, String third, String isBindPhone, String isPhone,
			String isIdentity) {
		ContentValues values = new ContentValues();
		values.put("username", name);
		values.put("password", password);
		values.put("third", third);
		values.put("is_bind_phone", isBindPhone);
		values.put("is_phone", isPhone);
		values.put("is_identity", isIdentity);
		values.put("login_time", System.currentTimeMillis());
		// CONFLICT_REPLACE drops the old row with the same username before inserting, so each name
		// appears once.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
