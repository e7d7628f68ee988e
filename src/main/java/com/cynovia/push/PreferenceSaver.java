/*
 * Stores push, login and device state as strings in one private SharedPreferences file named after
 * the package, and drives push registration through NSP2HttpConnector. A new push id enters
 * through writePushRegistrationId. On the first launch it stores device info and sends a full
 * registration. On later launches it sends device info that has changed, then sends either an id
 * update or a fresh registration, chosen by the stored registration flag. Server replies arrive on
 * Handlers that set that flag or reset the unread message count. Missing keys read as "", and
 * several readers turn "" into a default.
 */
package com.cynovia.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ralnomex.zalvovan.push.NSP2HttpConnector;
import com.ralnomex.zalvovan.push.protocol.AllReadPushData_Res;
import com.ralnomex.zalvovan.push.protocol.MobileDeviceInfo;
import com.ralnomex.zalvovan.push.protocol.PushInfo;
import com.ralnomex.zalvovan.push.protocol.RegisterPushInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdatePushInfo_Res;
import com.cynovia.Debug;
import com.cynovia.bubble.bubblebird;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferenceSaver {
    /**
     * Keys for the six device fields written by writeMobileInfo and compared by
     * isChangedMobileInfo; every key shares one file, so each name must be distinct.
     */
    public static final String kFirmware = "keyFirmware";
    public static final String kDeviceKey = "keyDeviceKey";
    public static final String kModelName = "keyModelName";
    public static final String kOSVersion = "keyOSVersion";
    public static final String kMacAddress = "keyMacAddress";
    public static final String kSimOperator = "keySimOperatorName";

    /**
     * kAppLauncingFirst is unset until writeFirstLaunching runs, and that absence is what marks a
     * first launch.
     */
    public static final String kPushRegistrationId = "keyPushRegistrationId";
    public static final String kAuthToken = "keyAuthToken";
    public static final String kZalvovanId = "keyZalvovanID";
    public static final String kZalvovanAlram = "keyZalvovanAlram";
    public static final String kAutoLogin = "kAutoLogin";
    public static final String kAppLauncingFirst = "keyLanchingFirst";

    /**
     * kPushRegistration holds "true" or "false" as written by the reply handlers; kMessageCnt
     * holds a decimal count.
     */
    public static final String kPushRegistration = "keyPushRegistration";
    public static final String kMessageCnt = "kMessageCnt";

    // 네트워크 핸들러
    private static Handler getRegistHandler(final Context context) {
        // The no-argument Handler binds to the Looper of the thread that creates it, so this
        // factory must run on a thread with a Looper; the reply is the "result" parcelable of the
        // message Bundle, and null there is treated as a failed connection.
        Handler registHandler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    Bundle bundle = msg.getData();
                    RegisterPushInfo_Res res = bundle
                            .getParcelable("result");

                    // A failed connection also stores "not registered", so the next id change
                    // takes the full registration path instead of the update path.
                    if (res == null) {
                        PreferenceSaver.writePushRegistration(context, false);
                        Debug.error("connection fail");
                    } else {
                        // Only errorCode 0 counts as registered; any other code stores false.
                        if (res.errorCode == 0) {
                            PreferenceSaver.writePushRegistration(context, true);
                        } else {
                            PreferenceSaver.writePushRegistration(context, false);
                        }

                        String result = res.toString();

                        Debug.error(result);
                    }
                } catch (Exception e) {
                    // An exception while reading the reply is logged, and the flag keeps whatever
                    // was written before it.
                    Debug.alter("getRegistHandler:" + e.getMessage());
                }
            }
        };

        return registHandler;
    }

    private static Handler getUpdatePushInfoHandler(final Context context) {
        // Unlike the registration handler, a missing reply leaves the flag as it was; only a
        // server error code clears it, so a later id change registers again.
        Handler updateHandler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    Bundle bundle = msg.getData();
                    UpdatePushInfo_Res res = bundle
                            .getParcelable("result");

                    if (res == null) {
                        Debug.error("connection fail");
                    } else {
                        if (res.errorCode != 0) {
                            PreferenceSaver.writePushRegistration(context,
                                    false);
                        }

                        String result = res.toString();

                        Debug.error(result);
                    }
                } catch (Exception e) {
                    Debug.alter("getUpdatePushInfoHandler:" + e.getMessage());
                }
            }
        };
        return updateHandler;
    }

    /**
     * Only errorCode 0 resets the stored count to 0; a missing reply or an error code keeps the
     * count, so NSPHelper.init sends the report again next time.
     */
    public static Handler getSendAllReadHalder(final Context context) {
        Handler registHandler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                AllReadPushData_Res res = bundle
                        .getParcelable("result");

                if (res == null) {
                    Debug.error("getSendAllReadHalder : connect fail action");
                } else if (res.errorCode == 0) {
                    Debug.print("getSendAllReadHalder : success");
                    writeMessageCnt(context, 0);
                } else {
                    Debug.error("getSendAllReadHalder fail : " + res.errorCode);
                }
            }
        };
        return registHandler;
    }

    /**
     * The report is keyed by the device key; an exception while building or sending it is logged
     * and swallowed, and the count stays as it is because only the handler resets it.
     */
    public static void SendAllReadPushData(Context context) {
        Debug.print("SendAllReadPushData");
        try {
            NSP2HttpConnector.sendAllReadPushData(context, null,
                    NSPHelper.SERVICE_CODE, readDeviceKey(context),
                    getSendAllReadHalder(context));
        } catch (Exception e) {
            Debug.alter("SendAllReadPushData : " + e.getMessage());
        }
    }

    // 최초 실행 확인
    public static boolean readFirstLaunching(Context context) {
        // True only while the key has never been written: any stored value, "true" as well as
        // "false", makes this false.
        return read(context, kAppLauncingFirst).equals("");
    }

    // 최초 실행 여부 쓰기
    public static void writeFirstLaunching(Context context, boolean status) {
        String val = "true";

        if (status == false) {
            val = "false";
        }

        write(context, kAppLauncingFirst, val);
    }

    // 푸쉬 등록 여부 읽기
    public static boolean readPushRegistraion(Context context) {
        // Unset and "false" both mean not registered; any other stored value counts as registered.
        String result = read(context, kPushRegistration);

        if (result.equals("")) {
            return false;
        }

        if (result.equals("false")) {
            return false;
        }

        return true;
    }

    // 푸쉬 등록 여부 쓰기
    public static void writePushRegistration(Context context, boolean result) {
        String param = "true";

        if (result == false) {
            param = "false";
        }

        write(context, kPushRegistration, param);
    }

    // 메시지 카운트 읽기
    public static int readMessageCnt(Context context) {
        // An unset count reads as 0; otherwise the text is parsed as a decimal, e.g. "3" gives 3.
        String read = read(context, kMessageCnt);

        if (read == null || read.equals("")) {
            return 0;
        }

        return Integer.parseInt(read);
    }

    // 메시지 카운트 쓰기
    public static void writeMessageCnt(Context context, int count) {
        write(context, kMessageCnt, Integer.toString(count));
    }

    // 모바일 디바이스 정보 읽기
    public static MobileDeviceInfo readMobileInfo(Context context) {
        // A new object is built on every call, with "" for each field never written.
        MobileDeviceInfo info = new MobileDeviceInfo(read(context, kFirmware),
                read(context, kDeviceKey), read(context, kModelName),
                read(context, kOSVersion), read(context, kMacAddress),
                read(context, kSimOperator));
        return info;
    }

    // 모바일 디바이스 정보 쓰기
    public static void writeMobileInfo(Context context, MobileDeviceInfo info) {
        // Each field is written with its own commit, one after another.
        String firm = info.deviceFirmwareVersion;
        String devicekey = info.deviceKey;
        String model = info.deviceModelName;
        String os = info.deviceOSVersion;
        String mac = info.macAddress;
        String sim = info.simOperatorName;

        write(context, kFirmware, firm);
        write(context, kDeviceKey, devicekey);
        write(context, kModelName, model);
        write(context, kOSVersion, os);
        write(context, kMacAddress, mac);
        write(context, kSimOperator, sim);
    }

    // 디바이스 정보 변경 경우
    public static boolean isChangedMobileInfo(Context context,
            MobileDeviceInfo info) {
        // Each stored field is compared with info, and a differing value is written at once, so
        // the method both detects and records the change; a second call with the same info returns
        // false.
        boolean isChanged = false;
        String firm = info.deviceFirmwareVersion;
        String devicekey = info.deviceKey;
        String model = info.deviceModelName;
        String os = info.deviceOSVersion;
        String mac = info.macAddress;
        String sim = info.simOperatorName;

        if (!read(context, kFirmware).equals(firm)) {
            isChanged = true;
            write(context, kFirmware, firm);
        }

        // The device key is the exception: a differing key is stored and counted as a change only
        // when no key is stored, so an existing key is never replaced.
        String dk = read(context, kDeviceKey);
        if (!dk.equals(devicekey)) {
            if (dk.equals("")) {
                isChanged = true;
                write(context, kDeviceKey, devicekey);
            }
        }
        if (!read(context, kModelName).equals(model)) {
            isChanged = true;
            write(context, kModelName, model);
        }
        if (!read(context, kOSVersion).equals(os)) {
            isChanged = true;
            write(context, kOSVersion, os);
        }
        if (!read(context, kMacAddress).equals(mac)) {
            isChanged = true;
            write(context, kMacAddress, mac);
        }
        if (!read(context, kSimOperator).equals(sim)) {
            isChanged = true;
            write(context, kSimOperator, sim);
        }

        return isChanged;
    }

    // 디바이스키 읽기
    public static String readDeviceKey(Context context) {

        MobileDeviceInfo mainfo = PreferenceSaver.readMobileInfo(context);
        if (mainfo != null) {
            // With no stored key, one is generated from the MAC address and set only on the
            // returned object, not written back, so each such call generates it again; if
            // generation throws, the stored "" is returned.
            if (mainfo.deviceKey == null || mainfo.deviceKey.equals("")) {
                String mac = NSP2HttpConnector.getMacAddress(context);
                try {
                    String key = NSP2HttpConnector.generateDeviceKey(context,
                            mac);
                    mainfo.deviceKey = key;
                } catch (InvalidParameterException e) {
                    e.printStackTrace();

                }
            }
        } else {
            PreferenceSaver.isChangedMobileInfo(context, getDeviceInfo(context));
        }

        return mainfo.deviceKey;
    }

    // 푸쉬아이디 읽기
    public static String readPushRegistrationId(Context context) {
        String pushId = read(context, kPushRegistrationId);
        return pushId;
    }

    // 푸쉬아이디 변경 등록
    private static void updatePushRegistrationId(Context context,
                                                 String registrationid) {
        // The push setting becomes the request flag: "true", also the value for an unset setting,
        // gives 0, and anything else gives 1.
        int flag = 1;

        if (readAlram(context).equals("true")) {
            flag = 0;
        }

        PushInfo push = new PushInfo(registrationid, flag, NSPHelper.SERVICE_CODE,
                NSPHelper.VERSION);

        // After a successful registration, only the id is updated under the device key; otherwise
        // a full registration is sent with the stored device info and the social user id as
        // userKey.
        if (readPushRegistraion(context)) {
            String devicekey = PreferenceSaver.readDeviceKey(context);
            Handler updateHandler = getUpdatePushInfoHandler(context);

            // Only these two exception types are caught here; any other one reaches
            // writePushRegistrationId, which catches everything.
            try {
                NSP2HttpConnector.sendUpdatePushInfo(context, null, devicekey,
                        push, updateHandler);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (InvalidParameterException e) {
                e.printStackTrace();
            }
        } else {
            MobileDeviceInfo info = readMobileInfo(context);
            Handler registHandler = getRegistHandler(context);
            push.userKey = bubblebird.getSocialInstance().getUserId();
            try {
                NSP2HttpConnector.sendPushRegistration(context, null, info,
                        push, registHandler);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (InvalidParameterException e) {
                e.printStackTrace();
            }
        }
    }

    // 모바일 정보 갖고옴
    public static MobileDeviceInfo getDeviceInfo(Context context) {
        // Returns null when generateDeviceKey throws InvalidParameterException; callers take null
        // to mean no device info yet.
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String mac = NSP2HttpConnector.getMacAddress(context);
        String firm = telManager.getDeviceSoftwareVersion();

        String key;
        MobileDeviceInfo info = null;
        try {
            key = NSP2HttpConnector.generateDeviceKey(context, mac);
            String model = android.os.Build.MODEL;
            String os = android.os.Build.VERSION.RELEASE;
            String sim = telManager.getSimOperatorName();

            info = new MobileDeviceInfo(firm, key, model, os, mac, sim);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        }

        return info;
    }

    // 디바이스 정보 갖고와서 체크 후 변경 시 전송
    public static void checkingDeviceInfo(Context context) {
        MobileDeviceInfo info;

        info = getDeviceInfo(context);
        // Device info is sent only when isChangedMobileInfo reports a change, and that call has
        // already stored the new values; no reply handler is passed, so the outcome is not
        // recorded.
        if (info != null && isChangedMobileInfo(context, info)) {
            try {
                NSP2HttpConnector.sendUpdatePushDeviceInfo(context, null, info,
                        null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (InvalidParameterException e) {
                e.printStackTrace();
            }
        }
    }

    // 푸쉬아이디 쓰기
    public static void writePushRegistrationId(Context context, String val) {
        try {
            String registrationid = readPushRegistrationId(context);
            boolean isPushIdChanged = false;

            // Nothing happens when val equals the stored id, so a repeated delivery of the same id
            // sends no request.
            if (!registrationid.equals(val)) {
                isPushIdChanged = true;
                // The new id is stored before any request is built.
                write(context, kPushRegistrationId, val);

                // First launch: device info is stored in full, not through isChangedMobileInfo,
                // and a full registration is sent whatever the registration flag holds.
                if ( readFirstLaunching(context)) {
                    MobileDeviceInfo deviceInfo = getDeviceInfo(context);
                    if (deviceInfo == null) {
                        // No device key yet: the old id goes back, so the next id delivery retries.
                        write(context, kPushRegistrationId, registrationid);
                        return;
                    }
                    writeMobileInfo(context, deviceInfo);
                    int flag = 1;
                    if (readAlram(context).equals("true")) {
                        flag = 0;
                    }

                    PushInfo push = new PushInfo(val, flag,
                            NSPHelper.SERVICE_CODE, NSPHelper.VERSION);
                    MobileDeviceInfo info = readMobileInfo(context);
                    Handler registHandler = getRegistHandler(context);
                    push.userKey = bubblebird.getSocialInstance().getUserId();
                    try {
                        NSP2HttpConnector.sendPushRegistration(context, null,
                                info, push, registHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The marker is written once the request has been handed off, before any
                    // reply; a failed registration is tracked by the flag the handler writes.
                    writeFirstLaunching(context, false);
                } else {
                    // On later launches, changed device info is sent first, then the new id as an
                    // update or as a fresh registration.
                    checkingDeviceInfo(context);

                    if (isPushIdChanged) {
                        updatePushRegistrationId(context, val);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in this flow, including one from the helpers, is logged and dropped;
            // the new id may already be stored by then.
            Debug.alter("writePushRegistrationId:" + e.getMessage());
        }
    }

    // 어센틱 토큰 읽기
    public static String readAuthToken(Context context) {
        String token = read(context, kAuthToken);
        return token;
    }

    // 어센틱 토큰 쓰기
    public static void writeAuthToken(Context context, String val) {
        write(context, kAuthToken, val);
    }

    // 자동 로그인 세팅 읽기
    public static String readAutoLogin(Context context) {
        String autoLogin = read(context, kAutoLogin);

        // An unset auto-login setting reads as "true".
        if (autoLogin.equals("")) {
            autoLogin = "true";
        }

        return autoLogin;
    }

    // 자동 로그인 세팅 쓰기
    public static void writeAutoLogin(Context context, String val) {
        write(context, kAutoLogin, val);
    }

    // 로그인 아이디 읽기
    public static String readLoginId(Context context) {
        String loginId = read(context, kZalvovanId);
        return loginId;
    }

    // 로그인 아이디 쓰기
    public static void writeLoginId(Context context, String val) {
        write(context, kZalvovanId, val);
    }

    // 푸쉬 설정 읽기
    public static String readAlram(Context context) {
        String alram = read(context, kZalvovanAlram);

        // An unset push setting reads as "true", which the registration code turns into flag 0.
        if (alram.equals("")) {
            alram = "true";
        }

        return alram;
    }

    // 푸쉬 설정 쓰기
    public static void writeAlram(Context context, String val) {
        write(context, kZalvovanAlram, val);
    }

    // 클리어
    public static void clear(Context context) {
        // Removes every key in the file, including the device key and the first-launch marker, so
        // the next new push id is handled as a first launch.
        String packageName = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences(packageName,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.clear();
        ed.commit();
    }

    // 한개 쓰기
    private static void write(Context context, String key, String val) {
        String packageName = context.getPackageName();
        // Every accessor opens the same package-named file; commit writes synchronously, so the
        // caller waits for the disk write.
        SharedPreferences prefs = context.getSharedPreferences(packageName,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, val);
        ed.commit();
    }

    // 리스트 쓰기
    public static void writeList(Context context, Map<String, String> data) {
        String packageName = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences(packageName,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();

        // All entries share one editor and one commit, so they are saved together.
        for (String key : data.keySet()) {
            ed.putString(key, data.get(key));
        }

        ed.commit();
    }

    // 삭제
    public static void remove(Context context, String key) {
        String packageName = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences(packageName,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(key);
        ed.commit();
    }

    // 리스트 삭제
    public static void removeList(Context context, List<String> keys) {
        String packageName = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences(packageName,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();

        // All removals are applied in a single commit.
        for (String key : keys) {
            ed.remove(key);
        }

        ed.commit();
    }

    // 한개 읽기
    private static String read(Context context, String key) {
        String packageName = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences(packageName,
                Activity.MODE_PRIVATE);
        // A missing key comes back as "", which is why readers test for "" and not null.
        String val = prefs.getString(key, "");
        return val;
    }

    // 리스트 읽기
    public static Map<String, String> readList(Context context,
            List<String> keys) {
        String packageName = context.getPackageName();
        HashMap<String, String> data = new HashMap<String, String>();

        SharedPreferences prefs = context.getSharedPreferences(packageName,
                Activity.MODE_PRIVATE);

        // Every requested key appears in the result, mapped to "" when unset.
        for (String key : keys) {
            String val = prefs.getString(key, "");
            data.put(key, val);
        }

        return data;
    }
}
