package com.dx.mobile.risk.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.TelephonyCallback;

/**
 * TelephonyCallback exists only from API 31. Load this class only on such devices.
 */
@TargetApi(Build.VERSION_CODES.S)
public class PhoneCallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public void onCallStateChanged(int state) {
        DeviceProbe.recordCallState(state);
    }
}
