package com.dalritro.telmond;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (not a test; the default test run leaves it out): with the server stand-in
 * running, Robolectric creates the Application and this starts SplashActivity as the launcher
 * would, with -Dlink=URL as its data when given. Then it does the host's part: it starts each of
 * the app's activities that the app asks for, and prints each activity or intent with its extras
 * and the URL each WebView loads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.server();
        // With no -Dlink, the run starts the way the launcher does.
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // An explicit class makes the first pass build SplashActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // The count caps the chain at 10 starts, so activities that keep starting each other
        // cannot run forever.
        for (int started = 0; intent != null && started < 10; started++) {
            print(intent);
            // Implicit intents and other packages' activities are printed but not started, and
            // they end the run.
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals("com.dalritro.telmond")) {
                break;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            AppTestSupport.waitFor(() -> true);
            WebView webView = activity.findViewById(R.id.webView);
            if (webView != null) {
                System.out.println("  WebView loads: " + shadowOf(webView).getLastLoadedUrl());
            }
            // Starts are taken from the application's queue, so a start made by any component is
            // followed.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private static void print(Intent intent) {
        // App components print by short class name, and implicit intents by action and data.
        String target = intent.getComponent() != null
                ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getData();
        System.out.println("Starts " + target);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                System.out.println("  " + key + " = " + extras.get(key));
            }
        }
    }
}
