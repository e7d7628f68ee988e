/*
 * STAND-IN for the push server's client and for the push server itself (not rebuilt). The
 * server's state is kept here, in the process: registrations by device key. An update for an
 * unknown key is refused (errorCode 1), all-read is accepted for a known key. Answers reach the
 * Handler, when one is given, as a Message whose data holds the *_Res under "result".
 */
package com.ralnomex.zalvovan.push;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.ralnomex.zalvovan.push.protocol.AllReadPushData_Res;
import com.ralnomex.zalvovan.push.protocol.MobileDeviceInfo;
import com.ralnomex.zalvovan.push.protocol.PushInfo;
import com.ralnomex.zalvovan.push.protocol.RegisterPushInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdatePushInfo_Res;

import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class NSP2HttpConnector {
    public static final int OK = 0;
    public static final int UNKNOWN_DEVICE = 1;

    /** The server's registrations: device key to its push info. */
    private static final Map<String, PushInfo> registrations = new HashMap<String, PushInfo>();
    private static final Map<String, MobileDeviceInfo> devices = new HashMap<String, MobileDeviceInfo>();

    /** serverUrl null means the service's own server. */
    public static synchronized void sendPushRegistration(Context context, String serverUrl, MobileDeviceInfo info, PushInfo push,
            Handler handler) {
        require(info != null && push != null && notEmpty(info.deviceKey) && notEmpty(push.registrationId));
        registrations.put(info.deviceKey, push);
        devices.put(info.deviceKey, info);
        reply(handler, new RegisterPushInfo_Res(OK));
    }

    public static synchronized void sendUpdatePushInfo(Context context, String serverUrl, String deviceKey, PushInfo push, Handler handler) {
        require(notEmpty(deviceKey) && push != null && notEmpty(push.registrationId));
        boolean known = registrations.containsKey(deviceKey);
        if (known) registrations.put(deviceKey, push);
        reply(handler, new UpdatePushInfo_Res(known ? OK : UNKNOWN_DEVICE));
    }

    public static synchronized void sendUpdatePushDeviceInfo(Context context, String serverUrl, MobileDeviceInfo info, Handler handler) {
        require(info != null && notEmpty(info.deviceKey));
        boolean known = devices.containsKey(info.deviceKey);
        if (known) devices.put(info.deviceKey, info);
        reply(handler, new UpdatePushInfo_Res(known ? OK : UNKNOWN_DEVICE));
    }

    public static synchronized void sendAllReadPushData(Context context, String serverUrl, String serviceCode, String deviceKey, Handler handler) {
        require(notEmpty(serviceCode) && notEmpty(deviceKey));
        PushInfo push = registrations.get(deviceKey);
        reply(handler, new AllReadPushData_Res(push != null && serviceCode.equals(push.serviceCode) ? OK : UNKNOWN_DEVICE));
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
    }

    /** The SHA-1 of the package name and the MAC address, in hex. */
    public static String generateDeviceKey(Context context, String mac) throws InvalidParameterException {
        require(notEmpty(mac));
        try {
            StringBuilder key = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest((context.getPackageName() + "|" + mac).getBytes("UTF-8"))) {
                key.append(String.format("%02x", b & 0xff));
            }
            return key.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean notEmpty(String value) {
        return value != null && value.length() > 0;
    }

    private static void require(boolean present) {
        if (!present) throw new InvalidParameterException("missing parameter");
    }

    private static void reply(Handler handler, Parcelable result) {
        if (handler == null) return;
        Bundle data = new Bundle();
        data.putParcelable("result", result);
        Message message = handler.obtainMessage();
        message.setData(data);
        handler.sendMessage(message);
    }
}
