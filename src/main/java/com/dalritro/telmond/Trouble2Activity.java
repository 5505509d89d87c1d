/*
 * Sends a distress SMS that carries the user's place to saved contacts. On each resume,
 * requestLocation reads the last known fix, GPS first, and starts GeocodeTask, which turns it into
 * street and city text in address. The alert button calls sendLocationLink, which builds a long
 * URL from the saved details and that place. ShortenUrlTask shortens the URL through bitly, then
 * opens an SMS app with request code 355. onActivityResult reports success or failure. The static
 * instance, location and address are shared by the activity, its inner tasks and the listener
 * classes, and requestLocation must run before an alert so that address is set.
 */
package com.dalritro.telmond;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

import app.links.LinkHandler;
import app.links.JsonParser;
import app.links.LoadingOverlay;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trouble2Activity extends AppCompatActivity implements LocationListener {
	/**
	 * Set in onCreate and used as the Context by the tasks, the dialogs and NoSmsClickListener.
	 */
	public static Trouble2Activity instance;
	/**
	 * Overlay shown while the URL is being shortened and faded out once the SMS intent is built.
	 */
	public LoadingOverlay progressDialog;
	/**
	 * Written by GeocodeTask on a background thread and read on the main thread, so it is volatile
	 * to keep the latest text visible.
	 */
	public volatile String address;
	/**
	 * Last known fix taken by requestLocation, or null when there is no permission, no provider or
	 * no fix.
	 */
	public Location location;
	/**
	 * False only when requestLocation found both GPS and network providers off; this is what opens
	 * the location-settings dialog.
	 */
	public Boolean providersEnabled;
	/**
	 * Set when the permission prompt (code 255) is denied, so later resumes stop asking again; a
	 * new activity instance starts it as false.
	 */
	public boolean locationRefused;
	
	@Override
	public final void attachBaseContext(Context newBase) {
	    // Wraps the context so ViewPump interceptors, here the Calligraphy font, apply to views
	    // this activity inflates.
	    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
	
	/**
	 * Walks up from v, turning off child and padding clipping on each ViewGroup, so v can draw
	 * outside its parents' bounds. The walk stops at the first view that has no parent, and that
	 * topmost view is left unchanged.
	 */
	public void disableClipOnParents(View v) {
	    if (v.getParent() == null) {
	        return;
	    }

	    if (v instanceof ViewGroup) {
	        ((ViewGroup) v).setClipChildren(false);
	        ((ViewGroup) v).setClipToPadding(false);
	    }

	    if (v.getParent() instanceof View) {
	        disableClipOnParents((View) v.getParent());
	    }
	}
	
    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_trouble2);
        
        // Set before anything else, because the inner tasks and dialogs read instance as their
        // Context.
        instance = this;
		progressDialog = new LoadingOverlay(this, "שולח אות מצוקה...");
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);
		// The overlay is added to the container and faded out at once, and ShortenUrlTask fades it
		// in and out again later.
		rl.addView(progressDialog.root);
		progressDialog.fadeOut(false);
		
		// Replaces the global ViewPump on every onCreate with a default Hebrew font setup, the
		// same one TroubleActivity installs.
		ViewPump.Builder builder = ViewPump.builder();
		builder.addInterceptor(new CalligraphyInterceptor(
			new CalligraphyConfig.Builder()
	        .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
	        .setFontAttrId(R.attr.fontPath)
	        .build()));
		ViewPump.init(builder.build());
		
    	androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
		// The top bar is inflated without a parent and then added to the toolbar, which is why
		// back and btn2 can be found through the toolbar.
		View topBar = this.getLayoutInflater().inflate(R.layout.top_bar2, null);
		toolbar.addView(topBar);
		TextView title = (TextView) topBar.findViewById(R.id.title);
		title.setText("לחצן מצוקה");
		View back = (View) toolbar.findViewById(R.id.back);
		Button btn2 = (Button) toolbar.findViewById(R.id.btn2);
		btn2.setVisibility(View.VISIBLE);
		btn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// btn2 reopens the details form and finishes this screen, so going back from the
				// form does not return here.
				Intent i = new Intent(getApplicationContext(), TroubleActivity.class);
				startActivity(i);
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
		title.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// 99: back from the location settings screen; 355: back from the SMS app
    	if (requestCode == 99) {
    		requestLocation();
    	}
    	else if (requestCode == 355) {
    		// Both outcomes show an info dialog whose only button dismisses it, and only the title
    		// tells them apart.
    		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(instance);
    		if(resultCode == RESULT_OK){      
    			builder.setTitle("אות המצוקה נשלח בהצלחה!");
    			builder.setPositiveButton("אישור", new SuccessDialogListener());
    			builder.setIcon(android.R.drawable.ic_dialog_info);
    			builder.show();
    		}
    		else {    
    			builder.setTitle("אות המצוקה לא נשלח");
    			builder.setPositiveButton("אישור", new FailureDialogListener());
    			builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.show();
    		}
    	}
    }

	@Override
	public final void onResume() {
		super.onResume();
		// Location is re-requested on every resume, including the return from a permission prompt
		// or settings; onPause stops the updates.
		requestLocation();

		// The listener is set again on every resume and replaced by NoSmsClickListener on devices
		// without telephony, so the button then shows a toast instead of sending.
		Button alert = (Button) findViewById(R.id.alert);
		alert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLocationLink();
			}
		});
		// Devices without telephony cannot send the SMS
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			alert.setOnClickListener(new NoSmsClickListener());
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	public final void sendLocationLink() {
		SharedPreferences prefs =  LinkHandler.getAppPreferences(instance);
		// Each value is Uri.encode'd, so a first name of Dana and a last name of Levi become
		// name=Dana%20Levi. lat and lon are left empty when there is no fix.
		String longUrl="https://forms.example/app/alert.php?name="+Uri.encode(prefs.getString("fname", "")+" "+prefs.getString("lname", ""))+
				"&phone="+Uri.encode(prefs.getString("phone", ""))+
				"&location="+Uri.encode(address)+
				"&lat="+(location != null ? location.getLatitude() : "")+
				"&lon="+(location != null ? location.getLongitude() : "");
		// Sending goes on in ShortenUrlTask.onPostExecute once the short URL is ready.
		new ShortenUrlTask().execute(longUrl);
	}

	public final class ShortenUrlTask extends AsyncTask<String, Void, String>
	{
	    @Override
	    public final String doInBackground(String... args)
	    {
			// Calls bitly's v3 shorten endpoint with the key from resources and returns data.url.
			// On a JSONException it returns an empty string.
			JsonParser parser = new JsonParser();
			HashMap<String, String> params = new HashMap<>();
			params.put("login", "example_user");
			params.put("apiKey", instance.getString(R.string.bitly_key));
			params.put("longUrl", args[0]);
			params.put("format", "json");
			JSONObject json = parser.requestJson("https://api.bit.ly/v3/shorten", params);
			Log.d("URL", json.toString());
			String url = "";
			try {
				url = json.getJSONObject("data").getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("URL", url);
	        return url;
	    }

	    @Override
	    public final void onPostExecute(String url)
	    {
			// Runs on the main thread with the short URL, so it can hide the overlay and start the
			// SMS activity.
			progressDialog.fadeOut(true);
	    	SharedPreferences prefs =  LinkHandler.getAppPreferences(instance);
			Log.d("URL", url);
			// The body is the full name, the distress text, the address and a full stop, with the
			// details part and short URL only when there was a fix.
			String msg = prefs.getString("fname", "")+" "+prefs.getString("lname", "")+" נמצא במצוקה במקום";
			String place = address + ".";
			String details = location != null ? " פרטים נוספים: " + url : "";
			// Contact 1 is always included, and contacts 2 and 3 only when not empty. For example,
			// 0501, an empty value and 0503 give 0501,0503.
			String phones = prefs.getString("etContactPhone1", "");
			if (!prefs.getString("etContactPhone2", "").equals(""))
				phones += ","+prefs.getString("etContactPhone2", "");
			if (!prefs.getString("etContactPhone3", "").equals(""))
				phones += ","+prefs.getString("etContactPhone3", "");

			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:"+phones)); // This ensures only SMS apps respond
			intent.putExtra("address", phones);
			intent.putExtra("sms_body", msg + " " + place + " " + details);
			// Code 355 makes onActivityResult show the sent or not-sent dialog.
			startActivityForResult(intent, 355);
	    }

	    @Override
	    public final void onPreExecute()
	    {
	    	super.onPreExecute();
	    	// Shows the overlay on the main thread before the network request begins.
	    	progressDialog.fadeIn();
	    }
	}

	public final class GeocodeTask extends AsyncTask<Location, Void, String>
	{
	    @Override
	    public final String doInBackground(Location... args)
	    {
			LinkHandler.getAppPreferences(instance);
			// Reads the activity's location field rather than args, so the coordinates used are
			// those set by requestLocation.
			Location current = location;
			JsonParser parser = new JsonParser();
			HashMap<String, String> params = new HashMap<>();
			params.put("latlng", current.getLatitude() + "," + current.getLongitude());
			params.put("sensor", "false");
			params.put("language", "iw");
			params.put("key", instance.getString(R.string.google_key));
			JSONObject json = parser.requestJson("https://maps.googleapis.com/maps/api/geocode/json", params);
			try {
				if (json.getString("status").equals("OK")) {
					JSONArray res = json.getJSONArray("results");
					String streetName = "";
					String streetNum = "";
					String city = "";
					// Scans every component of every result, checking only the first type of each,
					// and keeps the first street number, route and locality met.
					for (int i=0; i<res.length(); i++) {
						JSONObject result = res.getJSONObject(i);
						JSONArray components = result.getJSONArray("address_components");
						for (int j=0; j<components.length(); j++) {
							JSONObject data = components.getJSONObject(j);
							String long_name = data.getString("long_name");
							JSONArray types = data.getJSONArray("types");
							String type = types.getString(0);
							Log.d("addresses", "type: " + type + " long_name:" + long_name);
							if (!TextUtils.isEmpty(long_name) || !long_name.equals(null) || long_name.length() > 0 || long_name != "") {

								// Keep only the first value found for each part
								if (type.equalsIgnoreCase("street_number") && streetNum.equals("")){
									streetNum = long_name;
								} else if (type.equalsIgnoreCase("route") && streetName.equals("")) {
									streetName = long_name;
								} else if (type.equalsIgnoreCase("locality") && city.equals("")) {
									city = long_name;
								}
							}
						}
					}
					// With route Main St, number 12 and city Town this gives Main St 12, Town. If
					// none of the parts is found, it gives a space followed by a comma and a
					// space.
					address = streetName+" "+streetNum+", "+city;
					return streetName+" "+streetNum+", "+city;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On a non-OK status or a parse error the address is the unknown-place text.
			address = "לא ידוע";
			return "";
	    }

	    @Override
	    public final void onPostExecute(String result)
	    {
		    // The result is only printed, because the text has already been stored in address.
		    System.out.println(result);
	    }
	}
	
	/**
	 * Takes the last known fix, GPS first and network second, and sets location, address and
	 * providersEnabled. Without permission it only asks for it, unless the user refused it, and
	 * leaves location null.
	 */
	public final void requestLocation() {
		// Reset to true on each call, so the settings dialog appears only when the provider check
		// runs and finds both providers off, and never on the no-permission path.
		providersEnabled = true;
		Location lastLocation = null;
		// The runtime check runs only on API 23 and up, and code 255 is answered in
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= 23 && getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (!locationRefused)
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 255);
		}
		else {
			try {
				LocationManager lm = (LocationManager) instance.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
				boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				
				if (!isGPSEnabled && !isNetworkEnabled)
					providersEnabled = false;
				else {
					// First get location from the GPS provider
					if (isGPSEnabled) {
						// Registers for updates at 10 ms and 1 m, which onPause removes.
						// onLocationChanged is empty, so only the last known fix read here reaches
						// location.
						lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
								10, 1, this);

						Log.d("GPS Enabled", "GPS Enabled");
						lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					}
					// Fall back to the network provider
					if (isNetworkEnabled && lastLocation == null) {
						lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
								10, 1, this);
						Log.d("Network", "Network");
						lastLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}
			} catch (Exception e) {
				// Any exception leaves lastLocation as it was, often null.
				e.printStackTrace();
			}
		}
		// Overwritten on every call, so an earlier fix is dropped when no fix is found now.
		location = lastLocation;
		if (location != null) {
			// Until the geocoder answers, an alert names the unknown place
			address = "לא ידוע";
			new GeocodeTask().execute(location);
		}
		else {
			if (!providersEnabled) {
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(instance);
				builder.setTitle("לא ניתן לאתר את מיקומך");
				builder.setMessage("כדי שנוכל לאתר את מיקומך, אנא הפעל את שירותי המיקום.");
				builder.setPositiveButton("הגדרות שרותי המיקום", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// Coming back from settings arrives in onActivityResult as code 99, which
						// calls requestLocation again.
						startActivityForResult(intent, 99);
					}
				});
				builder.setNegativeButton("סגור", new ConfirmDialogListener());
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.show();
			}
			address = "לא ידוע";
		}
	}

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // On a grant the location is read at once, and a denial sets locationRefused so
            // onResume stops prompting.
            case 255: {
            	// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					requestLocation();
				}
				else locationRefused = true;
            	break;
            }
			// Code 254 sends the link on a grant and shows a toast on a denial.
			case 254: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					sendLocationLink();
				}
				else {
					Toast.makeText(instance, "לא ניתן לשלוח הודעה על מיקומך", Toast.LENGTH_SHORT).show();
				}
				break;
			}
        }
    }
    
	/**
	 * Required by LocationListener so the activity can register for updates. They ignore updates,
	 * so location changes only through requestLocation.
	 */
	@Override
	public final void onLocationChanged(Location newLocation) {
	}
	@Override
	public final void onProviderDisabled(String provider) {
	}
	@Override
	public final void onProviderEnabled(String provider) {
	}
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
