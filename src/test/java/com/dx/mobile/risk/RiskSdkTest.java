/*
 * Checks the public SDK surface against the one setup that SdkTestBase makes. It covers one
 * RiskApp per app id and business signs tied to token and pairs. Tokens change whenever
 * configuration, user pairs, scene, situation, third-party data, privacy mask or a location read
 * changes, and degrade tokens are known only to their own app. Token calls go through onWorker
 * because the test thread is refused. Other tests reach into RiskSdkBootstrap and NativeWrapper to
 * check the stored app list and the proxy exception filter. SDK state is shared across tests, so
 * most checks compare a token before and after one change instead of against fixed values.
 */
package com.dx.mobile.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.dx.mobile.risk.core.LocationManagerHookHandler;
import com.dx.mobile.risk.core.NativeWrapper;
import com.dx.mobile.risk.core.PackageScanTask;
import com.dx.mobile.risk.core.RiskSdkBootstrap;
import com.dx.mobile.risk.decode.StringDecoder;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class RiskSdkTest extends SdkTestBase {
    /**
     * Takes the arguments as key, value, key, value, so pairs("a", "1", "b", "2") gives {a=1,
     * b=2}. An odd count fails on the last key with ArrayIndexOutOfBoundsException, and a repeated
     * key keeps its last value.
     */
    private static Map<String, String> pairs(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private String token(RiskApp app) throws Exception {
        // Callable takes no arguments, so this method reference picks the no-argument getToken.
        return onWorker(app::getToken);
    }

    @Test
    public void setupGivesSdkAndSessionAndRefusesNullContext() {
        assertNotNull(sdk);
        // setupInstance in setUpSdk has already opened a session, so the id is non-zero here.
        assertNotEquals(0, RiskSdkBootstrap.sessionId);
        // setup answers true and makes the given id the one that DXRisk.app refers to.
        assertTrue(DXRisk.setup(context, "setup-app", pairs(RiskSdk.KEY_URL, "http://localhost")));
        assertEquals("setup-app", DXRisk.app.getAppId());

        // Clearing setupDone makes setupInstance run its setup again, where the null context is
        // refused. The finally puts the flag back, so later tests still see a finished setup.
        boolean done = RiskSdkBootstrap.setupDone;
        RiskSdkBootstrap.setupDone = false;
        try {
            assertThrows(DXRiskErrorException.class, () -> RiskSdk.setupInstance(null));
        } finally {
            RiskSdkBootstrap.setupDone = done;
        }
    }

    @Test
    public void getRiskAppKeepsOneAppPerAppId() {
        // assertSame checks identity, so a second call with the same id must return the kept
        // instance; the empty id is refused.
        assertSame(sdk.getRiskApp("a"), sdk.getRiskApp("a"));
        assertNotEquals(sdk.getRiskApp("a"), sdk.getRiskApp("b"));
        assertThrows(DXRiskErrorException.class, () -> sdk.getRiskApp(""));
    }

    @Test
    public void initConfigChangesTheToken() throws Exception {
        RiskApp app = sdk.getRiskApp("init-app");
        // Compared with a token from the same app just before init, because the shared state rules
        // out fixed values.
        String before = token(app);
        app.init(pairs(RiskSdk.KEY_URL, "http://localhost/a"));
        assertNotEquals(before, token(app));
    }

    @Test
    public void getTokenOnWorkerOnlyAndDependsOnPairsAndAppId() throws Exception {
        assertTrue(DXRisk.setup(context, "token-app"));
        RiskApp app = sdk.getRiskApp("token-app");
        // Called directly on the test thread, so getToken throws; every later token call goes
        // through onWorker.
        assertThrows(DXRiskErrorException.class, app::getToken);
        String plain = token(app);
        // Two calls with nothing changed in between give the same token, so the inequalities that
        // follow come only from the change under test.
        assertEquals(plain, token(app));
        String withUser = onWorker(() -> app.getToken(pairs(RiskSdk.KEY_USER_ID, "u1")));
        assertNotEquals(plain, withUser);
        // A different app id in the same state gives a different token.
        assertNotEquals(plain, token(sdk.getRiskApp("token-app-2")));

        // The DXRisk statics reach the app that setup chose just above. The id-less form and the
        // id form give the plain token, and the id-plus-map form matches the app's own call with
        // the same pairs.
        assertEquals(plain, onWorker(DXRisk::getToken));
        assertEquals(plain, onWorker(() -> DXRisk.getToken("token-app")));
        assertEquals(withUser, onWorker(() -> DXRisk.getToken("token-app",
                new HashMap<>(pairs(RiskSdk.KEY_USER_ID, "u1")))));
    }

    @Test
    public void degradeTokenIsKnownOnlyToItsApp() throws Exception {
        RiskApp app = sdk.getRiskApp("degrade-app");
        assertThrows(DXRiskErrorException.class, () -> app.getDegradeToken(null));
        String degrade = onWorker(() -> app.getDegradeToken(pairs("k", "v")));
        // A degrade token is recognized only by the app that made it; an ordinary token, the empty
        // string and another app id all answer false.
        assertTrue(app.isDegradeToken(degrade));
        assertFalse(app.isDegradeToken(token(app)));
        assertFalse(app.isDegradeToken(""));
        assertFalse(sdk.getRiskApp("other-app").isDegradeToken(degrade));

        // After setup makes degrade-app current, the id-less DXRisk.isDegradeToken checks against
        // that app.
        DXRisk.setup(context, "degrade-app");
        assertTrue(DXRisk.isDegradeToken(degrade));
        assertTrue(DXRisk.isDegradeToken("degrade-app", degrade));
        assertFalse(DXRisk.isDegradeToken("degrade-app", "made-up"));
    }

    @Test
    public void businessSignFollowsTokenAndPairs() throws Exception {
        RiskApp app = sdk.getRiskApp("sign-app");
        // Called on the test thread without being refused. The same token and pairs give the same
        // sign, changing either gives another, and an empty token with null pairs throws
        // IllegalStateException.
        String sign = app.generateBusinessSign("t1", pairs("order", "1"));
        assertEquals(sign, app.generateBusinessSign("t1", pairs("order", "1")));
        assertNotEquals(sign, app.generateBusinessSign("t2", pairs("order", "1")));
        assertNotEquals(sign, app.generateBusinessSign("t1", pairs("order", "2")));
        assertThrows(IllegalStateException.class, () -> app.generateBusinessSign("", null));
    }

    @Test
    public void scenesChangeWhatTheCoreKeeps() throws Exception {
        RiskApp app = sdk.getRiskApp("scene-app");
        String none = token(app);
        app.beginScene("pay");
        String pay = token(app);
        // The tokens before the scene, inside it and after endScene each differ from the one
        // before.
        assertNotEquals(none, pay);
        app.endScene();
        assertNotEquals(pay, token(app));
        app.beginScene("");
        String defaultScene = token(app);
        app.beginScene(null);
        // An empty scene and a null scene give the same token.
        assertEquals(defaultScene, token(app));
    }

    @Test
    public void situationFormsAndHandler() throws Exception {
        RiskApp app = sdk.getRiskApp("situation-app");
        RiskSituation situation = app.getRiskSituation();
        assertSame(app, situation.getRiskApp());
        String before = token(app);
        // Every form of scheduleUpdateSituation changes the next token, even the immediate one
        // with no pairs; each step is compared with the token just before it.
        situation.scheduleUpdateSituation();
        String plain = token(app);
        assertNotEquals(before, plain);
        situation.scheduleUpdateSituation(5L);
        String delayed = token(app);
        assertNotEquals(plain, delayed);
        situation.scheduleUpdateSituation(pairs("k", "v"));
        String withPairs = token(app);
        assertNotEquals(delayed, withPairs);
        situation.scheduleUpdateSituation(5L, pairs("k", "v"));
        assertNotEquals(withPairs, token(app));

        // A null handler is refused; an empty anonymous handler is accepted.
        assertThrows(DXRiskErrorException.class, () -> situation.setSituationEventHandler(null));
        situation.setSituationEventHandler(new RiskSituationEventHandler() {
        });

        String kept = token(app);
        // applyRiskListUpdate with null, or with a JSON object holding only an "other" key, leaves
        // the token unchanged.
        RiskSdkBootstrap.applyRiskListUpdate(situation, null);
        RiskSdkBootstrap.applyRiskListUpdate(situation, new JSONObject().put("other", "x"));
        assertEquals(kept, token(app));
    }

    @Test
    public void thirdPartyDataIsKeptAndEmptyRefused() throws Exception {
        RiskApp app = sdk.getRiskApp("third-app");
        String before = token(app);
        // Non-empty third-party data changes the token; an empty string is refused.
        app.updateThirdPartSDKData("{\"sdk\":\"x\"}");
        assertNotEquals(before, token(app));
        assertThrows(DXRiskErrorException.class, () -> app.updateThirdPartSDKData(""));
    }

    private static PackageInfo pack(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        // sourceDir names a path that does not exist, so the PackageScanTask run at the end of
        // appListIsJoinedStoredAndScanned works over missing files.
        info.applicationInfo.sourceDir = "/nonexistent/" + name + ".apk";
        return info;
    }

    /** An entry of RiskSdkBootstrap's own table, as the SDK itself reads it. */
    private static String entry(int index) throws Exception {
        // Reflection is needed because the table field is private; the decoded entry is turned
        // into a String with toString.
        Field table = RiskSdkBootstrap.class.getDeclaredField("ENCODED_STRINGS");
        table.setAccessible(true);
        return StringDecoder.decodeString(table.get(null), index).toString();
    }

    @Test
    public void appListIsJoinedStoredAndScanned() throws Exception {
        // The table name, the key and the list delimiter are read from the SDK's own string table
        // instead of being written out here.
        String table = entry("com/dx/mobile/risk/a/w".length() ^ 433);
        String key = entry("com/dx/mobile/risk/a/w".length() ^ 1351);
        String comma = entry("com/dx/mobile/risk/a/w".length() ^ 525);
        List<PackageInfo> packages = Arrays.asList(pack("org.b"), pack("org.a"));
        sdk.updateAppList(packages);
        // The stored value is the sorted names joined by the delimiter, so org.b, org.a in gives
        // org.a then org.b.
        assertEquals("org.a" + comma + "org.b", NativeWrapper.readTableValue(table, key, 0));

        // A null list through an app and an empty list through DXRisk both leave the stored value
        // as it was.
        sdk.getRiskApp("list-app").updateAppList(null);
        DXRisk.updateAppList(Collections.emptyList());
        assertEquals("org.a" + comma + "org.b", NativeWrapper.readTableValue(table, key, 0));

        DXRisk.updateAppList(Collections.singletonList(pack("org.c")));
        // A non-empty list replaces the stored value, and a single name carries no delimiter.
        assertEquals("org.c", NativeWrapper.readTableValue(table, key, 0));
        // Passes as long as the scan over packages with missing source files finishes without
        // throwing.
        new PackageScanTask(packages).run();
    }

    @Test
    public void privacyMaskChangesTheToken() throws Exception {
        RiskApp app = sdk.getRiskApp("privacy-app");
        // The mask set through the sdk, through an app and through DXRisk all change this app's
        // next token, so all three reach the same state.
        sdk.setAllowPrivacyList(PrivacyFlag.DEFAULT);
        String none = token(app);
        sdk.setAllowPrivacyList(PrivacyFlag.IMEI);
        String imei = token(app);
        assertNotEquals(none, imei);
        app.setAllowPrivacyList(PrivacyFlag.IMEI | PrivacyFlag.ANDROID_ID);
        String two = token(app);
        assertNotEquals(imei, two);
        DXRisk.setAllowPrivacyList(PrivacyFlag.ALL);
        assertNotEquals(two, token(app));
        // Put back to DEFAULT because the mask is shared and would change tokens in later tests.
        DXRisk.setAllowPrivacyList(PrivacyFlag.DEFAULT);
    }

    @Test
    public void locationManagersPassTheHookAndLocationsAreKept() throws Exception {
        // After LocationHooks.initNativeHooks in setUpSdk, a LocationManager made now holds a
        // proxy in mService whose handler is LocationManagerHookHandler.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Field service = LocationManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        Object proxy = service.get(manager);
        assertTrue(Proxy.getInvocationHandler(proxy) instanceof LocationManagerHookHandler);

        Location fix = new Location("gps");
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // The handler is not tied to location types. A Supplier whose get returns fix goes through
        // it, the same Location object comes back, and the read changes the next token.
        Supplier<Location> target = () -> fix;
        @SuppressWarnings("unchecked")
        Supplier<Location> hooked = (Supplier<Location>) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Supplier.class},
                new LocationManagerHookHandler(target));
        RiskApp app = sdk.getRiskApp("location-app");
        String before = token(app);
        assertSame(fix, hooked.get());
        assertNotEquals(before, token(app));
    }

    @Test
    public void proxyExceptionFilterReplacesOrSuppresses() {
        // The handler rethrows the target's exception. A filter set through RiskSdk swaps
        // IllegalStateException for replacement, and a filter set through DXRisk that answers null
        // lets run return normally.
        Runnable failing = () -> {
            throw new IllegalStateException("target");
        };
        Runnable proxy = (Runnable) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Runnable.class}, new LocationManagerHookHandler(failing));
        IllegalArgumentException replacement = new IllegalArgumentException("filtered");
        try {
            RiskSdk.setProxyExceptionFilter((cause, p, receiver, method, args) ->
                    cause instanceof IllegalStateException ? replacement : cause);
            assertSame(replacement, assertThrows(IllegalArgumentException.class, proxy::run));
            DXRisk.setProxyExceptionFilter((cause, p, receiver, method, args) -> null);
            proxy.run();
        } finally {
            // Cleared in the finally so a failed assertion cannot leave a filter for other tests.
            // With no filter, the target's own IllegalStateException comes through with its
            // message.
            RiskSdk.setProxyExceptionFilter(null);
        }
        assertNull(RiskSdkBootstrap.exceptionFilter);
        assertEquals("target", assertThrows(IllegalStateException.class, proxy::run).getMessage());
    }
}
