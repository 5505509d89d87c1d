/*
 * Robolectric tests for the distress-alert screen. start() saves a profile and three contact
 * numbers (the second empty) and grants fine location. It also sets telephony support and the GPS
 * provider's state and last location, turns off the network provider, and builds Trouble2Activity
 * through a controller kept in a field so a test can pause and resume it. The activity geocodes
 * the location into its address field. alert() presses the alert button and returns the SMS intent
 * started for a result, and feeding a result back shows a dialog whose title dialogTitle() reads.
 * Other tests cover a refused permission, the location-settings offer when no provider is on, and
 * devices without telephony.
 */
package com.dalritro.telmond;

import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.links.JsonParser;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Trouble2ActivityTest {
    /**
     * The geocoded address expected for the location at 32.2540, 34.9185; it appears as is in the
     * SMS body and percent-encoded in the long link.
     */
    static final String HERZL = "Herzl 12, Tel Mond";
    /**
     * Set by start(); the pause test drives the activity's lifecycle through it.
     */
    ActivityController<Trouble2Activity> controller;

    /** Saved profile and contacts, the location permission, GPS on or off with our own last fix. */
    Trouble2Activity start(boolean gps, Location fix, boolean telephony) {
        AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TelMond", 0).edit().putString("fname", "Dana").putString("lname", "Levi")
                .putString("phone", "0501234567").putString("etContactPhone1", "0527654321")
                .putString("etContactPhone2", "").putString("etContactPhone3", "0541112222").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This flag decides whether the alert button starts an SMS or only shows a toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, telephony);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // With the network provider off, GPS alone decides whether any location is available.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A null location leaves GPS with no last location, which the no-location test relies on.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return (controller = Robolectric.buildActivity(Trouble2Activity.class).setup()).get();
    }

    static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    static IntentForResult alert(Activity a) throws Exception {
        a.findViewById(R.id.alert).performClick();
        // The SMS intent may not be started within the click itself, so the helper waits until one
        // is pending.
        AppTestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    static String dialogTitle() {
        // The title is read from the latest dialog of any kind, so the helper serves the result
        // dialogs and the location dialog alike.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void alertSendsSmsWithPlaceAndShortLinkToContacts() throws Exception {
        Trouble2Activity a = start(true, at(32.2540, 34.9185), true);
        // Pressing the alert before the geocoder answers would send the unknown place instead of
        // the address.
        AppTestSupport.waitFor(() -> HERZL.equals(a.address));
        IntentForResult sms = alert(a);
        assertEquals(355, sms.requestCode);
        assertEquals(Intent.ACTION_SENDTO, sms.intent.getAction());
        // The empty second contact is left out, so the recipients are the first and third numbers
        // joined by a comma.
        assertEquals("smsto:0527654321,0541112222", sms.intent.getDataString());
        HashMap<String, String> q = new HashMap<>();
        q.put("longUrl", "https://forms.example/app/alert.php?name=Dana%20Levi&phone=0501234567"
                + "&location=Herzl%2012%2C%20Tel%20Mond&lat=32.254&lon=34.9185");
        // The test requests the short link itself with the same long URL, so the expected body
        // holds whatever link comes back. The long URL shows the latitude as 32.254 with its
        // trailing zero dropped.
        String link = new JsonParser().requestJson("https://api.bit.ly/v3/shorten", q).getJSONObject("data").getString("url");
        assertEquals("Dana Levi נמצא במצוקה במקום " + HERZL + ".  פרטים נוספים: " + link, sms.intent.getStringExtra("sms_body"));
        // RESULT_OK from the SMS app leads to the sent dialog.
        shadowOf(a).receiveResult(sms.intent, Activity.RESULT_OK, null);
        assertEquals("אות המצוקה נשלח בהצלחה!", dialogTitle());
    }

    @Test
    public void noFixSendsUnknownPlaceWithoutLinkAndCancelIsNotSent() throws Exception {
        Trouble2Activity a = start(true, null, true);
        // With GPS on but no last location, no dialog appears at start, unlike the case with every
        // provider off.
        assertNull(ShadowDialog.getLatestDialog());
        IntentForResult sms = alert(a);
        // Without a location the place is the unknown text and no link follows.
        assertEquals("Dana Levi נמצא במצוקה במקום לא ידוע. ", sms.intent.getStringExtra("sms_body"));
        // A cancelled SMS result leads to the not-sent dialog instead.
        shadowOf(a).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
        assertEquals("אות המצוקה לא נשלח", dialogTitle());
    }

    @Test
    public void placeIsUnknownUntilGeocodedAndUpdatesStopWhilePaused() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // Holding the AsyncTask executor keeps the geocoding task waiting, so the address stays
        // unknown until runAll lets it run.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Trouble2Activity a = start(true, at(32.2540, 34.9185), true);
        assertEquals("לא ידוע", a.address); // the geocoder hasn't answered yet
        background.runAll();
        AppTestSupport.waitFor(() -> HERZL.equals(a.address));
        ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService(Application.LOCATION_SERVICE));
        // One location listener is registered while the screen is resumed; pause removes it and
        // resume adds it back.
        assertEquals(1, lm.getLocationUpdateListeners().size());
        controller.pause();
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        controller.resume();
        assertEquals(1, lm.getLocationUpdateListeners().size());
    }

    @Test
    public void refusedLocationIsNotAskedAgainOnResume() {
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Built without start(), so the permission is not granted and setup starts a permission
        // request for a result.
        ActivityController<Trouble2Activity> c = Robolectric.buildActivity(Trouble2Activity.class).setup();
        Trouble2Activity a = c.get();
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(fine[0], ask.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // The request comes back as a denial through the permission extras.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, fine)
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED}));
        // After a denial, pausing and resuming does not ask again, and the address stays unknown.
        c.pause().resume();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals("לא ידוע", a.address);
    }

    @Test
    public void providersOffOfferLocationSettingsAndLookAgainOnReturn() throws Exception {
        // GPS off with network off leaves no provider, so the screen offers the location settings
        // in a dialog.
        Trouble2Activity a = start(false, at(32.2540, 34.9185), true);
        assertEquals("לא ידוע", a.address);
        assertEquals("לא ניתן לאתר את מיקומך", dialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        // The settings screen is started for a result, so its return gives the activity a point to
        // look for a location again.
        assertEquals(99, settings.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // GPS is turned on before the return; even a cancelled result then leads to a new lookup
        // that reaches the geocoded address.
        shadowOf((LocationManager) a.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.waitFor(() -> HERZL.equals(a.address));
    }

    @Test
    public void withoutTelephonyAlertOnlyToastsAndBtn2EditsProfile() {
        Trouble2Activity a = start(true, at(32.2540, 34.9185), false);
        a.findViewById(R.id.alert).performClick();
        // Without telephony the alert shows only a toast and starts no activity.
        assertEquals("לא ניתן לשלוח SMS ממכשיר זה, ולכן לחצן המצוקה אינו פעיל", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.btn2).performClick();
        // btn2 opens TroubleActivity for editing the profile and finishes this screen.
        assertEquals(TroubleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
