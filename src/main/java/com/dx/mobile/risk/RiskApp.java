/*
 * Per-app-id handle into the SDK covering configuration, tokens and degrade tokens, business
 * signs, scenes, the app list, the privacy mask and third-party data. It also gives access to the
 * RiskSituation that schedules updates. Token calls are refused on the main thread, and beginScene
 * and endScene bracket the tokens that should carry a scene.
 */
package com.dx.mobile.risk;

import android.content.pm.PackageInfo;

import java.util.Collection;
import java.util.Map;

public interface RiskApp {
    RiskSdk getRiskSdk();

    String getAppId();

    void updateAppList(Collection<PackageInfo> packages) throws DXRiskErrorException;

    void setAllowPrivacyList(long privacyList) throws DXRiskErrorException;

    void init(Map<String, String> params);

    String getDegradeToken(Map<String, String> params) throws DXRiskErrorException;

    String getToken(Map<String, String> tokenParam) throws DXRiskErrorException;

    String getToken() throws DXRiskErrorException;

    boolean isDegradeToken(String token);

    RiskSituation getRiskSituation() throws DXRiskErrorException;

    String generateBusinessSign(String token, Map<String, String> params)
            throws DXRiskErrorException;

    void beginScene(String scene) throws DXRiskErrorException;

    void endScene() throws DXRiskErrorException;

    void updateThirdPartSDKData(String sdkData) throws DXRiskErrorException;
}
