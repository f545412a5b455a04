package com.dx.mobile.risk.core;

import android.content.Context;

/**
 * These calls throw UnsatisfiedLinkError until the library that implements them is loaded, for
 * example through LibraryLoader.loadNativeLibrary. Their names are bound to the native symbols, so
 * they can't be renamed alone.
 */
public class FeatureChecker {

    public static native long sn(Context context);

    public static native String gt(long j, String str, String[] str2);

    public static native void us(long j, String str, String[] str2, long j2);

    public static native void ss(long j, String str, String str2);

    public static native String gbs(long j, String str, String[] str2, String str3);

    public static native boolean idt(long j, String str, String str2);

    public static native void se(int i, int i2, String str);

    public static native String gap(String str);

    public static native void sapl(long j);

    public static native boolean ipa(long j);

    public static native boolean pn(String str, String str2, int i);

    public static native String gn(String str, int i, String str2);

    public static native boolean rn(String str, int i);

    public static native String gdt(long j, String str, String[] str2);

    public static native void rtc(long j);

    public static native void i(long j, String str, String[] str2);
}
