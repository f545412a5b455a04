package com.dx.mobile.risk;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dx.mobile.risk.core.FeatureChecker;
import com.dx.mobile.risk.core.RiskSdkBootstrap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Static facade over RiskSdk. getToken() and isDegradeToken(token) use app, and the appId
 * overloads use sdk, so setup must have run first or they throw NullPointerException.
 */
@Deprecated
public class DXRisk {
    @Deprecated
    public static final String KEY_USER_ID = "U1";
    @Deprecated
    public static final String KEY_USER_EMAIL = "U2";
    @Deprecated
    public static final String KEY_USER_PHONE = "U3";
    @Deprecated
    public static final String KEY_USER_EXTEND1 = "U100";
    @Deprecated
    public static final String KEY_USER_EXTEND2 = "U101";

    @Deprecated
    public static final String KEY_URL = "KEY_URL";

    @Deprecated
    public static final String KEY_COUNTRY = "KEY_COUNTRY";
    @Deprecated
    public static final String VALUE_COUNTRY_INDONESIA = "INDONESIA";
    @Deprecated
    public static final String VALUE_COUNTRY_CHINA = "CHINA";

    @Deprecated
    public static final String KEY_BACKUP = "KEY_BACKUP";
    @Deprecated
    public static final String KEY_BACKUP_APPID = "KEY_BACKUP_APPID";
    @Deprecated
    public static final String VALUE_ENABLE_BACKUP = "VALUE_ENABLE_BACKUP";

    @Deprecated
    public static final String DXRiskManagerKeyALGORITHM = "KEY_MANAGER_ALGORITHM";

    @Deprecated
    public static final String RESULT_SITUATION = "broadcast.result.situation";

    @Deprecated
    public static final String KEY_DELAY_MS_TIME = "KEY_DELAY_MS_TIME";

    @Deprecated
    public static RiskApp app;

    @Deprecated
    public static void setProxyExceptionFilter(ProxyExceptionFilter filter) {
        RiskSdk.setProxyExceptionFilter(filter);
    }

    @Deprecated
    public static RiskSdk sdk;

    /**
     * PrivacyFlag bit mask, default 0. Every setup call passes it to FeatureChecker again, so a
     * mask set before setup still takes effect.
     */
    @Deprecated
    public static long allowPrivacyList = 0;

    /**
     * SDk 初始化
     */
    @Deprecated
    public static boolean setup(Context context) {
        sdk = RiskSdk.setupInstance(context);
        FeatureChecker.sapl(allowPrivacyList);
        return sdk != null;
    }

    /* 创建RiskApp */
    @Deprecated
    public static boolean setup(Context context, String appId) {
        // The result depends only on sdk, not on what getRiskApp returned. The three-argument
        // setup checks app itself.
        setup(context);
        if (sdk != null) {
            app = sdk.getRiskApp(appId);
            return true;
        }
        return false;
    }

    /* 设置配置Map */
    @Deprecated
    public static boolean setup(Context context, String appId, Map<String, String> configMap) {
        setup(context, appId);
        // configMap goes to init only once an app exists; otherwise false.
        if (app != null) {
            app.init(configMap);
            return true;
        }
        return false;
    }

    /**
     * 获取风控 token
     */
    @Deprecated
    public static String getToken() throws DXRiskErrorException {
        return app.getToken();
    }

    /**
     * 获取风控 token
     */
    @Deprecated
    public static String getToken(String appId) throws DXRiskErrorException {
        return sdk.getRiskApp(appId).getToken();
    }

    /**
     * 获取风控 token，可以补充外部信息
     */
    @Deprecated
    public static String getToken(String appId, HashMap<String, String> userInfo)
            throws DXRiskErrorException {
        return sdk.getRiskApp(appId).getToken(userInfo);
    }

    @Deprecated
    public static boolean isDegradeToken(String token) {
        return app.isDegradeToken(token);
    }

    @Deprecated
    public static boolean isDegradeToken(String appId, String token) {
        return sdk.getRiskApp(appId).isDegradeToken(token);
    }

    @Deprecated
    public static void updateAppList(Collection<PackageInfo> pkgInfos)
            throws DXRiskErrorException {
        RiskSdkBootstrap.scanInstalledPackages(pkgInfos);
    }

    @Deprecated
    public static void setAllowPrivacyList(long allowPrivacyList) throws DXRiskErrorException {
        DXRisk.allowPrivacyList = allowPrivacyList;
        // A LinkageError from FeatureChecker is ignored. The mask stays in the field and is
        // applied again by the next setup.
        try {
            FeatureChecker.sapl(allowPrivacyList);
        } catch (LinkageError e) {
        }
    }
}
