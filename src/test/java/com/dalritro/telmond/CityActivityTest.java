/*
 * Drives CityActivity under Robolectric. It checks the city rows and the search filter, and checks
 * that a tap stores the chosen city in the TelMond preferences and finishes the screen. The stored
 * city's id then appears in the URL that MainActivity loads into its WebView.
 */
package com.dalritro.telmond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

    /**
     * Calls AppTestSupport.server() before building the activity, then waits until listView1 has
     * an adapter, because rows can be read only once one is set.
     */
    CityActivity start() throws Exception {
        AppTestSupport.server();
        Intent intent = new Intent().putExtra("field", "city");
        CityActivity a = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.listView1)).getAdapter() != null);
        return a;
    }

    @Test
    public void listsCitiesAndSavesTheTappedOneForTheHomePortal() throws Exception {
        CityActivity a = start();
        ListView list = a.findViewById(R.id.listView1);
        assertEquals(Arrays.asList("Tel Mond", "Kfar Yona", "Even Yehuda"), StreetActivityTest.rows(list, R.id.city));
        // Position 2 is the third row, Even Yehuda, whose id later shows up in the home URL as
        // cityId=3.
        list.performItemClick(null, 2, 0);
        assertEquals("Even Yehuda", StreetActivityTest.prefs().getString("city", null));
        assertTrue(a.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("&cityId=3&"));
    }

    @Test
    public void searchNarrowsByNameAndATapTakesTheShownRow() throws Exception {
        CityActivity a = start();
        ListView list = a.findViewById(R.id.listView1);
        SearchView search = a.findViewById(R.id.search);
        search.setQuery("Yehuda", false);
        assertEquals(Arrays.asList("Even Yehuda"), StreetActivityTest.rows(list, R.id.city));
        search.setQuery("", false);
        assertEquals(3, list.getAdapter().getCount());
        // With query "Y", only Kfar Yona and Even Yehuda match, so position 1 is Even Yehuda. The
        // saved name and cityId 3 prove the tap reads the filtered row, not position 1 of the full
        // list (Kfar Yona).
        search.setQuery("Y", false);
        list.performItemClick(null, 1, 0);
        assertEquals("Even Yehuda", StreetActivityTest.prefs().getString("city", null));
        assertEquals(3, StreetActivityTest.prefs().getInt("cityId", 0));
    }
}
