package com.cynovia;

import android.util.Log;

import com.ralnomex.kittypong.BuildConfig;

/**
 * The game's log, under one tag. print is written only in a debug build; the others always.
 */
public class Debug {
	private static final String TAG = "kittypong";

	public static boolean isDebugMode() {
		return BuildConfig.DEBUG;
	}

	public static void print(String msg) {
		if (isDebugMode()) Log.d(TAG, String.valueOf(msg));
	}

	public static void warning(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void alter(String msg) {
		Log.e(TAG, "alert: " + msg);
	}
}
