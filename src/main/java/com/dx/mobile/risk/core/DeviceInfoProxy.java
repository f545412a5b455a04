package com.dx.mobile.risk.core;

import android.net.wifi.WifiInfo;

import java.util.Map;

/**
 * Each method forwards to NativeBridge with a fixed selector. Results are cast unchecked, so an
 * unexpected type fails at the caller.
 */
public class DeviceInfoProxy {
    public static String getWifiDetails(WifiInfo wifiInfo) {
        return (String) NativeBridge.l(80, wifiInfo);
    }

    public static String getDeviceFingerprint() {
        return (String) NativeBridge.l(79);
    }

    public static boolean hasFeature(String feature) {
        return NativeBridge.z(81, feature);
    }

    public static String getSystemProperty() {
        return (String) NativeBridge.l(83);
    }

    public static Map<String, String> getDeviceProperties() {
        return (Map<String, String>) NativeBridge.l(82);
    }

}
