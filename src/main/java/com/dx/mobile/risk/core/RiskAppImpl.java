/*
 * Implements one SDK app, keyed by appId, that serves as both RiskApp and RiskSituation. Almost
 * every call adds RiskSdkBootstrap.sessionId and this appId, and forwards to a FeatureChecker
 * entry point, with params checked by RiskSdkBootstrap.checkParams and serialized by encodeParams.
 * App-list and privacy settings go to the owning RiskSdkImpl. Error messages and keys come from
 * ENCODED_STRINGS through decodeString. beginScene and endScene share a scene value stored through
 * NativeWrapper, so endScene depends on an earlier beginScene to name its scene.
 */
package com.dx.mobile.risk.core;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.dx.mobile.risk.DXRiskErrorException;
import com.dx.mobile.risk.RiskApp;
import com.dx.mobile.risk.RiskSdk;
import com.dx.mobile.risk.RiskSituation;
import com.dx.mobile.risk.RiskSituationEventHandler;

import static com.dx.mobile.risk.decode.StringDecoder.decodeString;

import java.util.Collection;
import java.util.Map;

public final class RiskAppImpl implements RiskApp, RiskSituation {
    public final String appId;
    public final RiskSdkImpl sdk;
    /**
     * Set only by setSituationEventHandler; this class never reads it.
     */
    public RiskSituationEventHandler situationEventHandler;

    public RiskAppImpl(String appId, RiskSdkImpl sdk) {
        this.appId = appId;
        this.sdk = sdk;
    }

    /**
     * Packed message and key table; each call site picks an entry with its own index expression.
     */
    private static final String ENCODED_STRINGS = "ZGVmYXVsdA==~dG9rZW4gY2FuIG5vdCBiZSBudWxs~Z2V0VG9rZW4gbXVzdCBiZSBjYWxsZWQgaW4gbm8tVUkgdGhyZWFkIQ==~TmF0aXZlIEV4Y2VwdGlvbg==~LWVuZA==~dGhpcmQgcGFydCBzZGsgZGF0YSBpcyBudWxs~aGFuZGxlciA9PSBudWxs~UGFyYW1ldGVycyBzaWQgY2FuIG5vdCBiZSBudWxsLg==~c2NlbmU=~";

    @Override
    public RiskSdk getRiskSdk() {
        return sdk;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public void updateAppList(Collection<PackageInfo> packages)
            throws DXRiskErrorException {
        sdk.updateAppList(packages);
    }

    @Override
    public void setAllowPrivacyList(long privacyList) throws DXRiskErrorException {
        sdk.setAllowPrivacyList(privacyList);
    }

    @Override
    public void init(Map<String, String> params) {
        RiskSdkBootstrap.checkParams(params);
        // Unlike the token methods, init has no main-thread check.
        FeatureChecker.i(RiskSdkBootstrap.sessionId, this.appId, RiskSdkBootstrap.encodeParams(params));
    }

    @Override
    public String getDegradeToken(Map<String, String> params) throws DXRiskErrorException {
        // Token calls are refused on the main thread and allowed on any other thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            return FeatureChecker.gdt(RiskSdkBootstrap.sessionId, this.appId, RiskSdkBootstrap.encodeParams(params));
        }
        throw new DXRiskErrorException(decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0x3c).toString());
    }

    @Override
    public String getToken(Map<String, String> tokenParam) throws DXRiskErrorException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            RiskSdkBootstrap.checkParams(tokenParam);
            return FeatureChecker.gt(RiskSdkBootstrap.sessionId, this.appId, RiskSdkBootstrap.encodeParams(tokenParam));
        }
        throw new DXRiskErrorException(decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0x3c).toString());
    }

    @Override
    public String getToken() throws DXRiskErrorException {
        // Forwards null params, so the checks and encoding in getToken(Map) see null.
        return this.getToken(null);
    }

    @Override
    public boolean isDegradeToken(String token) {
        // Goes through the static helper with this app's id.
        return isDegradeToken(this.appId, token);
    }

    @Override
    public RiskSituation getRiskSituation() throws DXRiskErrorException {
        // One object serves both roles, so getRiskSituation and getRiskApp return this instance.
        return this;
    }

    @Override
    public RiskApp getRiskApp() {
        return this;
    }

    @Override
    public String generateBusinessSign(String token, Map<String, String> params)
            throws DXRiskErrorException {
        // A non-empty token is required; an empty or null one throws IllegalStateException instead
        // of DXRiskErrorException.
        if (!TextUtils.isEmpty(token)) {
            RiskSdkBootstrap.checkParams(params);
            return FeatureChecker.gbs(RiskSdkBootstrap.sessionId, this.appId, RiskSdkBootstrap.encodeParams(params), token);
        }
        throw new IllegalStateException(decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0xa9).toString());
    }

    private static boolean isDegradeToken(String appId, String token) {
        // An empty token is never a degrade token and is not passed on.
        if (TextUtils.isEmpty(token)) {
            return false;
        } else {
            if (TextUtils.isEmpty(token)) {
                throw new DXRiskErrorException(decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0x1b).toString());
            } else {
                RiskSdkBootstrap.requireNonEmpty(appId);
                // Only a non-empty appId and token reach FeatureChecker.idt.
                return FeatureChecker.idt(RiskSdkBootstrap.sessionId, appId, token);
            }
        }
    }

    @Override
    public void scheduleUpdateSituation() {
        // The scheduleUpdateSituation overloads fill in null params and a 0 delay when those are
        // left out.
        RiskSdkBootstrap.updateSituation(this.appId, null, 0L);
    }

    @Override
    public void scheduleUpdateSituation(Map<String, String> params) {
        RiskSdkBootstrap.updateSituation(this.appId, params, 0L);
    }

    @Override
    public void scheduleUpdateSituation(long delay, Map<String, String> params) {
        RiskSdkBootstrap.updateSituation(this.appId, params, delay);
    }

    @Override
    public void scheduleUpdateSituation(long delay) {
        RiskSdkBootstrap.updateSituation(this.appId, null, delay);
    }

    @Override
    public void beginScene(String scene) throws DXRiskErrorException {
        if (TextUtils.isEmpty(scene)) {
            // This fallback uses the same entry as the default in endScene, so an empty scene name
            // behaves the same in both.
            scene = decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0x16).toString();
        }

        String appId = this.appId;
        RiskSdkBootstrap.requireNonEmpty(appId);

        try {
            FeatureChecker.ss(RiskSdkBootstrap.sessionId, appId, scene);

            // The scene is saved under this key so endScene can read it back with
            // NativeWrapper.readValue.
            String key = decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0xFA).toString();
            // Saved after FeatureChecker.ss succeeds, so a failed start stores nothing.
            NativeWrapper.putValue(key, scene);
        } catch (Throwable e) {
            throw new DXRiskErrorException(decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0x75).toString(), e);
        }
    }

    @Override
    public void endScene() throws DXRiskErrorException {
        String appId = this.appId;
        RiskSdkBootstrap.requireNonEmpty(appId);

        try {
            // Reads the value beginScene stored under the same key entry.
            String savedScene = NativeWrapper.readValue(decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0xFA).toString());
            String scene = decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0x16).toString();
            if (!TextUtils.isEmpty(savedScene)) {
                // The end event uses the saved scene plus a decoded suffix. With no saved scene,
                // the default scene is sent unchanged.
                scene = savedScene + decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0x6A).toString();
            }

            FeatureChecker.ss(RiskSdkBootstrap.sessionId, appId, scene);
        } catch (Throwable e) {
            // Any Throwable, native errors included, is wrapped in DXRiskErrorException with the
            // cause kept.
            throw new DXRiskErrorException(decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0x75).toString(), e);
        }
    }

    @Override
    public void setSituationEventHandler(RiskSituationEventHandler handler) {
        // A null handler is refused before anything is stored or registered.
        if (handler == null) {
            throw new DXRiskErrorException(decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0xBC).toString());
        } else {
            this.situationEventHandler = handler;
            // Registration is done after the handler field is set.
            FeatureChecker.rtc(RiskSdkBootstrap.sessionId);
        }
    }

    @Override
    public void updateThirdPartSDKData(String sdkData) throws DXRiskErrorException {
        if (TextUtils.isEmpty(sdkData)) {
            throw new DXRiskErrorException(decodeString(ENCODED_STRINGS, "com/dx/mobile/risk/a/t".length() ^ 0x93).toString());
        } else {
            try {
                // Non-empty data is sent as event type 1000, subtype 7. Any failure is silently
                // dropped.
                FeatureChecker.se(1000, 7, sdkData);
            } catch (Throwable e) {
            }
        }
    }
}
