package com.dx.mobile.risk.a;

/**
 * Native entry points. The first argument is a numeric id; callers pick the method by the return
 * type they need.
 */
public class Fcachddk {
    public static native void v(int id, Object... args);
    public static native boolean z(int id, Object... args);
    public static native byte b(int id, Object... args);
    public static native short s(int id, Object... args);
    public static native char c(int id, Object... args);
    public static native int i(int id, Object... args);
    public static native long j(int id, Object... args);
    public static native float f(int id, Object... args);
    public static native double d(int id, Object... args);
    public static native Object l(int id, Object... args);
    public static native boolean add(Object... args);
}
