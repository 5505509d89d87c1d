/*
 * Robolectric tests for the street picker. start() saves a city id in the shared "TelMond"
 * preferences, builds StreetActivity and waits until its list has an adapter. The tests read each
 * row's text through rows() and tap rows with performItemClick. A tap is judged by the street name
 * and id it writes back to the same preferences, and the search test checks that a tap picks from
 * the filtered rows rather than from the full list.
 */
package com.dalritro.telmond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreetActivityTest {
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TelMond", 0);
    }

    /**
     * Each row view is built from the adapter instead of read from the on-screen children, so rows
     * that are not laid out are still counted; textId names the TextView inside a row whose text
     * is collected.
     */
    static List<String> rows(ListView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        return names;
    }

    StreetActivity start(int city) throws Exception {
        AppTestSupport.server();
        prefs().edit().putInt("city2Id", city).commit();
        StreetActivity a = Robolectric.buildActivity(StreetActivity.class).setup().get();
        // setup() can return before the list is filled, so reading the adapter at once could find
        // it absent or empty.
        AppTestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.listView1)).getAdapter() != null);
        return a;
    }

    @Test
    public void listsTheSavedCitysStreetsAndSavesTheTappedOne() throws Exception {
        StreetActivity a = start(2);
        ListView list = a.findViewById(R.id.listView1);
        assertEquals(Arrays.asList("Rothschild", "HaShikma"), rows(list, R.id.city));
        // Position 1 is the second row shown, so the tap should save that street and its id.
        list.performItemClick(null, 1, 0);
        assertEquals("HaShikma", prefs().getString("mokedStreet2", null));
        assertEquals(202, prefs().getInt("mokedStreet2Id", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchNarrowsByNameAndATapTakesTheShownRow() throws Exception {
        StreetActivity a = start(1);
        ListView list = a.findViewById(R.id.listView1);
        SearchView search = a.findViewById(R.id.search);
        search.setQuery("HaD", false);
        assertEquals(Arrays.asList("HaDekel"), rows(list, R.id.city));
        search.setQuery("", false);
        assertEquals(Arrays.asList("Herzl", "HaMeyasdim", "HaDekel"), rows(list, R.id.city));
        // "Ha" leaves HaMeyasdim and HaDekel, so position 1 is HaDekel with id 103, not the second
        // street of the full list.
        search.setQuery("Ha", false);
        list.performItemClick(null, 1, 0);
        assertEquals("HaDekel", prefs().getString("mokedStreet2", null));
        assertEquals(103, prefs().getInt("mokedStreet2Id", 0));
    }
}
