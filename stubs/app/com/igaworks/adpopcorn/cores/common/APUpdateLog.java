/*
 * STAND-IN for the AdPOPcorn ad SDK (an ad service, not rebuilt): only the members that the app
 * and its example screens call.
 */
package com.igaworks.adpopcorn.cores.common;

public class APUpdateLog {
    public static final String SDK_VERSION = "stand-in 1.0";
}
