package com.dx.mobile.risk.core;

import android.location.LocationManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards every call to target. Any LocationManager result is handed to LocationHooks before
 * callers get it.
 */
public class LocationManagerProxyHandler implements InvocationHandler {
        public final Object target;

        public LocationManagerProxyHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                Object result = method.invoke(target, args);
                if (result instanceof LocationManager) {
                    LocationHooks.hookLocationManager((LocationManager) result);
                }
                return result;
            } catch (InvocationTargetException e) {
                // The null return is reached only if unwrapInvocationException does not throw.
                RiskSdkBootstrap.unwrapInvocationException(e, proxy, target, method, args);
                return null;
            }
        }
    }
