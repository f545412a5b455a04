package com.dx.mobile.risk;

public interface PrivacyFlag {
    /**
     * Single bits up to 1 << 12, combined with |. ALL (-1) sets every bit, DEFAULT sets none.
     */
    long DEFAULT = 0;
    long ALL = -1;

    long IMEI = 1 << 0;

    long IMSI = 1 << 1;

    long MEID = 1 << 2;

    long SERIAL_NUMBER = 1 << 3;

    long MAC_ADDRESS = 1 << 4;

    long ICCID = 1 << 5;

    long ANDROID_ID = 1 << 6;

    long DEVICE_ID = 1 << 7;

    long GET_INSTALLED_PACKAGE = 1 << 8;

    long GET_PACKAGE_INFO = 1 << 9;

    long GET_PHONE_STATE = 1 << 10;

    long GET_GPS_LOCATION = 1 << 11;

    long GET_BT_INFO = 1 << 12;

}
