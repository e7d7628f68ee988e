/*
 * Holds the version sent as "ver" and the two URL parts placed around the log type.
 */
package net.zalvovan.m.platform.logcollector;

/**
 * <p>
 * Log Collector Constants
 * </p>
 */
public class LogCollectorConstants {
	public static final String VERSION = "1.0.0";
	public static String LOG_COLLECTOR_URL_FIRST = "https://logs.example/mobile/";
	public static String LOG_COLLECTOR_URL_END = "/tr";
}
