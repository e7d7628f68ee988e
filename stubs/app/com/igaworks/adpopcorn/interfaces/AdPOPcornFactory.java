/*
 * STAND-IN for the AdPOPcorn ad SDK (an ad service, not rebuilt): only the members that the app
 * and its example screens call.
 */
package com.igaworks.adpopcorn.interfaces;

import android.content.Context;

import com.igaworks.adpopcorn.cores.AdPOPcornParameter;
import com.igaworks.adpopcorn.cores.AdPOPcornSDK;

public class AdPOPcornFactory {
    public static IAdPOPcornSDK GetAdPOPcornSDK(Context context, AdPOPcornParameter parameter) {
        return new AdPOPcornSDK(context, parameter);
    }
}
