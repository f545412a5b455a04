package com.dx.mobile.risk.core;

import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationManager;

import com.dx.mobile.risk.a.Fcachddk;

import org.json.JSONObject;

/**
 * Ids 0–5 are used here and 6–23 in NativeWrapper, with no overlap.
 */
public class LocationHooks {
    public static JSONObject config;

    public static boolean enabled = false;

    public static boolean checkAppInfo(ApplicationInfo info) {
        return Fcachddk.z(3, info);
    }

    public static String getInternalString() {
        // The cast throws ClassCastException on a non-String result. Null passes through.
        return (String) Fcachddk.l(0);
    }

    public static String getAltString() {
        return (String) Fcachddk.l(4);
    }

    public static void initNativeHooks() throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        Fcachddk.v(5);
    }

    public static void hookLocationManager(LocationManager locationManager) throws NoSuchFieldException, IllegalAccessException {
        Fcachddk.v(2, locationManager);
    }

    public static void hookLocation(Location location) {
        Fcachddk.v(1, location);
    }
}
