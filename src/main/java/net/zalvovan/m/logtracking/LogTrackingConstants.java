/*
 * Fixed strings for log tracking; LogTracking sends VERSION as the ver field.
 */
package net.zalvovan.m.logtracking;

public class LogTrackingConstants {
    public static final String VERSION = "1.0.0";
    
    public static String LOG_COLLECTOR_URL_FIRST = "http://nlc.zalvovan.net/mobile/";
    public static String LOG_COLLECTOR_URL_END = "/tr";
}
