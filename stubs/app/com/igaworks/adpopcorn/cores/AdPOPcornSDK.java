/*
 * STAND-IN for the AdPOPcorn ad SDK (an ad service, not rebuilt): only the members that the app
 * and its example screens call.
 */
package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.util.Log;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornSDK;

/**
 * Keeps the settings it is given; beginAdpopcorn logs them under the tag "AdPOPcorn".
 */
public class AdPOPcornSDK implements IAdPOPcornSDK {
    public static boolean IS_DEV = false;

    private final AdPOPcornParameter parameter;
    private boolean notification;
    private String popicon = "none";
    private boolean log;

    public AdPOPcornSDK(Context context, AdPOPcornParameter parameter) {
        this.parameter = parameter;
    }

    public void showNotificationMessage() {
        notification = true;
    }

    public void setPopiconPosition(float x, float y, boolean percent) {
        popicon = x + "," + y + (percent ? "%" : "px");
    }

    public void setLog(boolean enable) {
        log = enable;
    }

    public void beginAdpopcorn() {
        Log.i("AdPOPcorn", "begin mc=" + parameter.mc + " usn=" + parameter.usn + " notification=" + notification
                + " popicon=" + popicon + " log=" + log + " dev=" + IS_DEV);
    }
}
