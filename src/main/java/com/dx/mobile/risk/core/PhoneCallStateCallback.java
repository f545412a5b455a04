package com.dx.mobile.risk.core;

import android.annotation.TargetApi;
import android.telephony.TelephonyCallback;

/**
 * TelephonyCallback exists only from API 31. Load this class only on such devices.
 */
@TargetApi(31)
public class PhoneCallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public void onCallStateChanged(int state) {
        DeviceProbe.recordCallState(state);
    }
}
