/*
 * Collects the user's first and last name, own phone and up to three contact phones, prefilled
 * from the app preferences. On submit it checks the four required fields, saves all six values
 * under the keys Trouble2Activity reads, then opens Trouble2Activity and finishes. The static
 * instance supplies the Context for the preferences and for starting the next screen.
 */
package com.dalritro.telmond;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

import app.links.LinkHandler;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class TroubleActivity extends AppCompatActivity {
	/**
	 * Set in onCreate and used as the Context for the preferences and for starting
	 * Trouble2Activity.
	 */
	public static TroubleActivity instance;
	
	@Override
	public final void attachBaseContext(Context newBase) {
	    // Wraps the context so the ViewPump font interceptor applies to views inflated here.
	    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_trouble);
        
        instance = this;
        
		// Installs the same global Calligraphy font setup that Trouble2Activity installs.
		ViewPump.Builder builder = ViewPump.builder();
		builder.addInterceptor(new CalligraphyInterceptor(
			new CalligraphyConfig.Builder()
	        .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
	        .setFontAttrId(R.attr.fontPath)
	        .build()));
		ViewPump.init(builder.build());
		
		
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		View topBar = this.getLayoutInflater().inflate(R.layout.top_bar2, null);
		toolbar.addView(topBar);
		TextView title = (TextView) topBar.findViewById(R.id.title);
		title.setText("לחצן מצוקה");
		// Back and title both just finish this screen, and unlike Trouble2Activity there is no
		// second button.
		View back = (View) topBar.findViewById(R.id.back);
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
        
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		String fname = ((EditText)findViewById(R.id.etFName)).getText().toString();
	    		String lname = ((EditText)findViewById(R.id.etLName)).getText().toString();
	    		String phone = ((EditText)findViewById(R.id.etPhone)).getText().toString();
	    		String contactPhone1 = ((EditText)findViewById(R.id.etContactPhone1)).getText().toString();
	    		String contactPhone2 = ((EditText)findViewById(R.id.etContactPhone2)).getText().toString();
	    		String contactPhone3 = ((EditText)findViewById(R.id.etContactPhone3)).getText().toString();
	    		// Fields are checked in order (first name, last name, own phone, first contact),
	    		// and only the first empty one is reported. The check is on length only, so a
	    		// single space passes.
	    		if (fname.length() == 0) {
	    			Toast.makeText(getApplicationContext(), "אנא מלא את שמך הפרטי", Toast.LENGTH_SHORT).show();
	                return;
	    		}
	    		if (lname.length() == 0) {
	    			Toast.makeText(getApplicationContext(), "אנא מלא את שם משפחתך", Toast.LENGTH_SHORT).show();
	                return;
	    		}
	    		if (phone.length() == 0) {
	    			Toast.makeText(getApplicationContext(), "אנא הזן מספר טלפון נייד שלך", Toast.LENGTH_SHORT).show();
	                return;
	    		}
	    		if (contactPhone1.length() == 0) {
	    			Toast.makeText(getApplicationContext(), "אנא הזן מספר טלפון נייד עבור איש קשר אחד לפחות", Toast.LENGTH_SHORT).show();
	                return;
	    		}
	    		// Contacts 2 and 3 are saved even when empty, and Trouble2Activity skips empty
	    		// contacts when it builds the recipient list.
	    		SharedPreferences prefs =  LinkHandler.getAppPreferences(instance);
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putString("fname", fname);
	    		editor.putString("lname", lname);
	    		editor.putString("phone", phone);
	    		editor.putString("etContactPhone1", contactPhone1);
	    		editor.putString("etContactPhone2", contactPhone2);
	    		editor.putString("etContactPhone3", contactPhone3);
	    		// commit writes synchronously, so Trouble2Activity reads the new values when it
	    		// starts.
	    		editor.commit();
				Intent i = new Intent(getApplicationContext(), Trouble2Activity.class);
				instance.startActivity(i);
	            // Finished so that going back from Trouble2Activity does not return to the form.
	            finish();
	    	}
	    });    
		
		// Prefills the fields from the preferences, and on first use every field defaults to an
		// empty string.
		SharedPreferences prefs =  LinkHandler.getAppPreferences(instance);
		EditText etFName = (EditText)findViewById(R.id.etFName);
		EditText etLName = (EditText)findViewById(R.id.etLName);
		EditText etPhone =(EditText)findViewById(R.id.etPhone);
		EditText etContactPhone1 = (EditText)findViewById(R.id.etContactPhone1);
		EditText etContactPhone2 = (EditText)findViewById(R.id.etContactPhone2);
		EditText etContactPhone3 = (EditText)findViewById(R.id.etContactPhone3);
		etFName.setText(prefs.getString("fname", ""));
		etLName.setText(prefs.getString("lname", ""));
		etPhone.setText(prefs.getString("phone", ""));
		etContactPhone1.setText(prefs.getString("etContactPhone1", ""));
		etContactPhone2.setText(prefs.getString("etContactPhone2", ""));
		etContactPhone3.setText(prefs.getString("etContactPhone3", ""));
    }
}
