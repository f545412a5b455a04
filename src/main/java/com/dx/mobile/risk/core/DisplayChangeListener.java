/*
 * Reruns the multi-display check on every add, remove or change event, using the DisplayManager it
 * was built with. This keeps DeviceProbe.displayBlocked in step with the current display count;
 * the display id itself is never used.
 */
package com.dx.mobile.risk.core;

import android.hardware.display.DisplayManager;

public class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final DisplayManager displayManager;

    public DisplayChangeListener(DisplayManager displayManager) {
        this.displayManager = displayManager;
    }

    @Override
    public void onDisplayAdded(int displayId) {
        DeviceProbe.isDisplayBlocked(displayManager);
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        DeviceProbe.isDisplayBlocked(displayManager);
    }

    @Override
    public void onDisplayChanged(int displayId) {
        DeviceProbe.isDisplayBlocked(displayManager);
    }
}
