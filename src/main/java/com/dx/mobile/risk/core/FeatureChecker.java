/*
 * Declares only static native methods, so all behaviour lives in the loaded library and none of it
 * can be read here. Most take a long sessionId and a String appId first, and several take their
 * parameters as a String array. Changing a name or signature on the Java side alone breaks its
 * binding.
 */
package com.dx.mobile.risk.core;

import android.content.Context;

/**
 * These calls throw UnsatisfiedLinkError until the library that implements them is loaded, for
 * example through LibraryLoader.loadNativeLibrary. Their names are bound to the native symbols, so
 * they can't be renamed alone.
 */
public class FeatureChecker {

    public static native long sn(Context context);

    public static native String gt(long sessionId, String appId, String[] params);

    public static native void us(long sessionId, String appId, String[] params, long delay);

    public static native void ss(long sessionId, String appId, String scene);

    public static native String gbs(long sessionId, String appId, String[] params, String token);

    public static native boolean idt(long sessionId, String appId, String token);

    public static native void se(int i, int i2, String str);

    public static native String gap(String str);

    public static native void sapl(long allowPrivacyList);

    public static native boolean ipa(long j);

    public static native boolean pn(String str, String str2, int i);

    public static native String gn(String str, int i, String str2);

    public static native boolean rn(String str, int i);

    public static native String gdt(long sessionId, String appId, String[] params);

    public static native void rtc(long sessionId);

    public static native void i(long sessionId, String appId, String[] params);
}
