/*
 * Drives the SDK the way a host app would, under Robolectric. It sets the SDK up with an app id
 * and a server address. Then, on a worker thread, it runs a login scene through a token, the
 * degrade check, a business sign, scene end, an app-list upload and a delayed situation update.
 * Last, it calls the token from the test thread to show that the call is refused. After the test,
 * the location service fetcher that the SDK replaced is put back.
 */
package com.dx.mobile.risk.example;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dx.mobile.risk.DXRisk;
import com.dx.mobile.risk.DXRiskErrorException;
import com.dx.mobile.risk.RiskApp;
import com.dx.mobile.risk.RiskSdk;
import com.dx.mobile.risk.SdkTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * What an app does with the SDK, run on Robolectric's application:
 * mvn -B -q test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    private static final String APP_ID = "example-app";

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> config = new HashMap<>();
        config.put(RiskSdk.KEY_URL, "http://localhost:8080/risk");
        System.out.println("setup: " + DXRisk.setup(context, APP_ID, config));

        // The SDK refuses token calls on the main thread.
        Executors.newSingleThreadExecutor().submit(() -> {
            // getRiskApp keeps one app per id, so this is the app that setup configured with
            // KEY_URL for APP_ID.
            RiskApp app = DXRisk.sdk.getRiskApp(APP_ID);
            // Opened before getToken so that the token is taken inside the scene; it stays open
            // until endScene below.
            app.beginScene("login");
            HashMap<String, String> user = new HashMap<>();
            user.put(RiskSdk.KEY_USER_ID, "user-42");
            user.put(RiskSdk.KEY_USER_PHONE, "13800000000");
            String token = app.getToken(user);
            System.out.println("token: " + token);
            // Only a token made by this app's getDegradeToken answers true, so an ordinary token
            // prints false.
            System.out.println("degrade token: " + app.isDegradeToken(token));
            HashMap<String, String> order = new HashMap<>();
            order.put("orderId", "1001");
            // The sign depends on both the token and the pairs; changing either one gives a
            // different sign.
            System.out.println("business sign: " + app.generateBusinessSign(token, order));
            app.endScene();
            System.out.println("scene ended");
            app.updateAppList(Arrays.asList(pack("com.example.mail"), pack("com.example.maps")));
            System.out.println("app list sent");
            app.getRiskSituation().scheduleUpdateSituation(1000L);
            System.out.println("situation update scheduled");
            // Returning a value makes the lambda a Callable, so it may throw checked exceptions.
            // get() blocks until the worker finishes and rethrows any failure wrapped in
            // ExecutionException.
            return null;
        }).get();

        try {
            // Runs on the test thread, so the SDK throws; catching it prints the refusal instead
            // of failing the test.
            DXRisk.getToken();
        } catch (DXRiskErrorException e) {
            System.out.println("token on the main thread refused: " + e.getMessage());
        }
    }

    /**
     * Fills in only packageName, with no applicationInfo.
     */
    private static PackageInfo pack(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    @After
    public void tearDown() throws Exception {
        // Robolectric's reset knows only the framework's own service fetchers.
        SdkTestBase.restoreLocationFetcher();
    }
}
