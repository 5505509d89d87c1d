/*
 * Checks that EmptyActivity loads its "url" extra into its WebView. It also checks that back first
 * steps through the WebView history and finishes the activity only once there is nothing left to
 * go back to.
 */
package com.dalritro.telmond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    @Test
    public void loadsAndBackGoesBackThenCloses() {
        String url = "https://portal.city.example/app/page.php";
        EmptyActivity a = Robolectric.buildActivity(EmptyActivity.class, new Intent().putExtra("url", url)).setup().get();
        ShadowWebView web = shadowOf(a.webView);
        assertEquals(url, web.getLastLoadedUrl());
        // Two history entries let the first back press go back one page instead of closing the
        // screen.
        web.pushEntryToHistory(url);
        web.pushEntryToHistory(url + "?id=7");
        a.onBackPressed();
        assertEquals(url, a.webView.getOriginalUrl());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
