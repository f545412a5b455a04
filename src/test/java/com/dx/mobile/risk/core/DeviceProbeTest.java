/*
 * Drives both listeners through Robolectric's shadows and checks what DeviceProbe records.
 * DeviceProbe's fields are static and keep their values from one test to the next.
 */
package com.dx.mobile.risk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceProbeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void callStateListenerRecordsTheCallState() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // DeviceProbe.executor runs the callback on the reporting thread, so the state is already
        // recorded when setCallState returns and can be asserted at once.
        telephony.listen(new CallStateListener(DeviceProbe.executor),
                PhoneStateListener.LISTEN_CALL_STATE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(DeviceProbe.telephonyReady);
        assertEquals(TelephonyManager.CALL_STATE_RINGING, DeviceProbe.callState);
    }

    @Test
    public void displayListenerTellsWhenMoreThanOneDisplayIsPresent() {
        DisplayManager displays = context.getSystemService(DisplayManager.class);
        // With a null handler the callbacks are posted to the main looper, so idle() must run
        // before each assertion.
        displays.registerDisplayListener(new DisplayChangeListener(displays), null);
        int second = ShadowDisplayManager.addDisplay("w100dp-h200dp");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DeviceProbe.displayBlocked);
        // Removing the second display leaves one, so the next check sets the flag back to false.
        ShadowDisplayManager.removeDisplay(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DeviceProbe.displayBlocked);
    }
}
