package com.dx.mobile.risk;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dx.mobile.risk.core.RiskSdkBootstrap;
import com.dx.mobile.risk.core.RiskSdkImpl;

import java.util.Collection;

public abstract class RiskSdk {
    public static final String KEY_USER_ID = "U1";
    public static final String KEY_USER_EMAIL = "U2";
    public static final String KEY_USER_PHONE = "U3";
    public static final String KEY_USER_EXTEND1 = "U100";
    public static final String KEY_USER_EXTEND2 = "U101";
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_ALGORITHM = "KEY_MANAGER_ALGORITHM";
    /**
     * Same string as the deprecated KEY_DELAY_MS_TIME, so either name sets the same config entry.
     */
    public static final String KEY_TIMEOUT_MS = "KEY_DELAY_MS_TIME";
    public static final String KEY_SITUATION_URL = "KEY_SITUATION_URL";

    @Deprecated
    public static final String KEY_DELAY_MS_TIME = "KEY_DELAY_MS_TIME";

    public static RiskSdk setupInstance(Context context) throws DXRiskErrorException {
        // reading the field loads the implementation class before setup
        RiskSdkImpl instance = RiskSdkImpl.instance;
        // The instance field is read again after init, so callers get whatever init leaves there,
        // not the earlier read.
        RiskSdkBootstrap.init(context);
        return RiskSdkImpl.instance;
    }

    public static void setProxyExceptionFilter(ProxyExceptionFilter filter) {
        // Static, so it covers every instance and may be set before setupInstance. The DXRisk
        // method delegates here.
        RiskSdkBootstrap.exceptionFilter = filter;
    }

    public abstract RiskApp getRiskApp(String appId) throws DXRiskErrorException;

    public abstract void updateAppList(Collection<PackageInfo> pkgInfos)
            throws DXRiskErrorException;
    /*
     * 设置允许采集的隐私数据
     * @param allowPrivacyList  可以使用 PrivacyFlag 取值
     */
    public abstract void setAllowPrivacyList(long allowPrivacyList) throws DXRiskErrorException;
}
