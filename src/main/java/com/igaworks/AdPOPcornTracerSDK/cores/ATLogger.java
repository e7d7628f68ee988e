package com.igaworks.AdPOPcornTracerSDK.cores;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The tracer's log. Toast logs are shown only after EnableToastLog (the tracer's setLog(true)).
 */
public class ATLogger {
	private static final String TAG = "[TRACER]";
	private static boolean toastLog = false;

	public static void EnableToastLog() {
		toastLog = true;
	}

	public static void DisableToastLog() {
		toastLog = false;
	}

	public static void ToastLog(String message, Context context) {
		Log.d(TAG, message);
		if (toastLog && context != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * level 0 is an error, any other a debug line; the first trace element says where.
	 */
	public void Logging(String tag, StackTraceElement[] trace, String message, int level) {
		String where = (trace != null && trace.length > 0) ? " at " + trace[0] : "";
		Log.println(level == 0 ? Log.ERROR : Log.DEBUG, tag, message + where);
	}
}
