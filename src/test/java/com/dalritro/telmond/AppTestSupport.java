package com.dalritro.telmond;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.TownServer;

/**
 * What the app's tests share: the server stand-in, and a wait for the app's background tasks
 * (AsyncTask runs on real threads under Robolectric's paused looper; its results come back
 * through the main looper).
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static TownServer server() {
        return TownServer.start();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, since the background threads run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what the background tasks posted back to the main looper; without it their
            // results never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition has already been checked once after the deadline, so a late result
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Gives the worker threads time instead of spinning.
            Thread.sleep(20);
        }
    }

    /**
     * Makes root the shared external storage, as on a device where it holds the app's files and
     * the public folders; FileProvider's roots kept from an earlier test are dropped.
     */
    public static void externalStorage(File root) {
        // FileProvider caches its path roots, so a root cached under another storage directory
        // would not match root.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    }
}
