/*
 * STAND-IN for the Kakao SDK's logger (the sign-in service is not rebuilt).
 */
package com.kakao.api;

import android.util.Log;

public class Logger {
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void e(String message) {
        Log.e("Kakao", message);
    }
}
