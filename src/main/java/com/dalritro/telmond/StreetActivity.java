/*
 * Shows the streets of the city stored under "city2Id" and filters them as the user types.
 * onCreate sets up the font interceptor, the toolbar, the loading overlay and the search listener,
 * then starts LoadStreetsTask. The task posts a secret from the string resources, turns the
 * "streets" array into the static streets field, and on the UI thread hides the overlay and calls
 * showStreets. The search listener, the task and showStreets share the static fields streets,
 * filteredStreets and instance, so instance must be set before any of them run.
 */
package com.dalritro.telmond;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.links.JsonParser;
import app.links.LinkHandler;
import app.links.LoadingOverlay;
import app.links.StreetAdapter;
import app.links.StreetClickListener;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetActivity extends AppCompatActivity {

    public JsonParser httpClient;

    public String baseUrl;
    public LoadingOverlay loadingIndicator;
    /**
     * Null until a load succeeds and set back to null at the start of each load. Being static, it
     * is shared by every instance of this activity.
     */
    public static JSONObject[] streets;
    /**
     * Holds the result of the latest non-empty search.
     */
    public static JSONObject[] filteredStreets;
    /**
     * Set in onCreate; the task and showStreets use it as their context.
     */
    public static StreetActivity instance;
    public ListView listView;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context so the ViewPump font interceptor can act on inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()));
        ViewPump.init(builder.build());

        setContentView(R.layout.activity_city);

        baseUrl = "https://moked.example/api/";
        instance=this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent and added to the toolbar by hand.
        View topBar=inflater.inflate(R.layout.top_bar2,null);
        toolbar.addView(topBar);

        TextView topTitle = topBar.findViewById(R.id.title);
        topTitle.setText("בחר/י רחוב");

        // The back button and the title both close the screen.
        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topTitle.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The overlay's root view is added so the task can fade it in and out over the list.
        loadingIndicator = new LoadingOverlay(instance, "טוען רשימת רחובות");
        RelativeLayout container = findViewById(R.id.container);
        container.addView(loadingIndicator.root);

        SearchView search = findViewById(R.id.search);
        search.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Nothing to filter until the list has loaded
                if (streets == null)
                    return false;
                // An empty query shows the full list again. Otherwise names are kept by a
                // case-sensitive substring match: with query "an", "Hanna" is kept and "Anna" is
                // not.
                if (!newText.equals("")) {
                    List<JSONObject> list = new ArrayList<JSONObject>();
                    for (int i = 0; i < streets.length; i++)
                        try {
                            if(streets[i].getString("name").contains(newText))
                                list.add(streets[i]);
                        } catch (JSONException e) {
                            // A street with no "name" is logged and skipped.
                            e.printStackTrace();
                        }

                    // Copied into an array of exactly the match count; zero matches show an empty
                    // list.
                    int n = list.size();
                    filteredStreets = new JSONObject[n];
                    list.toArray(filteredStreets);
                    showStreets(StreetActivity.this, filteredStreets);
                }
                else
                    showStreets(StreetActivity.this, streets);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        new LoadStreetsTask().execute("");
    }

    /**
     * Builds a new adapter and click listener on each call, both over the same array, so a tapped
     * position indexes the same street that is shown.
     */
    public static void showStreets(StreetActivity streetActivity, JSONObject[] newStreets) {
        SharedPreferences appPreferences = LinkHandler.getAppPreferences(instance);
        streetActivity.listView = streetActivity.findViewById(R.id.listView1);
        streetActivity.listView.setAdapter(new StreetAdapter(instance,newStreets));
        streetActivity.listView.setOnItemClickListener(new StreetClickListener(streetActivity,appPreferences,newStreets));
    }

    public final class LoadStreetsTask extends AsyncTask<String, Void, JSONObject[]> {
        @Override
        public final void onPreExecute() {
            loadingIndicator.fadeIn();
        }

        @Override
        public final JSONObject[] doInBackground(String... params) {
            // A new parser is made on each run and stored in the activity's field.
            httpClient = new JsonParser();
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("secret", instance.getString(R.string.crm_secret));
            
            String url=baseUrl + "get_streets.php";
            // Logs the endpoint without the cityId query that the request below adds.
            Log.d("url", url);
            
            SharedPreferences appPreferences = LinkHandler.getAppPreferences(instance);
            // The city id is added as a query parameter and the secret is sent as post data. With
            // city2Id 7 the request goes to get_streets.php?cityId=7; when no city is stored, 0 is
            // sent.
            JSONObject json = httpClient.requestJson(baseUrl + "get_streets.php?cityId="+appPreferences.getInt("city2Id",0), postDataParams);
            Log.d("Create Response", json.toString());

            // Cleared before parsing, so a search during the load finds null and does nothing.
            streets = null;
            try {
                JSONArray jArray = json.getJSONArray("streets");
                // Filled apart and then published, so the search never sees a half-filled list
                JSONObject[] loaded = new JSONObject[jArray.length()];
                for (int i = 0; i < jArray.length(); i++) {
                    loaded[i] = jArray.getJSONObject(i);
                }
                // Only a fully parsed array is published; any JSONException keeps streets null.
                streets = loaded;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("error Response", "1");
            }
            // Returns null on failure, which onPostExecute checks.
            return streets;
        }

        @Override
        public final void onPostExecute(JSONObject[] streets) {
            // The overlay is hidden even when loading failed; the list is then left unchanged.
            loadingIndicator.fadeOut(true);
            if(streets!=null)
                showStreets(StreetActivity.this, streets);
        }
    }
}
