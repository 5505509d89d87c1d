/*
 * Robolectric tests for the profile form. KEYS and IDS pair each preference key with its edit
 * field by position. The form opens filled from the "TelMond" preferences, and submit saves all
 * six fields and moves on to Trouble2Activity. A missing first name, last name, own phone or first
 * contact is refused with its own toast, and nothing is saved and no screen starts.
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
public class TroubleActivityTest {
    /**
     * Both arrays are walked by index, so KEYS and IDS must keep the same order and length.
     */
    static final String[] KEYS = {"fname", "lname", "phone", "etContactPhone1", "etContactPhone2", "etContactPhone3"};
    static final int[] IDS = {R.id.etFName, R.id.etLName, R.id.etPhone,
            R.id.etContactPhone1, R.id.etContactPhone2, R.id.etContactPhone3};

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TelMond", 0);
    }

    @Test
    public void opensFilledSavesTheProfileAndOpensTheAlert() {
        for (String k : KEYS) prefs().edit().putString(k, "old " + k).commit();
        TroubleActivity a = Robolectric.buildActivity(TroubleActivity.class).setup().get();
        for (int i = 0; i < 6; i++) {
            EditText et = a.findViewById(IDS[i]);
            assertEquals("old " + KEYS[i], et.getText().toString());
            // Fields 0 to 3 get new text and the last two contacts are cleared, showing that empty
            // optional contacts are saved as empty strings.
            et.setText(i < 4 ? "new " + KEYS[i] : "");
        }
        a.findViewById(R.id.submit).performClick();
        for (int i = 0; i < 6; i++) assertEquals(i < 4 ? "new " + KEYS[i] : "", prefs().getString(KEYS[i], null));
        assertEquals(Trouble2Activity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusesAMissingNamePhoneOrFirstContact() {
        TroubleActivity a = Robolectric.buildActivity(TroubleActivity.class).setup().get();
        String[] toasts = {"אנא מלא את שמך הפרטי", "אנא מלא את שם משפחתך", "אנא הזן מספר טלפון נייד שלך",
                "אנא הזן מספר טלפון נייד עבור איש קשר אחד לפחות"};
        // Each pass empties exactly one of the first four fields in KEYS order and fills the rest;
        // toasts is indexed the same way, so pass 2 with an empty phone expects the third message.
        for (int empty = 0; empty < 4; empty++) {
            for (int i = 0; i < 6; i++)
                ((EditText) a.findViewById(IDS[i])).setText(i == empty ? "" : "x");
            a.findViewById(R.id.submit).performClick();
            assertEquals(toasts[empty], ShadowToast.getTextOfLatestToast());
            // After every refused submit the preferences are still empty, so a refusal writes
            // nothing.
            assertTrue(prefs().getAll().isEmpty());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }
}
