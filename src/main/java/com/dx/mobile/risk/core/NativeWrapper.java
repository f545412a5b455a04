package com.dx.mobile.risk.core;

import android.content.Context;

import com.dx.mobile.risk.a.Fcachddk;

/**
 * Each method forwards a fixed id (6–23) and its arguments, with ints autoboxed, to Fcachddk.
 * Arguments keep the parameter order.
 */
public class NativeWrapper {
    public static String getString(int id) {
        // Like every Object-returning wrapper here, the cast throws ClassCastException on a wrong
        // type. Null passes through.
        return (String) Fcachddk.l(6, id);
    }

    public static byte[] transformBytes(String arg1, byte[] arg2, String arg3) {
        return (byte[]) Fcachddk.l(7, arg1, arg2, arg3);
    }

    public static Context getContext() {
        return (Context) Fcachddk.l(8);
    }

    public static int getIntValue(int id) {
        return Fcachddk.i(9, id);
    }

    /**
     * size and stage are boxed to Integer in the varargs array, in this order.
     */
    public static void recordEvent(String category, int size, int stage, String token) {
        Fcachddk.v(10, category, size, stage, token);
    }

    public static void putValue(String key, String value) {
        Fcachddk.v(11, key, value);
    }

    public static boolean checkPermission(String name) {
        return Fcachddk.z(12, name);
    }

    public static boolean verifyTriple(String arg1, String arg2, String arg3) {
        return Fcachddk.z(13, arg1, arg2, arg3);
    }

    public static String resolveValue(String key, String fallback) {
        return (String) Fcachddk.l(14, key, fallback);
    }

    public static void storeValue(String arg1, String arg2) {
        Fcachddk.v(15, arg1, arg2);
    }

    public static boolean checkPair(String arg1, String arg2) {
        return Fcachddk.z(16, arg1, arg2);
    }

    public static void removeKey(String key) {
        Fcachddk.v(17, key);
    }

    public static String readValue(String key) {
        return (String) Fcachddk.l(18, key);
    }

    public static boolean checkEquals(String arg1, String arg2) {
        return Fcachddk.z(19, arg1, arg2);
    }

    public static String fetchValue(String key) {
        return (String) Fcachddk.l(20, key);
    }

    public static boolean isValid(String value) {
        return Fcachddk.z(21, value);
    }

    public static boolean putTableValue(String table, String key, String value, int code) {
        return Fcachddk.z(22, table, key, value, code);
    }

    public static String readTableValue(String table, String key, int code) {
        return (String) Fcachddk.l(23, table, key, code);
    }
}
