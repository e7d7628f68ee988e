/*
 * Derives a device identifier from the telephony device ID, and falls back to the Wi-Fi MAC
 * address when no device ID is available. getPUID hashes the device ID to MD5 hex, while
 * getAESPuid passes whichever value it finds through ATAESGetPuid.encrypt. Both public lookups
 * store the given Context in a field that getAnotherPUID and ToastLog read, so one of them must
 * run before those are used on their own.
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ATGetPUID {
	private Context context;

	private void ToastLog(String message) {
		ATLogger.ToastLog(message, context);
	}

	public ATGetPUID() {
	}

	@Deprecated
	public String getPUID(Context context) {

		this.context = context;

		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String puid = null;

		if (telManager != null && telManager.getDeviceId() != null) {
			Log.d("[TRACER]", telManager.getDeviceId());
			puid = getMd5Value(telManager.getDeviceId());
		} else {

			// Falls back to the MAC-based value. It is null when the adapter reports no address
			// and empty when the lookup throws.
			String AES_Puid = getAnotherPUID();

			if (AES_Puid == null) {
				puid = null;
			} else {
				Log.d("[TRACER]", AES_Puid);
				puid = AES_Puid;
			}

		}

		return puid;
	}
	
	public String getAESPuid(Context context) {

		this.context = context;

		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String puid = null;
		
		if (telManager != null && telManager.getDeviceId() != null) {
			try {
				puid = ATAESGetPuid.encrypt(telManager.getDeviceId());
			} catch (Exception e) {
				Log.d("[TRACER]", "get AES puid ERROR");
				e.printStackTrace();
				puid = "";
			}
		} else {

			String AES_Puid = getAnotherPUID();

			// Every failure path in this method yields an empty string rather than null.
			if (AES_Puid == null) {
				puid = "";
			} else {
				try {
					puid = ATAESGetPuid.encrypt(AES_Puid);
				} catch (Exception e) {
					Log.d("[TRACER]", "get AES puid ERROR");
					e.printStackTrace();
					puid = "";
				}
			}

		}

		return puid;
	}

	public String getAnotherPUID() {

		String puid = "";

		// A null context, for instance when no lookup has set it yet, throws inside this block and
		// ends as an empty string.
		try {

			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			final String macAddress = wifiInfo.getMacAddress();

			if (macAddress == null) {
				return null;
			} else {
				String macAddrInMD5 = ATAESGetPuid.encrypt(macAddress);
				Log.d("[TRACER]", macAddrInMD5);
				puid = wifiInfo.getMacAddress();
			}

		} catch(Exception e) {
			Log.d("[TRACER]", "get AES puid ERROR");
			e.printStackTrace();
			puid = "";
		}
		return puid;
	}

	public String getMd5Value(String sBody) {
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			byte[] messageDigest = digest.digest(sBody.getBytes());
			// Signum 1 keeps the digest positive. toString(16) drops leading zeros, so a digest
			// starting with byte 0x0a gives 31 digits and the loop pads it back to 32.
			BigInteger number = new BigInteger(1, messageDigest);

			String temp = number.toString(16);
			while (temp.length() < 32) {
				temp = "0" + temp;
			}

			return temp;
		} catch (NoSuchAlgorithmException e) {
			ToastLog("Mac address md5 Error");
			e.printStackTrace();
		}
		return null;
	}
}
