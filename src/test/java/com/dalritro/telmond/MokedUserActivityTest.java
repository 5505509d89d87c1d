/*
 * Checks MokedUserActivity, the reporter-details form. It opens filled from six TelMond preference
 * keys, saves all six on submit, then starts MokedActivity and finishes. First name, last name and
 * phone each need at least two characters.
 */
package com.dalritro.telmond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MokedUserActivityTest {
    /**
     * KEYS and IDS are parallel: KEYS[i] is the preference shown in, and saved from, the field
     * IDS[i].
     */
    static final String[] KEYS = {"fname", "lname", "phone", "home", "street", "email"};
    static final int[] IDS = {R.id.etFName, R.id.etLName, R.id.etPhone, R.id.etHome, R.id.etStreet, R.id.etEmail};

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TelMond", 0);
    }

    @Test
    public void opensFilledSavesAllSixAndOpensTheReport() {
        for (String k : KEYS) prefs().edit().putString(k, "old " + k).commit();
        MokedUserActivity a = Robolectric.buildActivity(MokedUserActivity.class).setup().get();
        for (int i = 0; i < 6; i++) {
            EditText et = a.findViewById(IDS[i]);
            assertEquals("old " + KEYS[i], et.getText().toString());
            et.setText("new " + KEYS[i]);
        }
        a.findViewById(R.id.submit).performClick();
        for (String k : KEYS) assertEquals("new " + k, prefs().getString(k, null));
        assertEquals(MokedActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusesNamesAndPhoneUnderTwoCharacters() {
        MokedUserActivity a = Robolectric.buildActivity(MokedUserActivity.class).setup().get();
        String[] toasts = {"אנא הזן שם פרטי", "אנא הזן שם משפחה", "אנא הזן טלפון נייד"};
        // Rounds 0 to 2 give one required field a single character and expect its toast, with
        // nothing saved and nothing started. Round 3 shortens home instead, which is not checked,
        // so that submit saves and opens the report.
        for (int shortOne = 0; shortOne < 4; shortOne++) {
            for (int i = 0; i < 6; i++)
                ((EditText) a.findViewById(IDS[i])).setText(i == shortOne ? "x" : i < 3 ? "xy" : "");
            a.findViewById(R.id.submit).performClick();
            if (shortOne < 3) {
                assertEquals(toasts[shortOne], ShadowToast.getTextOfLatestToast());
                assertTrue(prefs().getAll().isEmpty());
                assertNull(shadowOf(a).getNextStartedActivity());
            }
        }
        // two characters pass; home, street and email may stay empty
        assertEquals("xy", prefs().getString("phone", null));
        // Home keeps the single "x" from round 3, so it is saved without a length check.
        assertEquals("x", prefs().getString("home", null));
        assertEquals(MokedActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
