/*
 * Finds the application Context through reflection and caches it in a static volatile field.
 * getAppContext first calls a static no-argument method on a class named by a decoded string. If
 * that leaves the field null, it tries a second class and method the same way. An exception in
 * either attempt only leaves the field null. A non-null result is reused by later calls, while a
 * null result is retried on the next call.
 */
package com.dx.mobile.risk.core;

import android.content.Context;

import com.dx.mobile.risk.decode.StringDecoder;

import java.lang.reflect.Method;

public final class AppContextProvider {
    public static volatile Context appContext;
    private static final String encodedNames =
            "YW5kcm9pZC5hcHAuQWN0aXZpdHlUaHJlYWQ=" + "~" +
            "Y3VycmVudEFwcGxpY2F0aW9u" + "~" +
            "YW5kcm9pZC5hcHAuQXBwR2xvYmFscw==" +  "~" +
            "Z2V0SW5pdGlhbEFwcGxpY2F0aW9u" +  "~";


    /**
     * The method is synchronized and also locks the class object inside, so both inner checks run
     * under the same monitor. Once a context is cached, the outer check returns it without
     * reflective work.
     */
    public static synchronized Context getAppContext() {
        if (appContext == null) {
            synchronized (AppContextProvider.class) {
                if (appContext == null) {
                    try {
                        Class<?> activityThreadClass = Class.forName(StringDecoder.decodeString(encodedNames, 22^"com/dx/mobile/risk/a/c".length()).toString());
                        Method currentApplicationMethod = activityThreadClass.getMethod(StringDecoder.decodeString(encodedNames, 51^"com/dx/mobile/risk/a/c".length()).toString()) ;
                        // The target is null because the looked-up method is static. A null
                        // argument array is accepted for a method with no parameters.
                        appContext = (Context) currentApplicationMethod.invoke(null, null);
                    } catch (Exception e) {
                        appContext = null;
                    }
                }
                // Runs only when the first lookup threw or returned null, so the second source
                // never overwrites a context found by the first.
                if (appContext == null) {
                    try {
                        Class<?> appGlobalsClass = Class.forName(StringDecoder.decodeString(encodedNames, 40^"com/dx/mobile/risk/a/c".length()).toString());
                        Method currentApplicationMethod = appGlobalsClass.getMethod(StringDecoder.decodeString(encodedNames, 73^"com/dx/mobile/risk/a/c".length()).toString());
                        appContext = (Context)currentApplicationMethod.invoke(null, null);
                    } catch (Exception e) {
                        appContext = null;
                    }
                }

            }
        }
        return appContext;
    }
}
