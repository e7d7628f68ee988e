package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;

import com.igaworks.adbrixtracersdk.cpe.CPEProgressHandler;
import com.igaworks.adbrixtracersdk.util.image.ImageCacheFactory;

/**
 * Base of the ADBrix tracer: the context it works in and the activity it is on.
 */
public class AdPOPcornTracer2 {
	/** How long the progress popup stays, in milliseconds, unless the app's styler says otherwise. */
	private static final int POPUP_DISPLAY_TIME = 3000;

	protected Context context;
	protected String activityId;

	/** The keys travel in each request's ATRequestParameter; the tracer keeps only its context. */
	public AdPOPcornTracer2(String appkey, String hashkey, String vendor, boolean securityEnable, boolean testServerEnable, Context context) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/** Makes sure the cache that holds the campaigns' icons and images exists. */
	public void initCustomIcon() {
		ImageCacheFactory.getInstance().get("imagecache");
	}

	/** Shows the CPE progress popup; nothing when isPopup is false. */
	public void makeToastPopup(boolean isPopup, String title, String message, int max, int current) {
		if (isPopup) {
			CPEProgressHandler.makeToastPopup(context, title, message, max, current, POPUP_DISPLAY_TIME);
		}
	}
}
