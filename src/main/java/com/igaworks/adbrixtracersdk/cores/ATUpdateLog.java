/*
 * Holds the SDK version label as one public, mutable static string.
 */
package com.igaworks.adbrixtracersdk.cores;

public class ATUpdateLog {
	public static String VERSION = "3.0.6a";
}
