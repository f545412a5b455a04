package com.dx.mobile.risk.core;

import android.location.Location;
import android.location.LocationListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocationListenerProxyHandler implements InvocationHandler {
        public final LocationListener listener;
        
        /**
         * hookHandler is not stored.
         */
        public LocationListenerProxyHandler(LocationManagerHookHandler hookHandler, LocationListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // args is null for no-argument methods. The exception is swallowed, so hooking
                // failures never stop delivery to the listener.
                for (Object o : args){
                    if (o instanceof Location) {
                        LocationHooks.hookLocation((Location) o);
                    }
                }
            } catch (Exception ignored) {
            }
            try {
                return method.invoke(listener, args);
            } catch (InvocationTargetException e) {
                RiskSdkBootstrap.unwrapInvocationException(e, proxy, listener, method, args);
                return null;
            }
        }
    }
