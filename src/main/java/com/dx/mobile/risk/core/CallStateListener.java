/*
 * Passes each call-state change to DeviceProbe.recordCallState. The executor given to the
 * constructor decides which thread runs the callback; the phone number is ignored.
 */
package com.dx.mobile.risk.core;

import android.telephony.PhoneStateListener;

import java.util.concurrent.Executor;

/**
 * Below API 31 the call state comes through this listener.
 */
@SuppressWarnings("deprecation")
public class CallStateListener extends PhoneStateListener {
    public CallStateListener(Executor executor) {
        super(executor);
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        DeviceProbe.recordCallState(state);
    }
}
