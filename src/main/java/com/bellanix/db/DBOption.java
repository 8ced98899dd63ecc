/*
 * A SQLite helper at schema version 1 whose single user table, keyed by uid, is created on first
 * open. insertUserInfo replaces any existing row with the same uid, and opens and closes the
 * writable database on each call.
 */
package com.bellanix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：没有存储权限时保存游娱宝用户信息
 */
public class DBOption extends SQLiteOpenHelper {
	private static final String DB_NAME = "joypay.db";

	public DBOption(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (uid TEXT PRIMARY KEY, token TEXT, userType TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertUserInfo(String uid, String token, String userType) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("token", token);
		values.put("userType", userType);
		SQLiteDatabase db = getWritableDatabase();
		db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}
}
