package com.bridano;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import adserver.AdServer;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the BridaNo tests: a fresh SDK (its singletons cleared, as in a new process) against a
 * fresh ad-server stand-in, and a bounded wait that runs the main looper while the request and
 * download threads work.
 */
public final class AdTestSupport {
    private static final String PKG = "com.bridano.sdkandroid.general.";

    private AdTestSupport() {
    }

    /** Clears the SDK's singletons, then starts the stand-in with the data and points the SDK at it. */
    public static AdServer startServer(JsonObject data) throws Exception {
        resetSdk();
        // A device always has an ANDROID_ID (the trackers' [UUID]); Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5eed0a11d0e1d2c3");
        return AdServer.start(data).pointSdkHere();
    }

    public static AdServer startServer() throws Exception {
        return startServer(AdServer.sample());
    }

    public static void resetSdk() throws Exception {
        Object queue = get(PKG + "NetworkQueue", "INSTANCE", null);
        if (queue != null) {
            Object volley = get(PKG + "NetworkQueue", "mRequestQueue", queue);
            volley.getClass().getMethod("stop").invoke(volley);
        }
        Object maj = get(PKG + "MajThread", "INSTANCE", null);
        if (maj != null) {
            Method pause = maj.getClass().getMethod("pause");
            pause.setAccessible(true);
            pause.invoke(maj);
        }
        for (String name : new String[]{"NetworkQueue", "MajThread", "BridaNoManager", "SDKUser", "Parameters", "BridaNo"}) {
            set(PKG + name, "INSTANCE", null);
        }
        set(PKG + "BridaNoCocos2DX", "mBridaNoManager", null);
        set("com.bridano.unitybridge.VCUnityBridge", "INSTANCE", null);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs of real time. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper until the SDK is quiet: no Volley request in flight and no movie download
     * or check running, seen on several polls in a row.
     */
    public static void waitQuiet(long timeoutMs) throws Exception {
        int[] calm = {0};
        waitFor("the SDK to be quiet", timeoutMs, () -> {
            calm[0] = busy() ? 0 : calm[0] + 1;
            return calm[0] >= 5;
        });
    }

    private static boolean busy() {
        try {
            Object queue = get(PKG + "NetworkQueue", "INSTANCE", null);
            if (queue != null) {
                Object volley = get(PKG + "NetworkQueue", "mRequestQueue", queue);
                if (!((Set<?>) get(volley.getClass().getName(), "mCurrentRequests", volley)).isEmpty()) {
                    return true;
                }
            }
            Object movies = get(PKG + "MovieManager", "sInstance", null);
            for (String pool : new String[]{"mDownloadThreadPool", "mDecodeThreadPool"}) {
                ThreadPoolExecutor executor = (ThreadPoolExecutor) get(PKG + "MovieManager", pool, movies);
                if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String className, String name, Object target) throws Exception {
        return field(className, name).get(target);
    }

    private static void set(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }
}
