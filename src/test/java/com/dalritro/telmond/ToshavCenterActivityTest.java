/*
 * Robolectric tests for the resident-centre login. A phone number is submitted, the phone
 * container gives way to the SMS-code container, and a correct code opens BrowserActivity with a
 * POST body built from the stored login and the OneSignal player id. An unknown number raises a
 * dialog whose first item opens a register page with the phone URL-encoded. A wrong code leaves no
 * hash saved. A saved user skips the login form and can log out, which empties the four userarea_
 * keys. Waiting and phone entry reuse until and enterPhone from UserareaActivityTest, so the same
 * looper timing applies here.
 */
package com.dalritro.telmond;

import static com.dalritro.telmond.UserareaActivityTest.enterPhone;
import static com.dalritro.telmond.UserareaActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.mukesh.OtpView;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToshavCenterActivityTest {
    /**
     * The "TelMond" preferences that the activity reads and writes, fetched again in setUp before
     * each test.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        AppTestSupport.server();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TelMond", 0);
    }

    /** The resident page opens after the 1 s delay with the stored login and the push player id. */
    void assertResidentPageOpened(ToshavCenterActivity a) throws Exception {
        // until advances the main looper in steps, which the delayed start needs; a single peek
        // right after the code is entered would find nothing.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://forms.municipality.example/toshav-center/?app=1", next.getStringExtra("url"));
        String player = OneSignal.getDeviceState().playerId;
        // The expected body ends with the player id read from the same SDK the activity uses. The
        // next assertion also rejects a null id, because concatenating null gives the text "null",
        // which could otherwise match.
        assertEquals("login=1&mobilePhone=0501234567&hash=9f2c4a7e1b3d5f60&appToken=" + player, next.getStringExtra("postData"));
        assertTrue(player != null && a.isFinishing());
    }

    @Test
    public void phoneThenCodeOpensResidentPage() throws Exception {
        prefs.edit().putString("phone", "0501234567").commit();
        ToshavCenterActivity a = Robolectric.buildActivity(ToshavCenterActivity.class).setup().get();
        // No number is typed, so a successful submit shows that the field was prefilled from the
        // "phone" preference.
        a.findViewById(R.id.submit).performClick();
        until(() -> a.findViewById(R.id.container_sms).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.container_cellphone).getVisibility() == View.GONE);
        ((OtpView) a.findViewById(R.id.otp_view)).setText("1234");
        assertResidentPageOpened(a);
        // A successful login also stores the user's first name under userarea_fname.
        assertEquals("Dana", prefs.getString("userarea_fname", ""));
    }

    @Test
    public void refusesShortPhoneOffersRegisterForUnknownAndRejectsWrongCode() throws Exception {
        ToshavCenterActivity a = Robolectric.buildActivity(ToshavCenterActivity.class).setup().get();
        enterPhone(a, "0501");
        // The toast is read without waiting, so the short number is refused at once on submit.
        assertEquals("יש להזין מספר טלפון נייד תקין", ShadowToast.getTextOfLatestToast());
        enterPhone(a, "0509999999");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the unknown-number dialog starts nothing, while item 0 opens the register page
        // for the typed number.
        shadowOf(dialog).clickOnItem(1);
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(dialog).clickOnItem(0);
        assertEquals("https://portal.example/toshav-center/register/?mobilePhone=0509999999",
                shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        // In the international form the plus sign reaches the register link encoded as %2B.
        enterPhone(a, "+972509999999");
        // The dialog from the previous number stays the latest until a new one appears, so the
        // wait compares against it rather than checking for null.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("https://portal.example/toshav-center/register/?mobilePhone=%2B972509999999",
                shadowOf(a).getNextStartedActivity().getStringExtra("url"));

        enterPhone(a, "0527654321");
        // This number is accepted and gets the code prompt, so the rejection that follows comes
        // from the code, not the phone.
        until(() -> a.findViewById(R.id.container_sms).getVisibility() == View.VISIBLE);
        ((OtpView) a.findViewById(R.id.otp_view)).setText("1111");
        until(() -> "קוד שגוי".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code stores no hash and starts no page.
        assertEquals("", prefs.getString("userarea_hash", ""));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void savedUserOpensResidentPageAndLogsOut() throws Exception {
        // Seeding all four userarea_ keys makes the activity open in its logged-in state.
        prefs.edit().putString("userarea_cellphone", "0501234567").putString("userarea_hash", "9f2c4a7e1b3d5f60")
                .putString("userarea_fname", "Dana").putString("userarea_lname", "Levi").commit();
        ToshavCenterActivity a = Robolectric.buildActivity(ToshavCenterActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.container_login).getVisibility());
        // startsWith is used because the greeting goes on past the name.
        assertTrue(((android.widget.TextView) a.findViewById(R.id.user_txt)).getText().toString().startsWith("שלום Dana Levi"));
        a.findViewById(R.id.profile_btn).performClick();
        assertResidentPageOpened(a);

        // A second activity is built because the first one is already finishing after it opened
        // the page.
        ToshavCenterActivity b = Robolectric.buildActivity(ToshavCenterActivity.class).setup().get();
        b.findViewById(R.id.logout_btn).performClick();
        // With "x" as the default, the joined string is empty only if all four keys exist and hold
        // empty strings; a removed key would add an x.
        assertEquals("", prefs.getString("userarea_hash", "x") + prefs.getString("userarea_cellphone", "x")
                + prefs.getString("userarea_fname", "x") + prefs.getString("userarea_lname", "x"));
        // The containers do not swap at once, so the check waits with the looper clock advancing.
        until(() -> b.findViewById(R.id.container_login).getVisibility() == View.VISIBLE
                && b.findViewById(R.id.container_logged).getVisibility() == View.GONE);
    }
}
