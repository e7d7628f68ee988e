package com.igaworks.adbrixtracersdk.standalone;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * An open device id: 16 random hex digits, made once per install and kept in preferences.
 */
public class OpenUDID_manager {
	private static final String PREFS = "openudid_prefs";
	private static String openUDID;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		openUDID = prefs.getString("openudid", null);
		if (openUDID == null) {
			openUDID = String.format("%016x", new SecureRandom().nextLong());
			prefs.edit().putString("openudid", openUDID).commit();
		}
	}

	/** Null until sync has run. */
	public static String getOpenUDID() {
		return openUDID;
	}
}
