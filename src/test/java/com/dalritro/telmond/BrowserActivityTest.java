/*
 * Runs BrowserActivity under Robolectric with a shadow WebView that records posts and returns a
 * chosen title. It checks how the activity loads its url, follows the page title in the toolbar,
 * closes, and answers the page's file requests. start() builds the activity from the url and
 * postData extras. finishPage() sets a title and then calls the activity's own web view client, so
 * title handling runs as it would after a real load. The file chooser test sends results back
 * through the activity's result path and collects whatever reaches the page's callback.
 */
package com.dalritro.telmond;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.util.*;

import app.links.LinkHandler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserActivityTest.PageWebView.class)
public class BrowserActivityTest {
    static final String URL = "https://portal.city.example/app/form.php";

    /** Adds what Robolectric's WebView lacks: a post and the page's title. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * posted joins the url and the body with |, so one assertion checks both.
         */
        String posted, title;
        @Implementation protected void postUrl(String url, byte[] data) { posted = url + "|" + new String(data); }
        @Implementation protected String getTitle() { return title; }
    }

    static BrowserActivity start(String postData) {
        // a real WebView's construction allows CookieSyncManager.getInstance(); Robolectric's needs this
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra("url", URL).putExtra("postData", postData);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    static void finishPage(BrowserActivity a, String title) {
        PageWebView web = Shadow.extract(a.webView);
        web.title = title;
        web.getWebViewClient().onPageFinished(a.webView, URL);
    }

    @Test
    public void postsAndTheBarFollowsThePageTitleAndEmptyCloses() {
        BrowserActivity a = start("id=7");
        // With postData set, the page is posted rather than loaded.
        assertEquals(URL + "|id=7", ((PageWebView) Shadow.extract(a.webView)).posted);
        TextView title = a.toolbar.findViewById(R.id.title);
        // Until a page finishes, the bar shows its placeholder text.
        assertEquals("טוען...", title.getText().toString());
        finishPage(a, "Events");
        assertEquals("Events", title.getText().toString());
        // A page that finishes with an empty title closes the activity.
        finishPage(a, "");
        assertTrue(a.isFinishing());
    }

    @Test
    public void loadsWithoutPostDataAndEachWayOutCloses() {
        // Each pass builds a new activity, because every way out finishes the one before it.
        for (int way = 0; way < 3; way++) {
            BrowserActivity a = start(null);
            // With null postData, the url is loaded plainly.
            assertEquals(URL, shadowOf(a.webView).getLastLoadedUrl());
            if (way == 0) a.toolbar.findViewById(R.id.back).performClick();
            if (way == 1) a.toolbar.findViewById(R.id.title).performClick();
            if (way == 2) a.onBackPressed();
            assertTrue(a.isFinishing());
        }
    }

    /** The page asks for a file; gives the chooser started. */
    static Intent choose(BrowserActivity a, List<Uri[]> got) {
        // got::add stands in for the page's value callback, so each answer, null included, appends
        // one entry.
        shadowOf(a.webView).getWebChromeClient().onShowFileChooser(a.webView, got::add, null);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void fileChooserResultReachesThePage() {
        // The camera permission and a resolvable capture activity let the chooser include a camera
        // shot.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        BrowserActivity a = start(null);
        var camera = new ComponentName("cam", "cam.Shoot");
        var shoot = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        var pm = shadowOf(a.getPackageManager());
        pm.addActivityIfNotPresent(camera);
        pm.addIntentFilterForActivity(camera, shoot);
        // as on a device, the public Pictures folder lies inside external storage
        AppTestSupport.externalStorage(Environment.getExternalStoragePublicDirectory("Pictures").getParentFile());
        var got = new ArrayList<Uri[]>();
        Uri picked = Uri.parse("content://docs/12");
        // First answer: a picked document comes back as the result intent's data.
        shadowOf(a).receiveResult(choose(a, got), Activity.RESULT_OK, new Intent().setData(picked));
        Intent chooser = choose(a, got);
        // The path the chooser stored for a camera shot; an OK result with no data is expected to
        // deliver it.
        Uri shot = Uri.parse(LinkHandler.imagePath);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
        // A cancelled request delivers null.
        shadowOf(a).receiveResult(choose(a, got), Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[]{picked}, got.get(0));
        assertArrayEquals(new Uri[]{shot}, got.get(1));
        assertNull(got.get(2));
        chooser = choose(a, got);
        LinkHandler.imagePath = null; // nothing stored, as when no camera was offered
        // An OK result with no data and no stored path also delivers null, and each of the four
        // requests gets exactly one answer.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
        assertNull(got.get(3));
        assertEquals(4, got.size());
    }
}
