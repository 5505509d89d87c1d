/*
 * Robolectric tests for the in-app browser. start() opens WebbrowserActivity on a URL passed as
 * the "url" extra. page() calls the WebView client's page-start or page-finish callback and then
 * runs the main looper for a second. The tests check that a normal load shows the loading overlay
 * and puts the page title in the top bar, and that a pull-to-refresh reload shows only the swipe
 * indicator and clears it on finish. They also check that the bar buttons and Back move through
 * history before the screen closes.
 */
package com.dalritro.telmond;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebbrowserActivityTest {
    static final String URL = "https://portal.city.example/app/news.php";

    static WebbrowserActivity start() {
        return Robolectric.buildActivity(WebbrowserActivity.class, new Intent().putExtra("url", URL)).setup().get();
    }

    /** The engine starts or finishes a page; the fades run. */
    static void page(WebbrowserActivity a, boolean finish) {
        var web = shadowOf(a.webView);
        if (finish) web.getWebViewClient().onPageFinished(a.webView, URL);
        else web.getWebViewClient().onPageStarted(a.webView, URL, null);
        // Without advancing the clock, the overlay could still be changing when a test reads its
        // visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void loadsWithOverlayAndTitleAndPullShowsOnlyTheIndicator() {
        WebbrowserActivity a = start();
        assertEquals(URL, shadowOf(a.webView).getLastLoadedUrl());
        View overlay = a.loadingOverlay.root;
        page(a, false);
        shadowOf(a.webView).getWebChromeClient().onReceivedTitle(a.webView, "News");
        assertEquals("News", ((TextView) a.topBar.findViewById(R.id.title)).getText().toString());
        page(a, true);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        var swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipeContainer);
        // a pull: the indicator shows, then (at an animation's end Robolectric never signals) the listener runs
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The refresh handler reloads the WebView exactly once.
        assertEquals(1, shadowOf(a.webView).getReloadInvocations());
        page(a, false);
        // A load started by a pull keeps the overlay hidden.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        page(a, true);
        // Finishing that load clears the swipe indicator.
        assertFalse(swipe.isRefreshing());
        page(a, false);
        // A later load not started by a pull shows the overlay again.
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void barButtonsAndBackMoveInHistoryAndClose() {
        WebbrowserActivity a = start();
        var web = shadowOf(a.webView);
        web.pushEntryToHistory("a");
        web.pushEntryToHistory("b");
        a.topBar.findViewById(R.id.back).performClick();
        // With history "a" then "b", the back button moves to "a" and forward returns to "b".
        assertEquals("a", a.webView.getOriginalUrl());
        a.topBar.findViewById(R.id.forward).performClick();
        assertEquals("b", a.webView.getOriginalUrl());
        // Back steps through history while there is an earlier entry and finishes the activity
        // only when there is none.
        a.onBackPressed();
        assertEquals("a", a.webView.getOriginalUrl());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        a = start();
        // Close finishes the screen at once, whatever the history holds.
        a.topBar.findViewById(R.id.close).performClick();
        assertTrue(a.isFinishing());
    }
}
