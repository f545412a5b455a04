/*
 * Keeps static volatile fields, so a value written on a listener's thread is seen by SDK code on
 * other threads. CallStateListener and DisplayChangeListener write these fields. getPackageNames
 * reads the package list that RiskSdkBootstrap holds.
 */
package com.dx.mobile.risk.core;

import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * What the SDK has seen of the device: the call state and whether more than one display is
 * present.
 */
public final class DeviceProbe {
    /**
     * Stays false until the first recordCallState; before that, callState holds only its default
     * 0.
     */
    public static volatile boolean telephonyReady = false;
    public static volatile int callState;
    public static volatile boolean displayBlocked = false;

    /**
     * The call-state listener and callback run on the thread that reports the change.
     */
    public static final Executor executor = Runnable::run;

    public static void recordCallState(int state) {
        callState = state;
        // callState is written before the flag, so a thread that reads telephonyReady as true also
        // sees that state.
        telephonyReady = true;
    }

    /**
     * More than one display means the screen may be mirrored or cast.
     */
    public static boolean isDisplayBlocked(DisplayManager displayManager) {
        // Recomputed from the current displays on every call and cached in the field: one display
        // gives false, two give true.
        displayBlocked = displayManager.getDisplays().length > 1;
        return displayBlocked;
    }

    /**
     * The package names of the last app list, empty before one.
     */
    public static List<String> getPackageNames() {
        List<String> names = new ArrayList<String>();
        // Read once into a local so that the null check and the loop use the same list; null
        // before any app list gives an empty result.
        List<PackageInfo> packages = RiskSdkBootstrap.installedPackages;
        if (packages != null) {
            for (PackageInfo pack : packages) {
                names.add(pack.packageName);
            }
        }
        return names;
    }
}
