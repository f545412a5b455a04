package com.dx.mobile.risk.core;

import android.content.pm.PackageInfo;

import static com.dx.mobile.risk.decode.StringDecoder.decodeString;

import java.io.File;
import java.util.List;

/**
 * Scans packages and reports only the first whose file passes verifyFileChecksum.
 */
public class PackageScanTask implements Runnable {
    private static final String ENCODED_TAG = "bWFnaXNrIHN0dWIg~";

    public final List tasks;

    public PackageScanTask(List tasks) {
        this.tasks = tasks;
    }

    @Override
    public void run() {
        List taskLists = this.tasks;
        // At most the first 500 packages are checked. subList is a view of the caller's list.
        if (taskLists.size() > 500) {
            taskLists = taskLists.subList(0, 500);
        }

        for (PackageInfo packageItem : (List<PackageInfo>) taskLists) {
            String packageName;
            try {
                // Any exception for one package, such as a missing applicationInfo, skips it and
                // scanning continues.
                String packageInfoSourceDir = packageItem.applicationInfo.sourceDir;
                File file = new File(packageInfoSourceDir);
                boolean verified = RiskSdkBootstrap.verifyFileChecksum(file);
                if (verified) {
                    packageName = packageItem.packageName;
                    String eventContent = decodeString(ENCODED_TAG, "com/dx/mobile/risk/a/u".length() ^ 0x16).toString() + packageName;
                    // break stops after the first match, so at most one event is sent per run.
                    FeatureChecker.se(8, 32, eventContent);
                    break;
                }
            } catch (Exception ignore) {

            }
        }
    }
}
