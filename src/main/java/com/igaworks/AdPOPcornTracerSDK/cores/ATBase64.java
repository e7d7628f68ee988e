package com.igaworks.AdPOPcornTracerSDK.cores;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 in the URL-safe alphabet without padding, so the result can stand in a query string as it
 * is.
 */
public class ATBase64 {
	public static String encodeString(String text) {
		return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")),
				Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
