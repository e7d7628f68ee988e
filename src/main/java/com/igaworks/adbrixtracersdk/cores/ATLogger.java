package com.igaworks.adbrixtracersdk.cores;

import android.util.Log;

/**
 * ADBrix's log. Level 0 is an error; other levels are android.util.Log priorities.
 */
public class ATLogger {

	public void Logging(String tag, StackTraceElement[] trace, String message, int level) {
		Logging(tag, message + ((trace != null && trace.length > 0) ? " at " + trace[0] : ""), level);
	}

	public void Logging(String tag, String message, int level) {
		Log.println(level < Log.VERBOSE ? Log.ERROR : level, tag, String.valueOf(message));
	}
}
