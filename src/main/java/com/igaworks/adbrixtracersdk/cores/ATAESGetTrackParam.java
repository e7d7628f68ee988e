package com.igaworks.adbrixtracersdk.cores;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals the tracker's "j" parameter under the app's hash key: AES-128-CBC with the MD5 of the hash
 * key as key and a random IV, sent as Base64 of IV + ciphertext. encrypt_hashkey also signs it:
 * "." and the hex HMAC-MD5 of that Base64 text under the hash key follow.
 */
public class ATAESGetTrackParam {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt(String text, String hashkey) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] key = MessageDigest.getInstance("MD5").digest(hashkey.getBytes(UTF8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] sealed = cipher.doFinal(text.getBytes(UTF8));
		byte[] out = new byte[iv.length + sealed.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String encrypt_hashkey(String text, String hashkey) throws Exception {
		String sealed = encrypt(text, hashkey);
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(hashkey.getBytes(UTF8), "HmacMD5"));
		StringBuilder signature = new StringBuilder();
		for (byte b : mac.doFinal(sealed.getBytes(UTF8))) {
			signature.append(String.format("%02x", b & 0xff));
		}
		return sealed + "." + signature;
	}
}
