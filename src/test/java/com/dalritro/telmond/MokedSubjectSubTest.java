/*
 * Checks MokedSubjectSub, a searchable list of sub-subjects. It returns the tapped row's name and
 * id to its caller as RESULT_OK extras, then finishes.
 */
package com.dalritro.telmond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MokedSubjectSubTest {

    /**
     * Starts the server, builds the screen, and waits for listView1 to get its adapter before any
     * row is read.
     */
    MokedSubjectSub start() throws Exception {
        AppTestSupport.server();
        MokedSubjectSub a = Robolectric.buildActivity(MokedSubjectSub.class).setup().get();
        AppTestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.listView1)).getAdapter() != null);
        return a;
    }

    /**
     * Shared result check: the screen is finishing, the code is RESULT_OK, and the result intent
     * carries the expected "name" and "id" extras.
     */
    static void assertResult(MokedSubjectSub a, String name, String id) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(name, result.getStringExtra("name"));
        assertEquals(id, result.getStringExtra("id"));
    }

    @Test
    public void listsSubjectsAndReturnsTheTappedOne() throws Exception {
        MokedSubjectSub a = start();
        ListView list = a.findViewById(R.id.listView1);
        assertEquals(Arrays.asList("Pothole", "Broken sidewalk", "Overflowing bin", "Bulky waste", "Street light out"),
                StreetActivityTest.rows(list, R.id.subject));
        list.performItemClick(null, 2, 0);
        // Position 2 is the third row, Overflowing bin, with id 21.
        assertResult(a, "Overflowing bin", "21");
    }

    @Test
    public void searchNarrowsByNameAndATapTakesTheShownRow() throws Exception {
        MokedSubjectSub a = start();
        ListView list = a.findViewById(R.id.listView1);
        SearchView search = a.findViewById(R.id.search);
        search.setQuery("Bulky", false);
        assertEquals(Arrays.asList("Bulky waste"), StreetActivityTest.rows(list, R.id.subject));
        search.setQuery("", false);
        assertEquals(5, list.getAdapter().getCount());
        // "u" matches only Bulky waste and Street light out, so position 1 is Street light out
        // with id 31. Position 1 in the full list would be Broken sidewalk.
        search.setQuery("u", false);
        list.performItemClick(null, 1, 0);
        assertResult(a, "Street light out", "31");
    }
}
