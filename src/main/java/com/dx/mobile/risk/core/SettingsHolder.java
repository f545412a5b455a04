/*
 * Holds one shared static map of string pairs, which has no initializer and so is null until
 * assigned.
 */
package com.dx.mobile.risk.core;

import java.util.Map;

public class SettingsHolder {
    public static Map<String, String> cache;
}
