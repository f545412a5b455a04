package com.dx.mobile.risk.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.TelephonyManager;

public class TelephonyCallbackRegistrar {
    /**
     * API 31 only. Callbacks run on DeviceProbe.executor, which must be set before this call.
     */
    @TargetApi(Build.VERSION_CODES.S)
    public static void registerCallback(TelephonyManager telephonyManager) throws IllegalAccessException, InstantiationException {
        telephonyManager.registerTelephonyCallback(DeviceProbe.executor, new PhoneCallStateCallback());
    }
}
