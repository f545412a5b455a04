package com.dx.mobile.risk.core;

import android.location.Location;
import android.location.LocationListener;

import com.dx.mobile.risk.decode.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Forwards to target. For two named methods it first swaps the listener inside matching transport
 * arguments for a LocationListener proxy. Any Location result is hooked.
 */
public class LocationManagerHookHandler implements InvocationHandler {
        private static final String encodedStrings = "cmVxdWVzdExvY2F0aW9uVXBkYXRlcw==~YW5kcm9pZC5sb2NhdGlvbi5Mb2NhdGlvbk1hbmFnZXIkTG9jYXRpb25MaXN0ZW5lclRyYW5zcG9ydA==~cmVnaXN0ZXJMb2NhdGlvbkxpc3RlbmVy~bUxpc3RlbmVy~YW5kcm9pZC5sb2NhdGlvbi5Mb2NhdGlvbk1hbmFnZXIkTGlzdGVuZXJUcmFuc3BvcnQ=~";
        public final Object target;

        public LocationManagerHookHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Matched by name only, so every overload of either method goes through the wrapping
            // step.
            if (method.getName().equals(StringDecoder.decodeString(encodedStrings, "com/dx/mobile/risk/a/F".length() ^ 0x16).toString()) || method.getName().equals(StringDecoder.decodeString(encodedStrings, "com/dx/mobile/risk/a/F".length() ^ 0x64).toString())) {
                try {
                    // Null args throws here and is swallowed below. The real call still runs.
                    for (Object o : args){
                        if (o != null) {
                            if (StringDecoder.decodeString(encodedStrings, "com/dx/mobile/risk/a/F".length() ^ 0xb6).toString().equals(o.getClass().getName()) || StringDecoder.decodeString(encodedStrings, "com/dx/mobile/risk/a/F".length() ^ 0x37).toString().equals(o.getClass().getName())) {
                                // wrap the listener held by the argument in a proxy once
                                Field listenerField = ReflectFields.findField(o.getClass(), StringDecoder.decodeString(encodedStrings, "com/dx/mobile/risk/a/F".length() ^ 0x85).toString());
                                listenerField.setAccessible(true);
                                LocationListener listener = (LocationListener) listenerField.get(o);
                                // Prevents wrapping an already wrapped listener again on repeated
                                // registration. A null listener throws and is skipped by the
                                // catch.
                                if (!Proxy.isProxyClass(listener.getClass()))  {
                                    // The proxy implements only LocationListener, so the field
                                    // must accept that interface type.
                                    Object listenerProxy = Proxy.newProxyInstance(LocationManagerHookHandler.class.getClassLoader(), new Class[]{ LocationListener.class }, new LocationListenerProxyHandler(this, listener));
                                    listenerField.set(o, listenerProxy);
                                }

                            }
                        }
                    }
                }catch (Exception ignored) {

                }

            }

            // Runs whether or not wrapping succeeded. A failed wrap leaves the argument unchanged.
            try {
                Object result = method.invoke(target, args);
                if (result instanceof Location) {
                    LocationHooks.hookLocation((Location) result);
                }
                return result;
            } catch (InvocationTargetException e) {
                RiskSdkBootstrap.unwrapInvocationException(e, proxy, target, method, args);
                return null;
            }
        }
    }
