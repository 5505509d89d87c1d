/*
 * Tests MainActivity, the WebView screen, in four areas: the portal URL it builds from its "link"
 * and "alertId" extras and the stored cityId; passing the link itself to BrowserActivity; the
 * isReg script it runs with the OneSignal player id after a page finishes; and back handling with
 * a two-second exit window. start() must come before pageFinished().
 */
package com.dalritro.telmond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.onesignal.OneSignal;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private WebView web;

    private void start(String link) {
        Intent intent = new Intent().putExtra("link", link).putExtra("alertId", "5");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        web = main.findViewById(R.id.webView);
    }

    private void pageFinished() {
        // A real WebView allows CookieSyncManager.getInstance() once it exists; Robolectric wants this.
        CookieSyncManager.createInstance(main);
        // Robolectric never finishes a page itself, so the installed client's onPageFinished is
        // called with the last loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    private static String isReg() {
        // If the player id is null, string concatenation puts "null" into the expected script.
        return "isReg('" + OneSignal.getDeviceState().playerId + "','1','0')";
    }

    @Test
    public void portalLoadsAndGetsPlayerId() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TelMond", 0).edit().putInt("cityId", 2).commit();
        start("https://portal.municipal.example/news/?app=1");
        // The path /news/ becomes /app/ while the query ?app=1 stays. Then app_version, cityId 2
        // from the preferences and alertId 5 are appended in that order.
        assertEquals("https://portal.municipal.example/app/?app=1&app_version=2.0&cityId=2&alertId=5",
                shadowOf(web).getLastLoadedUrl());
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://portal.municipal.example/news/?app=1", link.getStringExtra("url"));
        pageFinished();
        assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
        assertEquals(isReg(), shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void playerIdIsAwaitedThroughObserver() {
        // A push service that has no session yet for this application.
        OneSignal.initWithContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
        start("");
        assertNull(shadowOf(main).getNextStartedActivity());
        pageFinished();
        // Without a player id nothing is evaluated. startSession supplies one, and the script then
        // runs without another page load.
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        OneSignal.startSession();
        assertEquals(isReg(), shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void backGoesBackThenSecondBackWithin2sExits() {
        start(null);
        // The first entry stands for the loaded page and the second for a later one, so the first
        // back press goes back instead of warning.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://portal.municipal.example/news/");
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());
        main.onBackPressed();
        assertEquals("לחץ פעם נוספת על חזור ליציאה", ShadowToast.getTextOfLatestToast());
        // Idling 2000 ms closes the exit window, so the third press only warns again. The fourth
        // press, right after it, finishes the activity.
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
