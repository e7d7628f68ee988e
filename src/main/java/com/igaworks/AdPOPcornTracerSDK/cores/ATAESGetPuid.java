package com.igaworks.AdPOPcornTracerSDK.cores;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a device id into the tracer's puid: AES under the tracer's key, as lower-case hex. The
 * same id always gives the same puid.
 */
public class ATAESGetPuid {
	private static final byte[] KEY = "adpopcorntracer1".getBytes(Charset.forName("UTF-8"));

	public static String encrypt(String deviceId) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		byte[] sealed = cipher.doFinal(deviceId.getBytes(Charset.forName("UTF-8")));
		StringBuilder hex = new StringBuilder();
		for (byte b : sealed) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
