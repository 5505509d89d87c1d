package com.dalritro.telmond;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

    @Test
    public void listsCities() throws Exception {
        AppTestSupport.server();
        Intent intent = new Intent().putExtra("field", "city");
        CityActivity activity = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }
}
