/*
 * Checks that ClearTextListener empties the search field and that the list, first narrowed by
 * SearchHost.refresh(), grows back to every entry. Filtering finishes off the main thread, so each
 * count is awaited by pumping the main looper.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.dalritro.telmond.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import search.SearchHost;

@RunWith(RobolectricTestRunner.class)
public class ClearTextListenerTest {

    @Test
    public void clickEmptiesTheSearchAndShowsTheWholeList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        var list = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("Herzl", "HaMeyasdim", "HaDekel"));
        EditText text = new EditText(context);
        var host = new SearchHost(text, list);
        text.setText("Herzl");
        host.refresh();
        AppTestSupport.waitFor(() -> list.getCount() == 1);
        View clear = new View(context);
        clear.setOnClickListener(new ClearTextListener(host));
        // No text watcher is attached here, so the list can only grow back if the click itself
        // runs the filter again.
        clear.performClick();
        assertEquals("", text.getText().toString());
        AppTestSupport.waitFor(() -> list.getCount() == 3);
    }
}
