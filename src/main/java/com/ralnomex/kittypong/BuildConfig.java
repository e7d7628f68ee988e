package com.ralnomex.kittypong;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
