/*
 * Queues group and activity pairs in restore_activity and hands them all back in insertion order.
 * Each DAO is a new object holding only its context, so any number can be created over the same
 * shared database.
 */
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities waiting to be checked against the CPE schedules once those are loaded.
 */
public class ActivityDAOForRestore {
	private final Context context;

	private ActivityDAOForRestore(Context context) {
		this.context = context;
	}

	public static ActivityDAOForRestore getDAO(Context context) {
		return new ActivityDAOForRestore(context);
	}

	public void addItem(String group, String activity) {
		ADBrixDB.get(context).execSQL("INSERT INTO restore_activity (grp, activity) VALUES (?, ?)", new Object[]{group, activity});
	}

	/** The kept activities, oldest first, as {group, activity}; they are removed. */
	public List<String[]> takeItems() {
		SQLiteDatabase db = ADBrixDB.get(context);
		List<String[]> items = new ArrayList<String[]>();
		// Reading and deleting inside one transaction makes the deleted rows the same set that was
		// read. If either step throws, endTransaction runs without setTransactionSuccessful, so it
		// rolls back and nothing is removed.
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery("SELECT grp, activity FROM restore_activity ORDER BY id", null);
			try {
				while (cursor.moveToNext()) items.add(new String[]{cursor.getString(0), cursor.getString(1)});
			} finally {
				cursor.close();
			}
			db.delete("restore_activity", null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return items;
	}
}
