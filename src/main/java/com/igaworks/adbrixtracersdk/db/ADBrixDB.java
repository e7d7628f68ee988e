/*
 * Opens the one SQLite file behind the three DAOs and creates its three tables on first open.
 * Every DAO call goes through get, which returns a writable database bound to the application
 * context.
 */
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database of the three DAOs.
 */
class ADBrixDB extends SQLiteOpenHelper {
	private static ADBrixDB instance;
	private final Context application;

	private ADBrixDB(Context application) {
		super(application, "adbrix.db", null, 1);
		this.application = application;
	}

	static synchronized SQLiteDatabase get(Context context) {
		Context application = context.getApplicationContext();
		// A new helper is made when none exists or when the application context differs by
		// reference, so a database opened for one context is never handed to another.
		if (instance == null || instance.application != application) instance = new ADBrixDB(application);
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE retry_conversion (conversion_key TEXT PRIMARY KEY, retry_count INTEGER NOT NULL)");
		db.execSQL("CREATE TABLE restore_activity (id INTEGER PRIMARY KEY AUTOINCREMENT, grp TEXT NOT NULL, activity TEXT NOT NULL)");
		db.execSQL("CREATE TABLE cpe_progress (conversion_key TEXT PRIMARY KEY, step INTEGER NOT NULL, first_at INTEGER NOT NULL,"
				+ " last_at INTEGER NOT NULL, session_only INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
