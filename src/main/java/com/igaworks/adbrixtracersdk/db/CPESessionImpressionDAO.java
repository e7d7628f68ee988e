package com.igaworks.adbrixtracersdk.db;

import android.content.Context;
import android.database.Cursor;

/**
 * How far each conversion's trigger has come: steps counted, first and last step time. Steps of a
 * trigger that does not continue across sessions are session impressions, cleared when a new
 * session starts.
 */
public class CPESessionImpressionDAO {
	private static final CPESessionImpressionDAO instance = new CPESessionImpressionDAO();

	public static CPESessionImpressionDAO getInstance() {
		return instance;
	}

	public void clearImpressionData(Context context) {
		ADBrixDB.get(context).delete("cpe_progress", "session_only = 1", null);
	}

	/** {steps, first step time, last step time}, or null when none was counted. */
	public long[] getProgress(Context context, String conversionKey) {
		Cursor cursor = ADBrixDB.get(context).rawQuery(
				"SELECT step, first_at, last_at FROM cpe_progress WHERE conversion_key = ?", new String[]{conversionKey});
		try {
			return cursor.moveToFirst() ? new long[]{cursor.getLong(0), cursor.getLong(1), cursor.getLong(2)} : null;
		} finally {
			cursor.close();
		}
	}

	public void saveProgress(Context context, String conversionKey, long step, long firstAt, long lastAt, boolean sessionOnly) {
		ADBrixDB.get(context).execSQL("INSERT OR REPLACE INTO cpe_progress (conversion_key, step, first_at, last_at, session_only)"
				+ " VALUES (?, ?, ?, ?, ?)", new Object[]{conversionKey, step, firstAt, lastAt, sessionOnly ? 1 : 0});
	}
}
