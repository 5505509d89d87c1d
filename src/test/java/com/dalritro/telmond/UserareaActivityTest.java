/*
 * Robolectric tests for the user-area login; its helpers until and enterPhone are shared with
 * ToshavCenterActivityTest. A phone number is submitted, the phone container gives way to the
 * SMS-code container, and a correct code saves the user's names and opens BrowserActivity on the
 * profile address. A short number, an unknown number and a wrong code each end in a toast with
 * nothing saved. A saved user starts logged in and can open the profile, and logging out empties
 * the four userarea_ keys and brings the login form back.
 */
package com.dalritro.telmond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mukesh.OtpView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserareaActivityTest {
    /**
     * The profile address the tests expect, holding the phone number and the hash that the login
     * stores.
     */
    static final String PROFILE = "https://portal.example/moked-profile/?app=1&cellphone=0501234567&hash=9f2c4a7e1b3d5f60";
    SharedPreferences prefs;

    @Before
    public void setUp() {
        AppTestSupport.server();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TelMond", 0);
    }

    /** Waits with the clock running, so the fades and delays of the screen take place. */
    static void until(Callable<Boolean> c) throws Exception {
        AppTestSupport.waitFor(() -> {
            // The main looper is advanced by 200 ms before each check, so delayed steps on the
            // screen have time to run while the condition is waited on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return c.call();
        });
    }

    /**
     * Types the number and submits at once; the check result is read by the caller, immediately
     * for a toast or through until for server answers.
     */
    static void enterPhone(android.app.Activity a, String phone) {
        ((EditText) a.findViewById(R.id.input_cellphone)).setText(phone);
        a.findViewById(R.id.submit).performClick();
    }

    @Test
    public void phoneThenCodeSavesUserAndOpensProfile() throws Exception {
        prefs.edit().putString("phone", "0501234567").commit();
        UserareaActivity a = Robolectric.buildActivity(UserareaActivity.class).setup().get();
        // The number saved under "phone" prefills the field.
        assertEquals("0501234567", ((EditText) a.findViewById(R.id.input_cellphone)).getText().toString());
        a.findViewById(R.id.submit).performClick();
        until(() -> a.findViewById(R.id.container_sms).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.container_cellphone).getVisibility() == View.GONE);
        ((OtpView) a.findViewById(R.id.otp_view)).setText("1234");
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PROFILE, next.getStringExtra("url"));
        // First and last names are stored under separate userarea_ keys.
        assertEquals("Dana Levi", prefs.getString("userarea_fname", "") + " " + prefs.getString("userarea_lname", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusesShortAndUnknownPhonesAndWrongCode() throws Exception {
        UserareaActivity a = Robolectric.buildActivity(UserareaActivity.class).setup().get();
        enterPhone(a, "0501");
        assertEquals("יש להזין מספר טלפון נייד תקין", ShadowToast.getTextOfLatestToast());
        enterPhone(a, "0509999999");
        until(() -> "טלפון נייד שגוי או לא קיים במערכת".equals(ShadowToast.getTextOfLatestToast()));
        // After an unknown number, the phone form stays on screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.container_cellphone).getVisibility());
        enterPhone(a, "0527654321");
        until(() -> a.findViewById(R.id.container_sms).getVisibility() == View.VISIBLE);
        ((OtpView) a.findViewById(R.id.otp_view)).setText("1111");
        until(() -> "קוד שגוי".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code stores no hash and opens nothing.
        assertEquals("", prefs.getString("userarea_hash", ""));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void savedUserStartsLoggedInOpensProfileAndLogsOut() throws Exception {
        prefs.edit().putString("userarea_cellphone", "0501234567").putString("userarea_hash", "9f2c4a7e1b3d5f60")
                .putString("userarea_fname", "Dana").putString("userarea_lname", "Levi").commit();
        UserareaActivity a = Robolectric.buildActivity(UserareaActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.container_login).getVisibility());
        // The greeting is built from the two saved names.
        assertEquals("שלום Dana Levi ,\nמה תרצה/י לעשות?", ((TextView) a.findViewById(R.id.user_txt)).getText().toString());
        a.findViewById(R.id.profile_btn).performClick();
        assertEquals(PROFILE, shadowOf(a).getNextStartedActivity().getStringExtra("url"));

        // A fresh activity is built from the same saved user so that logout starts from the
        // logged-in state.
        a = Robolectric.buildActivity(UserareaActivity.class).setup().get();
        a.findViewById(R.id.logout_btn).performClick();
        for (String k : new String[] {"cellphone", "hash", "fname", "lname"})
            assertEquals("", prefs.getString("userarea_" + k, "x"));
        View login = a.findViewById(R.id.container_login), logged = a.findViewById(R.id.container_logged);
        // The containers are read again with the clock running, since the swap back to the login
        // form is not immediate.
        until(() -> login.getVisibility() == View.VISIBLE && logged.getVisibility() == View.GONE);
    }
}
