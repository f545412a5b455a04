/*
 * Calls RiskSdkBootstrap.unwrapInvocationException directly with an InvocationTargetException
 * around a chosen cause, to check what a proxied call ends up throwing with and without a filter.
 */
package com.dx.mobile.risk.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.location.LocationListener;

import com.dx.mobile.risk.RiskSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ProxyExceptionTest {
    /**
     * Only the cause and the method vary; the proxy, receiver and args are null in every call.
     */
    private static Object unwrap(Throwable cause, Method method) throws Throwable {
        return RiskSdkBootstrap.unwrapInvocationException(
                new InvocationTargetException(cause), null, null, method, null);
    }

    @After
    public void clearFilter() {
        // Clears the filter after each test so the throwing filter set below cannot reach other
        // tests.
        RiskSdk.setProxyExceptionFilter(null);
    }

    @Test
    public void causeIsThrownAndAFilterThatThrowsKeepsIt() throws Exception {
        Method run = Runnable.class.getMethod("run");
        IllegalStateException cause = new IllegalStateException("cause");
        assertSame(cause, assertThrows(IllegalStateException.class, () -> unwrap(cause, run)));

        // A filter that itself throws does not replace the cause: the original exception is still
        // thrown.
        RiskSdk.setProxyExceptionFilter((c, proxy, receiver, method, args) -> {
            throw new IllegalArgumentException("filter failed");
        });
        assertSame(cause, assertThrows(IllegalStateException.class, () -> unwrap(cause, run)));
    }

    @Test
    public void abstractMethodErrorIsIgnoredOnlyForLocationListener() throws Throwable {
        Method onLocation = LocationListener.class.getMethod("onProviderEnabled", String.class);
        // An AbstractMethodError from a LocationListener method yields null, so the proxied call
        // returns normally, while the same error from Runnable.run is rethrown.
        assertNull(unwrap(new AbstractMethodError(), onLocation));
        assertThrows(AbstractMethodError.class,
                () -> unwrap(new AbstractMethodError(), Runnable.class.getMethod("run")));
    }
}
