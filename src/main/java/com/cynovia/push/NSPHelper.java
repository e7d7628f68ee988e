/*
 * Wraps push setup for the app: register and unregister hand the sender id or the context to
 * GCMReceiver, and cancelNotify clears shown notifications the same way. init requests
 * registration first, then reads the stored unread message count through PreferenceSaver; when it
 * is not 0, it reports every push as read to the server. testPush sends a built message through
 * GCMReceiver's test receive path instead of a real push, using the bubblebird instance as
 * context.
 */
package com.cynovia.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ralnomex.kittypong.GCMReceiver;
import com.cynovia.Util;
import com.cynovia.bubble.bubblebird;

@SuppressLint("HandlerLeak")
public class NSPHelper {
    /**
     * Sender id handed to GCMReceiver when registration is requested.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Used here as the log tag, and by PreferenceSaver as the service code in every server
     * request.
     */
    public static final String SERVICE_CODE = "everypong";
    public static final String VERSION = "1.0.0";
    public static final String packagename = "com.ralnomex.kittypong";
    public static final String className = "com.cynovia.bubble.bubblebird";

    public void register(Context context) {
        GCMReceiver.requestRegistGCM(context, SENDER_ID);
    }

    public void unregister(Context context) {
        GCMReceiver.requestUnregistGCM(context);
    }

    /**
     * In this document the count only returns to 0 when the all-read reply succeeds, so a nonzero
     * value means that report is still owed and is sent again on each init.
     */
    public void init(Context context) {
        register(context);

        int read = PreferenceSaver.readMessageCnt(context);

        if (read != 0) {
            PreferenceSaver.SendAllReadPushData(context);
        }
    }

    public void cancelNotify(Context context) {
        GCMReceiver.cancelNotify(context);
    }

    /**
     * Runs the receive path locally, without a server, with a title and an alert prefixed by the
     * application name.
     */
    public void testPush() {
        String message = Util.getApplicationName(bubblebird.getInstance())
                + "\ufffd\ufffd\ufffd\u0532\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07bd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0532\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07bd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0532\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07bd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0532\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07bd\ufffd\ufffd\ufffd\n"
                + "\ufffd\ufffd\ufffd\u0532\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07bd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0532\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07bd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0532\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07bd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0532\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07bd\ufffd\ufffd\ufffd";

        String subject = "\ufffd\ufffd\ufffd\u0532\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0532\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0532\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0532\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

        Log.d(SERVICE_CODE, "build version sdk_int : "
                + Build.VERSION.SDK_INT);
        Log.d(SERVICE_CODE, "build version sdk : " + Build.VERSION.SDK);

        // ACTION_MAIN only carries the extras; the "title" and "alert" keys are what the receive
        // path is given.
        Intent pushIntent = new Intent(Intent.ACTION_MAIN);
        pushIntent.putExtra("title", subject);
        pushIntent.putExtra("alert", message);
        GCMReceiver.testhandleReceiveMessage(bubblebird.getInstance(),
                pushIntent);
    }
}
