/*
 * Checks SplashActivity, which in every case shown starts MainActivity with a "link" extra derived
 * from the launch intent, then finishes. It also checks that the telmond Application set up
 * OneSignal with the app id from resources.
 */
package com.dalritro.telmond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Launches the splash with the given intent, asserts it started MainActivity and finished, and
     * returns the link it passed on.
     */
    private static String link(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next.getStringExtra("link");
    }

    private static String link(String uri) {
        return link(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    @Test
    public void launchStartsPushAndOpensMain() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof telmond);
        // OneSignal's own preferences must hold the app id from R.string.onesignal and the same
        // player id that the device state reports.
        SharedPreferences push = app.getSharedPreferences(OneSignal.PREFERENCES_NAME, 0);
        assertEquals(app.getString(R.string.onesignal), push.getString(OneSignal.KEY_APP_ID, null));
        assertEquals(push.getString(OneSignal.KEY_PLAYER_ID, "none"), OneSignal.getDeviceState().playerId);
        // A plain launcher start passes an empty link.
        assertEquals("", link(new Intent(Intent.ACTION_MAIN)));
    }

    @Test
    public void deepLinksGiveTheirLink() {
        String portal = "https://portal.municipal.example/";
        // "?url=": the link is the url parameter.
        assertEquals(portal + "news", link(portal + "?url=" + portal + "news"));
        // A path: the link is marked app=1 (and every "//" folded but the scheme's).
        assertEquals(portal + "news/5/?app=1", link(portal + "news/5"));
        assertEquals(portal + "news/5/?app=1", link(portal + "news/5/"));
        assertEquals(portal + "news?id=5&app=1", link(portal + "news?id=5"));
        // The bare portal root, with no path or url parameter, gives an empty link.
        assertEquals("", link(portal));
    }
}
