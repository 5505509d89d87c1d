/*
 * Edits the user's personal details: first name, last name, phone and email. onCreate sets up the
 * font interceptor and toolbar, adds a loading overlay and hides it at once, and fills the fields
 * from LinkHandler.getAppPreferences. On submit, the first name, last name and phone must be
 * non-empty; then the four values are committed, a success toast is shown and the screen closes.
 */
package com.dalritro.telmond;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.links.LinkHandler;
import app.links.LoadingOverlay;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Self-reference used inside the click listeners for view lookups and preferences.
     */
    public SettingsActivity activity;
    public final static int defaultCode=0;
    public LoadingOverlay loadingIndicator;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context so the ViewPump font interceptor can act on inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()));
        ViewPump.init(builder.build());


        Toolbar toolbar = findViewById(R.id.toolbar);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent and added to the toolbar by hand; its title is set further
        // down.
        View topBar = inflater.inflate(R.layout.top_bar2, null);
        toolbar.addView(topBar);
        TextView topTitle = topBar.findViewById(R.id.title);

        // The back button and the title both close the screen without saving.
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

        activity = this;

        loadingIndicator = new LoadingOverlay(this, "שולח דיווח...");
        RelativeLayout container = activity.findViewById(R.id.container);
        container.addView(loadingIndicator.root);
        // The overlay is added to the container and hidden straight away with fadeOut(false).
        loadingIndicator.fadeOut(false);

        topTitle.setText("פרטים אישיים");

        EditText fname = findViewById(R.id.etFName);
        EditText lname = findViewById(R.id.etLName);
        EditText phone = findViewById(R.id.etPhone);
        EditText email = findViewById(R.id.etEmail);

        SharedPreferences appPreferences = LinkHandler.getAppPreferences(activity);
        // A missing key gives an empty field.
        fname.setText(appPreferences.getString("fname",""));
        lname.setText(appPreferences.getString("lname",""));
        phone.setText(appPreferences.getString("phone",""));
        email.setText(appPreferences.getString("email",""));

        TextView submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The fields are read again at click time so the edited text is what gets checked.
                String fname = ((EditText)  activity.findViewById(R.id.etFName)).getText().toString();
                String lname = ((EditText)  activity.findViewById(R.id.etLName)).getText().toString();
                String phone = ((EditText)  activity.findViewById(R.id.etPhone)).getText().toString();
                String email = ((EditText)  activity.findViewById(R.id.etEmail)).getText().toString();
                // Only an empty field fails, so a one-character name such as "A" is accepted. The
                // first failing check shows a toast and returns before anything is saved.
                if(fname.length()==0){
                    Toast.makeText(getApplicationContext(), "אנא הזן שם פרטי", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(lname.length()==0){
                    Toast.makeText(getApplicationContext(), "אנא הזן שם משפחה", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(phone.length()==0){
                    Toast.makeText(getApplicationContext(), "אנא הזן טלפון", Toast.LENGTH_SHORT).show();

                    return;
                }

                // Email is saved without a check and may be empty.
                SharedPreferences.Editor editor = LinkHandler.getAppPreferences(activity).edit();
                editor.putString("fname",fname);
                editor.putString("lname",lname);
                editor.putString("phone",phone);
                editor.putString("email",email);
                // commit writes synchronously before the toast and finish.
                editor.commit();

                Toast.makeText(getApplicationContext(), "הפרטים עודכנו בהצלחה!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

    }

    @Override
    public final void onResume(){
        super.onResume();
        LinkHandler.getAppPreferences( activity);
    }

}
