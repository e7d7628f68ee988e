/*
 * STAND-IN for the push server's protocol (the push server is not rebuilt).
 */
package com.ralnomex.zalvovan.push.protocol;

public class MobileDeviceInfo {
    public String deviceFirmwareVersion;
    public String deviceKey;
    public String deviceModelName;
    public String deviceOSVersion;
    public String macAddress;
    public String simOperatorName;

    public MobileDeviceInfo(String firmware, String deviceKey, String model, String osVersion, String mac, String simOperator) {
        this.deviceFirmwareVersion = firmware;
        this.deviceKey = deviceKey;
        this.deviceModelName = model;
        this.deviceOSVersion = osVersion;
        this.macAddress = mac;
        this.simOperatorName = simOperator;
    }
}
