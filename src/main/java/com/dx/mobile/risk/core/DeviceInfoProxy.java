package com.dx.mobile.risk.core;

import android.net.wifi.WifiInfo;

import com.dx.mobile.risk.a.Fcachddk;

import java.util.Map;

/**
 * Each method forwards to Fcachddk with a fixed selector. Results are cast unchecked, so an
 * unexpected type fails at the caller.
 */
public class DeviceInfoProxy {
    public static String getWifiDetails(WifiInfo wifiInfo) {
        return (String) Fcachddk.l(80, wifiInfo);
    }

    public static String getDeviceFingerprint() {
        return (String) Fcachddk.l(79);
    }

    public static boolean hasFeature(String feature) {
        return Fcachddk.z(81, feature);
    }

    public static String getSystemProperty() {
        return (String) Fcachddk.l(83);
    }

    public static Map<String, String> getDeviceProperties() {
        return (Map<String, String>) Fcachddk.l(82);
    }

}
