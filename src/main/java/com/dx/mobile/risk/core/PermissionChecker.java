/*
 * Static boolean queries passed to Fcachddk.z with fixed selectors. checkFeatures wraps the
 * varargs array as the single element of an Object array.
 */
package com.dx.mobile.risk.core;

import com.dx.mobile.risk.a.Fcachddk;

public final class PermissionChecker {
    public static boolean isSupported() {
        return Fcachddk.z(84);
    }

    public static boolean checkFeatures(String... features) {
        Object[] args = new Object[1];
        args[0] = features;
        return Fcachddk.z(85, args);
    }
}
