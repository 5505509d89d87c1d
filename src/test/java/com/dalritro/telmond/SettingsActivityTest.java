/*
 * Checks SettingsActivity, which shows and saves four TelMond preferences. Names and phone must be
 * non-empty, email may be empty, and a good submit shows a success toast and finishes.
 */
package com.dalritro.telmond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Parallel to IDS: KEYS[i] is shown in, and saved from, the field IDS[i].
     */
    static final String[] KEYS = {"fname", "lname", "phone", "email"};
    static final int[] IDS = {R.id.etFName, R.id.etLName, R.id.etPhone, R.id.etEmail};

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TelMond", 0);
    }

    @Test
    public void opensFilledAndSavesTheEditedForm() {
        for (String k : KEYS) prefs().edit().putString(k, "old " + k).commit();
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < 4; i++) {
            EditText et = a.findViewById(IDS[i]);
            assertEquals("old " + KEYS[i], et.getText().toString());
            et.setText("new " + KEYS[i]);
        }
        a.findViewById(R.id.submit).performClick();
        for (String k : KEYS) assertEquals("new " + k, prefs().getString(k, null));
        assertEquals("הפרטים עודכנו בהצלחה!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusesAnEmptyNameOrPhoneButNotAnEmptyEmail() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String[] toasts = {"אנא הזן שם פרטי", "אנא הזן שם משפחה", "אנא הזן טלפון"};
        // Rounds 0 to 2 blank one required field and expect its toast, no saved preferences and an
        // open screen. Round 3 blanks only email, so that submit saves all four and finishes.
        for (int empty = 0; empty < 4; empty++) {
            for (int i = 0; i < 4; i++)
                ((EditText) a.findViewById(IDS[i])).setText(i == empty ? "" : "x");
            a.findViewById(R.id.submit).performClick();
            if (empty < 3) {
                assertEquals(toasts[empty], ShadowToast.getTextOfLatestToast());
                assertTrue(prefs().getAll().isEmpty());
                assertFalse(a.isFinishing());
            }
        }
        assertEquals("x", prefs().getString("phone", null));
        // An empty email is stored as an empty string, not skipped.
        assertEquals("", prefs().getString("email", null));
        assertTrue(a.isFinishing());
    }
}
