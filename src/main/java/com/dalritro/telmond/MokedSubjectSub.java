/*
 * Shows a server-loaded list of subjects and filters it as the user types. onCreate sets up the
 * font interceptor, the toolbar, the loading overlay and the search listener, then starts
 * LoadSubjectsTask. The task posts fixed credentials, turns the "subjects" array into the static
 * subjects field, and on the UI thread hides the overlay and calls showSubjects. The search
 * listener, the task and showSubjects share the static fields subjects, filteredSubjects and
 * instance, so instance must be set before the task or a search can reach showSubjects.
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
import app.links.SubjectAdapter;
import app.links.SubjectClickListener;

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

public class MokedSubjectSub extends AppCompatActivity {

    public JsonParser httpClient;

    public String baseUrl;
    public LoadingOverlay loadingIndicator;
    /**
     * Null until a load succeeds and set back to null at the start of each load, so a failed load
     * leaves it null. Being static, it outlives this activity and is shared by every instance of
     * it.
     */
    public static JSONObject[] subjects;
    /**
     * Holds the result of the latest non-empty search.
     */
    public static JSONObject[] filteredSubjects;
    /**
     * Set in onCreate and used by showSubjects as the context for preferences and the adapter.
     */
    public static MokedSubjectSub instance;
    public ListView listView;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context so the ViewPump interceptors registered below take part in view
        // inflation for this activity.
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
        instance=this;

        baseUrl = "https://moked.example/api/";
        Toolbar toolbar = findViewById(R.id.toolbar);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent and then added to the toolbar by hand, so the toolbar is the
        // view that holds the custom bar.
        View topBar=inflater.inflate(R.layout.top_bar2,null);
        toolbar.addView(topBar);

        TextView topTitle = topBar.findViewById(R.id.title);
        topTitle.setText("בחר נושא");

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

        // The overlay's root view goes into the container so that fadeIn and fadeOut in the task
        // can show and hide it over the list.
        loadingIndicator = new LoadingOverlay(instance, "טוען רשימת נושאים");
        RelativeLayout container = findViewById(R.id.container);
        container.addView(loadingIndicator.root);

        SearchView search = findViewById(R.id.search);
        search.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Nothing to filter until the list has loaded
                if (subjects == null)
                    return false;
                // An empty query shows the full list again. Otherwise the match is a
                // case-sensitive substring test on "name": with query "ab", "Kabel" is kept and
                // "ABC" is not.
                if (!newText.equals("")) {
                    List<JSONObject> list = new ArrayList<JSONObject>();
                    for (int i = 0; i < subjects.length; i++) {
                        try {
                            if (subjects[i].getString("name").contains(newText)) {
                                list.add(subjects[i]);
                            }
                        } catch (JSONException e) {
                            // An entry with no "name" throws here, is logged and skipped, and the
                            // rest are still checked.
                            e.printStackTrace();
                        }
                    }
                    // Copied into an array of exactly the match count, which may be 0 and then
                    // gives an empty list.
                    int n = list.size();
                    filteredSubjects = new JSONObject[n];
                    list.toArray(filteredSubjects);
                    showSubjects(MokedSubjectSub.this, filteredSubjects);
                } else
                    showSubjects(MokedSubjectSub.this, subjects);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        new LoadSubjectsTask().execute("");
    }

    /**
     * Builds a new adapter and click listener on every call, both over the same array, so a tapped
     * position indexes the same entry that is shown.
     */
    public static void showSubjects(MokedSubjectSub mokedSubjectSub, JSONObject[] newSubjects){

        SharedPreferences appPreferences = LinkHandler.getAppPreferences(instance);
        mokedSubjectSub.listView = mokedSubjectSub.findViewById(R.id.listView1);
        // Uses the static instance as context rather than the activity passed in.
        mokedSubjectSub.listView.setAdapter(new SubjectAdapter(instance, newSubjects));
        mokedSubjectSub.listView.setOnItemClickListener(new SubjectClickListener(mokedSubjectSub,appPreferences,newSubjects));
    }


    public final class LoadSubjectsTask extends AsyncTask<String, Void, JSONObject[]> {

        @Override
        public final void onPreExecute() {
            loadingIndicator.fadeIn();
        }

        @Override
        public final JSONObject[] doInBackground(String... params) {
            // A new parser is made on each run and stored in the activity's field.
            httpClient = new JsonParser();
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("userpass", "YOUR_USERPASS");
            postDataParams.put("username", "YOUR_USERNAME");
            JSONObject json = httpClient.requestJson(baseUrl + "get_subjects_sub.php", postDataParams);
            Log.d("Create Response", json.toString());

            // Cleared before parsing, so a search typed during the load finds null and does
            // nothing.
            subjects = null;
            try {
                JSONArray jArray = json.getJSONArray("subjects");
                // Filled apart and then published, so the search never sees a half-filled list
                JSONObject[] loaded = new JSONObject[jArray.length()];
                for (int i = 0; i < jArray.length(); i++) {
                    loaded[i] = jArray.getJSONObject(i);
                }
                // Only a fully parsed array is published; any JSONException keeps subjects null.
                subjects = loaded;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("error Response", "1");
            }
            // Returns null on failure, which onPostExecute checks.
            return subjects;
        }


        @Override
        public final void onPostExecute(JSONObject[] subjects) {
            // The overlay is hidden even when loading failed; in that case the list is left as it
            // was.
            loadingIndicator.fadeOut(true);
            if(subjects!=null)
                showSubjects(MokedSubjectSub.this, subjects);

        }
    }
}
