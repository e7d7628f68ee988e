/*
 * Keeps a retry count per conversion key in retry_conversion. updateOrInsertConversionForRetry
 * records each resend, getRetryConversions lists every key with its count, and removeRetryCount
 * drops a key.
 */
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igaworks.adbrixtracersdk.model.RetryCompleteConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions whose completion the tracker refused, with how often they were sent again.
 */
public class ConversionDAOForRetryCompletion {
	private final Context context;

	private ConversionDAOForRetryCompletion(Context context) {
		this.context = context;
	}

	public static ConversionDAOForRetryCompletion getDAO(Context context) {
		return new ConversionDAOForRetryCompletion(context);
	}

	/** A new key starts at 0; a known one counts one more retry. */
	public void updateOrInsertConversionForRetry(String conversionKey) {
		SQLiteDatabase db = ADBrixDB.get(context);
		// The update runs before the insert so a new key is not bumped. For an unknown key the
		// update matches no row and the insert adds it at 0. For a key at 2 the update makes it 3
		// and the primary key makes the insert a no-op.
		db.execSQL("UPDATE retry_conversion SET retry_count = retry_count + 1 WHERE conversion_key = ?", new Object[]{conversionKey});
		db.execSQL("INSERT OR IGNORE INTO retry_conversion (conversion_key, retry_count) VALUES (?, 0)", new Object[]{conversionKey});
	}

	public List<RetryCompleteConversion> getRetryConversions() {
		List<RetryCompleteConversion> retries = new ArrayList<RetryCompleteConversion>();
		Cursor cursor = ADBrixDB.get(context).rawQuery("SELECT conversion_key, retry_count FROM retry_conversion", null);
		try {
			while (cursor.moveToNext()) retries.add(new RetryCompleteConversion(cursor.getString(0), cursor.getInt(1)));
		} finally {
			cursor.close();
		}
		return retries;
	}

	public void removeRetryCount(String conversionKey) {
		ADBrixDB.get(context).delete("retry_conversion", "conversion_key = ?", new String[]{conversionKey});
	}
}
