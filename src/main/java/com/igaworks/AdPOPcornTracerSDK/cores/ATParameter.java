/*
 * Plain holder: each setter stores its value as given and the matching getter returns the last
 * value set. The three keys start null until set, while activity starts as "", so getActivity
 * never returns null unless null is set.
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

/**
 * The keys and the activity id that the tracer sends.
 */
public class ATParameter {
	private String appkey;
	private String vendor;
	private String hashKey;
	private String activity = "";

	public String getAppKey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getHashKey() {
		return hashKey;
	}

	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}
}
