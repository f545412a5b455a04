/*
 * Scans up to 500 installed packages off the caller's thread. For each one it checks the package's
 * APK file with RiskSdkBootstrap.verifyFileChecksum. At the first file that passes, it sends one
 * event through FeatureChecker.se made of a decoded tag plus the package name, then stops.
 */
package com.dx.mobile.risk.core;

import android.content.pm.PackageInfo;

import static com.dx.mobile.risk.decode.StringDecoder.decodeString;

import java.io.File;
import java.util.List;

public class PackageScanTask implements Runnable {
    private static final String ENCODED_TAG = "bWFnaXNrIHN0dWIg~";

    public final List<PackageInfo> packages;

    public PackageScanTask(List<PackageInfo> packages) {
        this.packages = packages;
    }

    @Override
    public void run() {
        List<PackageInfo> packages = this.packages;
        // The list is capped at 500 so a large install base keeps the scan bounded.
        if (packages.size() > 500) {
            packages = packages.subList(0, 500);
        }

        for (PackageInfo pack : packages) {
            String packageName;
            // A package whose applicationInfo or file can't be read throws, is skipped, and the
            // scan goes on.
            try {
                String sourceDir = pack.applicationInfo.sourceDir;
                File file = new File(sourceDir);
                boolean verified = RiskSdkBootstrap.verifyFileChecksum(file);
                if (verified) {
                    packageName = pack.packageName;
                    String eventContent = decodeString(ENCODED_TAG, "com/dx/mobile/risk/a/u".length() ^ 0x16).toString() + packageName;
                    FeatureChecker.se(8, 32, eventContent);
                    // Only the first matching package is reported.
                    break;
                }
            } catch (Exception ignore) {

            }
        }
    }
}
