/*
 * Stand-in for the SDK's native core, which can't be had here. native_core.c hands each JNI entry
 * point of FeatureChecker and Fcachddk to this class. It keeps in memory what the SDK hands it and
 * derives tokens and signs from that with SHA-256; it sends nothing anywhere and checks nothing
 * about the device.
 */

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dx.mobile.risk.core.LocationManagerHookHandler;
import com.dx.mobile.risk.core.LocationManagerProxyHandler;
import com.dx.mobile.risk.core.ProxyInvocationHandler;
import com.dx.mobile.risk.core.ReflectFields;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class NativeCore {
    private static long lastSession;
    private static long privacyMask;
    private static boolean situationCallback;
    private static double[] location;
    private static final Map<String, String> configs = new TreeMap<>();
    private static final Map<String, String> scenes = new TreeMap<>();
    private static final Map<String, String> situations = new TreeMap<>();
    private static final List<String> events = new ArrayList<>();
    private static final Map<String, String> values = new TreeMap<>();
    private static final Map<String, String> tables = new TreeMap<>();
    private static final Map<String, Set<String>> degradeTokens = new HashMap<>();

    public static synchronized long sn(Context context) {
        return ++lastSession;
    }

    public static synchronized void sapl(long mask) {
        privacyMask = mask;
    }

    public static synchronized void i(long session, String appId, String[] pairs) {
        configs.put(appId, Arrays.toString(pairs));
    }

    public static synchronized void ss(long session, String appId, String scene) {
        scenes.put(appId, scene);
    }

    public static synchronized void us(long session, String appId, String[] pairs, long delay) {
        situations.put(appId, Arrays.toString(pairs) + "@" + delay);
    }

    public static synchronized void se(int kind, int code, String text) {
        events.add(kind + "/" + code + "/" + text);
    }

    public static synchronized void rtc(long session) {
        situationCallback = true;
    }

    public static synchronized String gt(long session, String appId, String[] pairs) {
        return sha256(state(session, appId, pairs));
    }

    public static synchronized String gdt(long session, String appId, String[] pairs) {
        String token = "D" + sha256("degrade|" + state(session, appId, pairs));
        degradeTokens.computeIfAbsent(appId, k -> new HashSet<>()).add(token);
        return token;
    }

    public static synchronized boolean idt(long session, String appId, String token) {
        Set<String> issued = degradeTokens.get(appId);
        return issued != null && issued.contains(token);
    }

    public static synchronized String gbs(long session, String appId, String[] pairs, String token) {
        return sha256("sign|" + appId + "|" + token + "|" + Arrays.toString(pairs));
    }

    public static void v(int id, Object[] args) throws Throwable {
        switch (id) {
            case 1:
                Location fix = (Location) args[0];
                synchronized (NativeCore.class) {
                    location = new double[] {fix.getLatitude(), fix.getLongitude()};
                }
                return;
            case 2:
                hookService((LocationManager) args[0]);
                return;
            case 5:
                hookFetcher();
                return;
            case 11:
                synchronized (NativeCore.class) {
                    values.put((String) args[0], (String) args[1]);
                }
                return;
            default:
                throw unsupported(id);
        }
    }

    public static synchronized boolean z(int id, Object[] args) {
        if (id != 22) {
            throw unsupported(id);
        }
        tables.put(args[0] + "/" + args[1], (String) args[2]);
        return true;
    }

    public static Object l(int id, Object[] args) throws Throwable {
        switch (id) {
            case 18:
                synchronized (NativeCore.class) {
                    return values.get((String) args[0]);
                }
            case 23:
                synchronized (NativeCore.class) {
                    return tables.get(args[0] + "/" + args[1]);
                }
            case 26:
                ProxyInvocationHandler handler = (ProxyInvocationHandler) args[0];
                try {
                    return ((Method) args[2]).invoke(handler.egl, (Object[]) args[3]);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            default:
                throw unsupported(id);
        }
    }

    /** Every LocationManager that the location service's fetcher hands out passes LocationHooks. */
    private static void hookFetcher() throws Exception {
        Class<?> registry = Class.forName("android.app.SystemServiceRegistry");
        Field field = ReflectFields.findField(registry, "SYSTEM_SERVICE_FETCHERS");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Object> fetchers = (Map<String, Object>) field.get(null);
        Object fetcher = fetchers.get(Context.LOCATION_SERVICE);
        if (fetcher == null || Proxy.isProxyClass(fetcher.getClass())) {
            return;
        }
        Class<?> fetcherType = Class.forName("android.app.SystemServiceRegistry$ServiceFetcher");
        Object proxy = Proxy.newProxyInstance(fetcherType.getClassLoader(),
                new Class<?>[] {fetcherType}, new LocationManagerProxyHandler(fetcher));
        // The fetcher type is package-private: the handler may call its methods only once they
        // are made accessible, as native code may.
        for (Field methodField : proxy.getClass().getDeclaredFields()) {
            if (methodField.getType() == Method.class) {
                methodField.setAccessible(true);
                ((Method) methodField.get(null)).setAccessible(true);
            }
        }
        fetchers.put(Context.LOCATION_SERVICE, proxy);
    }

    /** Wraps the manager's service, once, so that what it returns passes the SDK's hook handler. */
    private static void hookService(LocationManager manager) throws Exception {
        Field field = ReflectFields.findField(LocationManager.class, "mService");
        field.setAccessible(true);
        Object service = field.get(manager);
        if (service == null || (Proxy.isProxyClass(service.getClass())
                && Proxy.getInvocationHandler(service) instanceof LocationManagerHookHandler)) {
            return;
        }
        field.set(manager, Proxy.newProxyInstance(field.getType().getClassLoader(),
                new Class<?>[] {field.getType()}, new LocationManagerHookHandler(service)));
    }

    private static String state(long session, String appId, String[] pairs) {
        return session + "|" + appId + "|" + Arrays.toString(pairs) + "|" + configs.get(appId)
                + "|" + privacyMask + "|" + scenes.get(appId) + "|" + situations.get(appId)
                + "|" + situationCallback + "|" + events + "|" + values + "|" + tables
                + "|" + Arrays.toString(location);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static UnsupportedOperationException unsupported(int id) {
        return new UnsupportedOperationException("the native core's stand-in has no entry for id " + id);
    }
}
