/*
 * Looks fields up with getDeclaredField, so private fields are found too; callers still need
 * setAccessible before reading them.
 */
package com.dx.mobile.risk.core;

import java.lang.reflect.Field;

public final class ReflectFields {
    /**
     * A field that clazz itself declares.
     */
    public static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        return clazz.getDeclaredField(name);
    }

    /**
     * A field that clazz or one of its superclasses declares, the nearest first.
     */
    public static Field findFieldRecursive(Class<?> clazz, String name)
            throws NoSuchFieldException {
        // Climbs up to Object; the first class that declares name wins, so a subclass field hides
        // a superclass field of the same name.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // A miss is swallowed here so the loop can try the superclass.
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
        }
        // Reached only when no class in the chain declares name.
        throw new NoSuchFieldException(name);
    }
}
