/*
 * Invocation handler for a dynamic proxy that keeps an EGL instance. Each proxied call is passed,
 * together with this handler, the proxy, the method and its arguments, to Fcachddk.l with 26 as
 * the first argument, and that result is returned.
 */
package com.dx.mobile.risk.core;

import com.dx.mobile.risk.a.Fcachddk;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGL;

public class ProxyInvocationHandler implements InvocationHandler {
    public final EGL egl;

    public ProxyInvocationHandler(EGL egl) {
        this.egl = egl;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return Fcachddk.l(26, this, proxy, method, args);
    }
}
