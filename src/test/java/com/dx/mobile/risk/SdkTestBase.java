/*
 * Gives each test the SDK set up on Robolectric's application, with the native location hooks
 * installed before the test and the fetcher swap undone after it. restoreLocationFetcher reads
 * SystemServiceRegistry's fetcher map by reflection. If the location entry is a proxy, it puts
 * back the target kept by that proxy's handler. onWorker runs a call on one shared worker thread
 * and waits for its result.
 */
package com.dx.mobile.risk;

import android.app.Application;
import android.content.Context;

import com.dx.mobile.risk.core.LocationHooks;
import com.dx.mobile.risk.core.LocationManagerProxyHandler;
import com.dx.mobile.risk.core.ReflectFields;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sets the SDK up once on Robolectric's application. Robolectric's reset after each test knows
 * only the framework's own service fetchers, so the location hook is put back before it runs and
 * installed again before the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static and single-threaded, so all tests share one worker and its calls run one at a time in
     * the order they were submitted.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    protected Application context;
    protected RiskSdk sdk;

    @Before
    public void setUpSdk() throws Exception {
        context = RuntimeEnvironment.getApplication();
        sdk = RiskSdk.setupInstance(context);
        LocationHooks.initNativeHooks();
    }

    @After
    public void tearDownSdk() throws Exception {
        restoreLocationFetcher();
    }

    public static void restoreLocationFetcher() throws Exception {
        Map<String, Object> fetchers = fetchers();
        Object fetcher = fetchers.get(Context.LOCATION_SERVICE);
        // Only a proxy is unwrapped, so a second call, or a call with no hook installed, leaves
        // the map unchanged.
        if (Proxy.isProxyClass(fetcher.getClass())) {
            fetchers.put(Context.LOCATION_SERVICE,
                    ((LocationManagerProxyHandler) Proxy.getInvocationHandler(fetcher)).target);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fetchers() throws Exception {
        Field field = ReflectFields.findField(
                Class.forName("android.app.SystemServiceRegistry"), "SYSTEM_SERVICE_FETCHERS");
        field.setAccessible(true);
        return (Map<String, Object>) field.get(null);
    }

    /** Token calls are refused on the main thread, which is the test thread here. */
    protected static <T> T onWorker(Callable<T> call) throws Exception {
        // get blocks the test until the call ends and rethrows a failure wrapped in
        // ExecutionException.
        return worker.submit(call).get();
    }
}
