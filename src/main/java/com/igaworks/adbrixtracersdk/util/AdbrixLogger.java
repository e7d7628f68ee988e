package com.igaworks.adbrixtracersdk.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs with an android.util.Log priority; 0 (or any value below VERBOSE) logs an error.
 */
public class AdbrixLogger {
	public static void Logging(Context context, String tag, String message, int level) {
		Log.println(level < Log.VERBOSE ? Log.ERROR : level, tag, String.valueOf(message));
	}
}
