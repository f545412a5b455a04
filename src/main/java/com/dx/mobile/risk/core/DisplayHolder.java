/*
 * Wraps a Display instance. When the class is loaded, it looks up Display's
 * getRealMetrics(DisplayMetrics) once into a shared static; the getName lookup's result is
 * discarded.
 */
package com.dx.mobile.risk.core;

import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public final class DisplayHolder {
    public static Method getRealMetricsMethod;
    public Display display;
    static {
        try {
            // getRealMetricsMethod stays null if this lookup throws; callers must check before
            // invoking.
            getRealMetricsMethod = Display.class.getDeclaredMethod("getRealMetrics",
                    DisplayMetrics.class);
            Display.class.getDeclaredMethod("getName");
        } catch (NoSuchMethodException e) {
        }
    }

    public DisplayHolder(Display display) {
        this.display = display;
    }
}
