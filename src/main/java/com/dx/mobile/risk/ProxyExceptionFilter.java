package com.dx.mobile.risk;

import java.lang.reflect.Method;

/**
 * Sees each exception that a call through one of the SDK's proxies throws.
 */
public interface ProxyExceptionFilter {
    /**
     * Returns the Throwable to throw in place of cause, or null to throw none.
     */
    Throwable filter(Throwable cause, Object proxy, Object receiver, Method method, Object[] args);
}
