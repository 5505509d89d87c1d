/*
 * Lets the user pick a city from a list fetched from a municipal API and narrowed by a search box.
 * LoadCitiesTask fetches and parses the list off the main thread while a loading overlay is shown,
 * stores it in the static cities array, then displays it. Each query change filters cities into
 * filteredCities and redisplays them through showCities, which rebuilds the list adapter and click
 * listener every time. State lives in static fields, so the most recently created instance
 * supplies the context that showCities uses.
 */
package com.dalritro.telmond;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

import app.links.LinkHandler;
import app.links.CityAdapter;
import app.links.CityClickListener;
import app.links.JsonParser;
import app.links.LoadingOverlay;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends AppCompatActivity {

	public JsonParser client;
	public String baseUrl;
	public ListView list;
	public static CityActivity Instance;
	public LoadingOverlay loader;
	/**
	 * Null until a load succeeds, and reset to null at the start of each load.
	 */
	public static JSONObject[] cities;
	public static JSONObject[] filteredCities;

	public String fieldName;

	@Override
	public final void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}


	@Override
	public final void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewPump.Builder fontBuilder = ViewPump.builder();
		fontBuilder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf").setFontAttrId(R.attr.fontPath).build()));
		ViewPump.init(fontBuilder.build());

		setContentView(R.layout.activity_city);

		Intent intent = getIntent();

		fieldName = intent.getStringExtra("field");

		baseUrl = "https://service.municipal.example/api/";

		Instance = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		View view = getLayoutInflater().inflate(R.layout.top_bar2, null);
		toolbar.addView(view);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("בחר/י יישוב");

		View back = toolbar.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		loader = new LoadingOverlay(Instance,"טוען רשימת יישובים");

		((RelativeLayout) findViewById(R.id.container)).addView(loader.root);

		SearchView searchView = (SearchView) findViewById(R.id.search);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				// Nothing to filter until the city list has loaded
				if (cities == null) return false;

				// An empty query restores the full list instead of filtering.
				if(!newText.equals("")) {

					List<JSONObject> filteredList = new ArrayList<JSONObject>();

					for (int i = 0; i < cities.length; i++) {
						try {
							// This is a case-sensitive substring match: the query "Tel" keeps "Tel
							// Aviv" but not "tel aviv". A city without a string "name" throws, is
							// logged, and is left out.
							if (cities[i].getString("name").contains(newText)) {
								filteredList.add(cities[i]);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// The array is presized so toArray fills it in place and returns that same
					// array.
					filteredCities = new JSONObject[filteredList.size()];
					filteredCities = filteredList.toArray(filteredCities);

					showCities(CityActivity.this, filteredCities);

				}
				else showCities(CityActivity.this, cities);

				return false;
			}
		});

		// doInBackground does not read this argument.
		new LoadCitiesTask().execute("");

	}


	public final class LoadCitiesTask extends AsyncTask<String, Void, JSONObject[]> {


		@Override
		public final void onPreExecute() {
			loader.fadeIn();
		}


		@Override
		public final JSONObject[] doInBackground(String... args) {
			// Fetch the city list from the API
			client = new JsonParser();

			HashMap<String, String> params = new HashMap<>();


			JSONObject apiData = client.requestJson(baseUrl + "get_cities.php", params);

			Log.d("Create Response", apiData.toString());
			// Cleared first so a failed parse leaves cities null, which both the search listener
			// and onPostExecute treat as nothing to show.
			cities=null;
			try {
				JSONArray citiesJson = apiData.getJSONArray("cities");
				int citiesLen =  citiesJson.length();

				// Filled apart and then published, so the search never sees a half-filled list
				JSONObject[] loaded = new JSONObject[citiesLen];

				for (int i = 0; i < citiesLen; i++)
					loaded[i] = citiesJson.getJSONObject(i);
				cities = loaded;
			}
			catch (JSONException e) {
				e.printStackTrace();
				Log.d("error Response", "1");
			}

			return cities;
		}



		@Override
		public final void onPostExecute(JSONObject[] cities) {
			// The overlay is dismissed whether or not the load worked. On failure the list is not
			// filled.
			loader.fadeOut(true);

			if(cities != null) showCities(CityActivity.this, cities);

		}
	}

	/**
	 * Replaces the adapter and item listener on every call, and the listener is given the same
	 * array as the adapter.
	 */
	public static void showCities(CityActivity activity, JSONObject[] cities) {
        // Preferences and the adapter context come from the static Instance, not from the activity
        // argument.
        SharedPreferences pref = LinkHandler.getAppPreferences(Instance);

		activity.list=(ListView)activity.findViewById(R.id.listView1);
		activity.list.setAdapter(new CityAdapter(Instance, cities));

		activity.list.setOnItemClickListener(new CityClickListener(activity, pref, cities));


	}

}
