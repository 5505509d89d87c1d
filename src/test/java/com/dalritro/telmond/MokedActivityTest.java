/*
 * Drives MokedActivity, the report form, against the server from AppTestSupport.server(). The
 * subject and sub-subject spinners fill in the background, and the street is picked in
 * StreetActivity, typed, or filled from a location fix. Photo slots take camera or gallery
 * pictures, field checks stop a submit with a toast, and the tests inspect the report and uploads
 * the server recorded. The helpers click photo slots, answer permission requests, submit and wait
 * for a given toast, and fetch the last recorded report.
 */
package com.dalritro.telmond;

import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.location.LocationResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.TownServer;

@RunWith(RobolectricTestRunner.class)
public class MokedActivityTest {
    /**
     * Created per test instance. Tests read its reports() and uploaded files to see what the form
     * actually sent.
     */
    private final TownServer server = AppTestSupport.server();
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TelMond", 0);

    /**
     * Writes a real 4x3 PNG, so code that decodes or copies the picked image gets valid image
     * bytes.
     */
    private static void png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Clicks a photo slot and the dialog item; returns what the screen started for its result. */
    private static IntentForResult photo(Activity a, int slot, int item) {
        // In these tests, dialog item 0 leads to the camera path and item 1 to the gallery path.
        a.findViewById(slot).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Peeking leaves the request queued, so answer() can still take it when the camera path
        // first asks for a permission.
        return shadowOf(a).peekNextStartedActivityForResult();
    }

    /** Answers the pending permission request as the system does. */
    private static void answer(Activity a, boolean grant) {
        // The permission request appears as a started-for-result intent. Its names are echoed back
        // with one result code: 0 for granted and -1 for denied, as in PackageManager.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Granting in the shadow application as well makes later permission checks agree with the
        // answer given.
        if (grant) shadowOf(a.getApplication()).grantPermissions(names);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grant ? 0 : -1}));
    }

    private static void submit(Activity a, String toast) throws Exception {
        // Runs pending main-thread work first so earlier text changes and loaded adapters are in
        // place. It then clicks submit and waits until the latest toast equals the expected text.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.submit).performClick();
        AppTestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void text(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Takes the last entry of server.reports(). With no report recorded, get(-1) throws.
     */
    private JSONObject lastReport() {
        List<JSONObject> reports = server.reports();
        return reports.get(reports.size() - 1);
    }

    @Test
    public void sendsReportWithChosenStreetAndPhoto() throws Exception {
        // The stored name and phone are expected back as first_name and mobile_phone in the report
        // below.
        prefs.edit().putInt("city2Id", 1).putString("fname", "Dana").putString("phone", "0501234567").commit();
        ActivityController<MokedActivity> controller = Robolectric.buildActivity(MokedActivity.class).setup();
        MokedActivity a = controller.get();
        Spinner subject = a.findViewById(R.id.mokedSubject), sub = a.findViewById(R.id.mokedSubSubject);
        // Three subject rows. Selecting position 1 is expected to load Sanitation's two
        // sub-subjects.
        AppTestSupport.waitFor(() -> subject.getAdapter().getCount() == 3);
        subject.setSelection(1);
        // The sub-subject loads run in order, so once Sanitation's children show nothing replaces them.
        AppTestSupport.waitFor(() -> sub.getAdapter() != null && sub.getAdapter().getCount() == 2
                && sub.getAdapter().getItem(1).toString().equals("Bulky waste"));
        sub.setSelection(1);

        a.findViewById(R.id.mokedStreet2).performClick();
        // The click only queues an intent, so the test builds StreetActivity from it by hand. The
        // chosen street reaches the form through the mokedStreet2 preferences, which the pause and
        // resume below make it read again.
        StreetActivity streets = Robolectric.buildActivity(StreetActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = streets.findViewById(R.id.listView1);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        // Row 1 is HaMeyasdim, whose id 102 appears as event_street_id in the report.
        shadowOf(list).performItemClick(1);
        controller.pause().resume();
        assertEquals("HaMeyasdim", ((EditText) a.findViewById(R.id.mokedStreet2)).getText().toString());

        IntentForResult gallery = photo(a, R.id.imgOn2, 1);
        File picked = new File(a.getCacheDir(), "picked.png");
        png(picked);
        // The gallery result is a file URI in the cache directory, and the slot's ImageView must
        // then show that picture.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(((ImageView) a.findViewById(R.id.img2)).getDrawable());

        text(a, R.id.mokedHome, "3");
        text(a, R.id.mokedText, "Broken pavement");
        a.findViewById(R.id.submit).performClick();
        AppTestSupport.waitFor(a::isFinishing);
        JSONObject report = lastReport();
        assertEquals("פניתך נשלחה בהצלחה, מספר הפניה שלך הוא: " + report.getString("call_number"), ShadowToast.getTextOfLatestToast());
        // All fields are checked in one joined assert: name, phone, street id 102, house 3, text,
        // subject 2, sub-subject 22, and an empty event_image_1 because slot 1 had no photo.
        assertEquals("Dana|0501234567|102|3|Broken pavement|2|22|", report.getString("first_name") + "|" + report.getString("mobile_phone")
                + "|" + report.getString("event_street_id") + "|" + report.getString("event_house_number") + "|" + report.getString("event_description")
                + "|" + report.getString("event_subject_id") + "|" + report.getString("event_sub_subject_id") + "|" + report.getString("event_image_1"));
        String url = report.getString("event_image_2");
        // event_image_2 holds an upload URL. The part after the host prefix is the key under which
        // the server kept the bytes, and those bytes must equal the picked file exactly.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), server.uploaded(url.substring("https://uploads.example/".length())));

        // Destroying the form resets the chosen street in the preferences: the name to "" and the
        // id to 0.
        controller.destroy();
        assertEquals("", prefs.getString("mokedStreet2", null));
        assertEquals(0, prefs.getInt("mokedStreet2Id", -1));
    }

    @Test
    public void refusesIncompleteFormsAndKeepsItWhenTheServerRefuses() throws Exception {
        // The paused executor holds every AsyncTask until runAll, so each check can be hit while
        // subjects and sub-subjects are still missing.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MokedActivity a = Robolectric.buildActivity(MokedActivity.class).setup().get();
        // Before any subject loads, the sub-subject field refuses to open and shows the
        // choose-subject toast instead.
        a.findViewById(R.id.mokedSubSubject).performClick();
        assertEquals("יש לבחור נושא", ShadowToast.getTextOfLatestToast());
        // Each submit shows the first check that fails. Filling one field at a time therefore
        // walks the checks in order: street, house number, department, subject, report text.
        submit(a, "יש לבחור את הרחוב בו מתרחש האירוע");
        text(a, R.id.mokedStreet2, "Herzl");
        submit(a, "יש להזין מספר בית");
        text(a, R.id.mokedHome, "5");
        submit(a, "יש לבחור מחלקה");
        background.runAll(); // the subjects arrive, the first is chosen
        submit(a, "יש לבחור נושא");
        background.runAll(); // and its sub-subjects
        submit(a, "יש להזין את פרטי הדיווח");
        int stored = server.reports().size();
        // Whitespace-only text passes the local checks, but the submit ends in the general error
        // toast. The form stays open and no report is added.
        text(a, R.id.mokedText, "   ");
        a.findViewById(R.id.submit).performClick();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("התרחשה שגיאה, אנא נסה שנית מאוחר יותר", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(stored, server.reports().size());
    }

    @Test
    public void photoSlotsTakeCameraAndGalleryPictures() throws Exception {
        // Location permissions are granted up front, so no location request is queued ahead of the
        // camera's permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MokedActivity a = Robolectric.buildActivity(MokedActivity.class).setup().get();
        // As on a device, the app's external files lie inside the shared storage the file provider serves.
        AppTestSupport.externalStorage(a.getExternalFilesDir(null));
        photo(a, R.id.imgOn3, 0);
        // A denied camera permission ends in the can't-use-camera toast. The same slot is then
        // tried again.
        answer(a, false);
        assertEquals("לא ניתן להשתמש במצלמה", ShadowToast.getTextOfLatestToast());
        photo(a, R.id.imgOn3, 0);
        answer(a, true);
        // After the grant, the camera intent follows with request code 1. Its EXTRA_OUTPUT path,
        // minus the /external prefix, locates the file under the external files directory.
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(a.getExternalFilesDir(null), output.getPath().substring("/external".length()));
        png(shot);
        // The camera result carries no data, so the form must take the picture from the file it
        // named. getImage3Path returns that path.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), a.getImage3Path());
        assertNotNull(((ImageView) a.findViewById(R.id.img3)).getDrawable());

        IntentForResult gallery = photo(a, R.id.imgOn4, 1);
        assertEquals(34962, gallery.requestCode);
        // A URI to a file that does not exist fails with the pick-another-image toast and leaves
        // the slot's path empty.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(a.getCacheDir(), "gone.png"))));
        assertEquals("התרחשה שגיאה, אנא נסה לבחור תמונה אחרת, או נסה לצלם ישירות מהמצלמה.", ShadowToast.getTextOfLatestToast());
        assertEquals("", a.getImage4Path());
    }

    @Test
    public void typedStreetIsReportedAndAFailedUploadSendsNoReport() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MokedActivity a = Robolectric.buildActivity(MokedActivity.class).setup().get();
        Spinner sub = a.findViewById(R.id.mokedSubSubject);
        // Two sub-subjects mean the first subject was chosen automatically and its children
        // loaded, which a successful submit needs.
        AppTestSupport.waitFor(() -> sub.getAdapter() != null && sub.getAdapter().getCount() == 2);
        IntentForResult gallery = photo(a, R.id.imgOn1, 1);
        File picked = new File(a.getCacheDir(), "tree.png");
        png(picked);
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Deleting the file the form holds for slot 1 makes the upload fail when the report is
        // submitted.
        File copy = new File(a.getImage1Path());
        assertTrue(copy.delete()); // gone before it is sent
        text(a, R.id.mokedStreet, "Herzl"); // no fix arrived, so the street is typed
        text(a, R.id.mokedHome, "7");
        text(a, R.id.mokedText, "Fallen tree");
        int stored = server.reports().size();
        // A failed upload stops the submit: error toast, form stays open, no report recorded.
        // Recreating the file lets the next submit go through.
        submit(a, "התרחשה שגיאה, אנא נסה שנית מאוחר יותר");
        assertFalse(a.isFinishing());
        assertEquals(stored, server.reports().size());
        png(copy);
        a.findViewById(R.id.submit).performClick();
        AppTestSupport.waitFor(a::isFinishing);
        JSONObject report = lastReport();
        // A typed street is sent as event_street_name, and with no location fix the report has no
        // event_lat.
        assertEquals("Herzl|7|false", report.getString("event_street_name") + "|" + report.getString("event_house_number")
                + "|" + report.has("event_lat"));
        // The upload key is the last path segment of the image URL.
        assertNotNull(server.uploadedFile(report.getString("event_image_1").replaceAll(".*/", "")));
    }

    @Test
    public void locationFixFillsGeocodedStreetThatIsReported() throws Exception {
        MokedActivity a = Robolectric.buildActivity(MokedActivity.class).setup().get();
        // With no permissions granted, the form asks for fine and then coarse location as two
        // separate requests at start.
        answer(a, true); // fine location
        answer(a, true); // coarse location
        Location fix = new Location("fused");
        fix.setLatitude(32.2541);
        fix.setLongitude(34.9186);
        // One fix is handed straight to the form's callback at 32.2541, 34.9186, and the street
        // field then fills from geocoding.
        a.getLocationCallback().onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        EditText street = a.findViewById(R.id.mokedStreet);
        AppTestSupport.waitFor(() -> street.getText().toString().equals("Herzl 12, Tel Mond"));

        Spinner sub = a.findViewById(R.id.mokedSubSubject);
        AppTestSupport.waitFor(() -> sub.getAdapter() != null && sub.getAdapter().getCount() == 2);
        text(a, R.id.mokedText, "Dark street");
        a.findViewById(R.id.submit).performClick();
        AppTestSupport.waitFor(a::isFinishing);
        JSONObject report = lastReport();
        // The geocoded "Herzl 12, Tel Mond" is split into city, street and house number. The
        // coordinates are sent as given, along with the first subject 1 and its sub-subject 11.
        assertEquals("Tel Mond|Herzl|12|32.2541|34.9186|1|11", report.getString("event_city_name") + "|" + report.getString("event_street_name")
                + "|" + report.getString("event_house_number") + "|" + report.getString("event_lat") + "|" + report.getString("event_lng")
                + "|" + report.getString("event_subject_id") + "|" + report.getString("event_sub_subject_id"));
        // A geocoded street carries no street id, unlike one picked from the list.
        assertNull(report.optString("event_street_id", null));
    }
}
