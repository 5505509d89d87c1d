/*
 * Collects the user's contact details for a request to the call centre. Fields are prefilled from
 * the "TelMond" preferences. On submit, the first name, last name and phone are checked, all six
 * values are saved through LinkHandler.getAppPreferences, MokedActivity is opened and this screen
 * closes.
 */
package com.dalritro.telmond;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.links.LinkHandler;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class MokedUserActivity extends AppCompatActivity {
    /**
     * Self-reference used by the click listeners to look up views and start the next activity.
     */
    public MokedUserActivity activity;
    public final static int defaultCode=0;
    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context so the ViewPump font interceptor can act on inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moked_user);
        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()));
        ViewPump.init(builder.build());


        Toolbar toolbar = findViewById(R.id.toolbar);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent and added to the toolbar by hand.
        View topBar = inflater.inflate(R.layout.top_bar2, null);
        toolbar.addView(topBar);
        TextView topTitle = topBar.findViewById(R.id.title);
        topTitle.setText("פנייה למוקד");

        // The back button and the title both close the form without saving.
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

        activity=this;
        // Prefill values are read from the preferences file named "TelMond"; saving below goes
        // through LinkHandler.getAppPreferences.
        SharedPreferences appPreferences = getSharedPreferences("TelMond", Context.MODE_PRIVATE);

        EditText fname = findViewById(R.id.etFName);
        EditText lname = findViewById(R.id.etLName);
        EditText phone = findViewById(R.id.etPhone);
        EditText home = findViewById(R.id.etHome);
        EditText street = findViewById(R.id.etStreet);
        EditText email = findViewById(R.id.etEmail);

        // A missing key gives an empty field.
        fname.setText(appPreferences.getString("fname",""));
        lname.setText(appPreferences.getString("lname",""));
        phone.setText(appPreferences.getString("phone",""));
        home.setText(appPreferences.getString("home",""));
        street.setText(appPreferences.getString("street",""));
        email.setText(appPreferences.getString("email",""));

        TextView submit=findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The fields are read again at click time so that the user's edits are what gets
                // checked and saved.
                String fname = ((EditText) activity.findViewById(R.id.etFName)).getText().toString();
                String lname = ((EditText) activity.findViewById(R.id.etLName)).getText().toString();
                String phone = ((EditText) activity.findViewById(R.id.etPhone)).getText().toString();
                String home = ((EditText) activity.findViewById(R.id.etHome)).getText().toString();
                String street = ((EditText) activity.findViewById(R.id.etStreet)).getText().toString();
                String email = ((EditText) activity.findViewById(R.id.etEmail)).getText().toString();

                // A length under 2 is rejected: "A" fails and "Al" passes. The checks run in
                // order, and the first failure shows a toast and returns before anything is saved.
                if(fname.length()<2){
                    Toast.makeText(getApplicationContext(), "אנא הזן שם פרטי", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(lname.length()<2){
                    Toast.makeText(getApplicationContext(), "אנא הזן שם משפחה", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(phone.length()<2){
                    Toast.makeText(getApplicationContext(), "אנא הזן טלפון נייד", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Home, street and email are saved without any check, so they may be empty.
                SharedPreferences.Editor editor = LinkHandler.getAppPreferences(activity).edit();
                editor.putString("fname",fname);
                editor.putString("lname",lname);
                editor.putString("phone",phone);
                editor.putString("home",home);
                editor.putString("street",street);
                editor.putString("email",email);
                // commit writes synchronously, so the saved values are in place before
                // MokedActivity starts.
                editor.commit();

                // The form is finished after starting MokedActivity, so Back from there does not
                // return to it.
                Intent intent = new Intent(activity, MokedActivity.class);
                activity.startActivity(intent);
                finish();
            }
        });

    }
}
