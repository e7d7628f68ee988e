/*
 * Keeps a private SharedPreferences file that maps a notice URL to a date string, so a caller can
 * tell whether an entry was stored today. saveTransaction first purges every entry whose value is
 * not today's date in yyyyMMdd form and then writes the new entry. loadTransactions only reads.
 * Both set up the cached preference handle before touching it.
 */
package net.zalvovan.m.marblepop;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DataManager {

	public static final String SETTING_FILENAME = "MarblePop";
	public static final String KEY_DONOTSHOWTODAY = "DoNotShowToday";
	/**
	 * Set once by createPreference, so later calls with a different context reuse the first
	 * handle.
	 */
	private static SharedPreferences preference = null;

	public static void createPreference(Context context) {
		if (preference == null) {
			// Mode 0 is Context.MODE_PRIVATE.
			preference = context.getSharedPreferences(SETTING_FILENAME, 0);
		}
	}
	
	public static void saveTransaction(Context context, JSONObject jsonObject)
	{
		// An empty JSON object returns before the purge, so nothing is removed either.
		if(context == null || 0>=jsonObject.length()) {
			return;
		}
		
		createPreference(context);
		// Values must be in yyyyMMdd form to survive the purge. A value saved yesterday no longer
		// equals today's string and is dropped.
		removeNotUse();
		
		String currentDate = jsonObject.optString("date");
		String noticeUrl = jsonObject.optString("noticeUrl");

		SharedPreferences.Editor editor = preference.edit();
		editor.putString(noticeUrl, currentDate);
		editor.commit();
	}
	
	public static String loadTransactions(Context context, String noticeUrl)
	{
		createPreference(context);

		// Returns "" when there is no entry. The purge runs only on save, so an old date can still
		// be returned here.
		String saveDate = preference.getString(noticeUrl, "");
		
		return saveDate;
	}
	
	private static void removeNotUse(){
		Map<String, ?> keys = preference.getAll();
		Iterator<String> iteratorSetting = keys.keySet().iterator();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date currentDate = new Date();
		String currentDateStr = sdf.format(currentDate);
		
		while (iteratorSetting.hasNext()) {
			String keyStr = iteratorSetting.next();
			String saveDate = preference.getString(keyStr, "");

			// The match must be exact, and each removal is committed on its own.
			if(!saveDate.equals(currentDateStr)){
				System.out.println("Delete not use data");
				SharedPreferences.Editor editor = preference.edit();
				editor.remove(keyStr);
				editor.commit();
			}
		}
	}
}
