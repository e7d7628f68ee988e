/*
 * STAND-IN for the push server's protocol (the push server is not rebuilt).
 */
package com.ralnomex.zalvovan.push.protocol;

/**
 * flag 0 means the user takes push messages.
 */
public class PushInfo {
    public String registrationId;
    public int flag;
    public String serviceCode;
    public String version;
    public String userKey;

    public PushInfo(String registrationId, int flag, String serviceCode, String version) {
        this.registrationId = registrationId;
        this.flag = flag;
        this.serviceCode = serviceCode;
        this.version = version;
    }
}
