/*
 * Acts as the SDK entry object: it keeps one RiskAppImpl per appId and forwards the privacy-list
 * and app-list settings to the native and bootstrap layers. getRiskApp is synchronized, so
 * concurrent lookups of a new id create only one app.
 */
package com.dx.mobile.risk.core;

import android.content.pm.PackageInfo;

import com.dx.mobile.risk.DXRiskErrorException;
import com.dx.mobile.risk.RiskApp;
import com.dx.mobile.risk.RiskSdk;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class RiskSdkImpl extends RiskSdk {
    /**
     * Shared instance. The constructor is public, so other instances keep separate apps.
     */
    public static RiskSdkImpl instance = new RiskSdkImpl();
    /**
     * Writes happen only inside the synchronized getRiskApp, so this map is used only there.
     */
    public Map<String, RiskAppImpl> apps;

    public RiskSdkImpl() {
        this.apps = new HashMap<>();
    }

    @Override
    public synchronized RiskApp getRiskApp(String appId) {
        // The id must be non-empty. The first request creates the app, and later ones return that
        // same instance.
        RiskSdkBootstrap.requireNonEmpty(appId);
        RiskAppImpl app = apps.get(appId);
        if (app == null) {
            app = new RiskAppImpl(appId, this);
            this.apps.put(appId, app);
        }

        return app;
    }

    @Override
    public void setAllowPrivacyList(long privacyList) throws DXRiskErrorException {
        try {
            // A LinkageError from FeatureChecker is swallowed, so the setting is silently lost.
            FeatureChecker.sapl(privacyList);
        } catch (LinkageError ignore) {
        }
    }

    @Override
    public void updateAppList(Collection<PackageInfo> packages)
            throws DXRiskErrorException {
        // Packages are passed unfiltered to the bootstrap scan.
        RiskSdkBootstrap.scanInstalledPackages(packages);
    }
}
