/*
 * Application class that starts OneSignal push messaging when the process starts, using the app ID
 * from a string resource and a OneSignalHandler callback.
 */
package com.dalritro.telmond;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StrictMode;

import com.onesignal.OneSignal;

public class telmond extends Application {

    public String oneSignalAppId;

    @Override
    public final void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 on, installs a VM policy with no checks enabled, replacing the default
            // one.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        oneSignalAppId = getApplicationContext().getString(R.string.onesignal);

        // OneSignal Initialization.
        Context context = getApplicationContext();
        OneSignal.initWithContext(this);
        OneSignal.setAppId(oneSignalAppId);
        // The callback is registered before completeInit and startSession run.
        OneSignal.setCallback(new OneSignalHandler(context));
        OneSignal.completeInit();
        OneSignal.startSession();
    }

    @Override
    public final void onTerminate() {
        // This and the overrides below only delegate to Application; onTerminate is not called on
        // real devices, only in emulated processes.
        super.onTerminate();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
