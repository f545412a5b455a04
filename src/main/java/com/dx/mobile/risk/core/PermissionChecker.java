package com.dx.mobile.risk.core;

public final class PermissionChecker {
    public static boolean isSupported() {
        return NativeBridge.z(84);
    }

    /**
     * Wrapping keeps the String array as one argument instead of having it spread as separate
     * varargs.
     */
    public static boolean checkFeatures(String... features) {
        Object[] args = new Object[1];
        args[0] = features;
        return NativeBridge.z(85, args);
    }
}
