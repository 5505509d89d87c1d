/*
 * Main screen. It loads the portal's app page into a WebView, keyed by the city saved in
 * preferences and an optional alert id from the launch intent, and forwards any non-empty "link"
 * extra to LinkHandler. Back navigates the WebView history; otherwise a second press within two
 * seconds is needed to leave. When a subscription change finds a push token, the player id is
 * passed to the page's isReg function together with a persisted attempt counter.
 */
package com.dalritro.telmond;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import com.onesignal.OneSignal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.github.inflationx.viewpump.ViewPump;

import androidx.appcompat.app.AppCompatActivity;

import app.links.LinkHandler;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class MainActivity extends AppCompatActivity implements OneSignal.SubscriptionObserver {


    public MainActivity activity;

    public boolean backPressed = false;
    public static String formsUrl;
    public WebView webView;
    public boolean registered=false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        formsUrl = "https://portal.municipal.example/";

        activity = this;

        ViewPump.Builder fontBuilder = ViewPump.builder();
        fontBuilder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf").setFontAttrId(R.attr.fontPath).build()));
        ViewPump.init(fontBuilder.build());

        SharedPreferences pref = LinkHandler.getAppPreferences(activity);

        Intent intent = activity.getIntent();
        String alert = intent.getStringExtra("alertId");

        webView = findViewById(R.id.webView);
        LinkHandler.setupWebView(webView, activity, false);

        // cityId falls back to 0 when none was saved, and a missing alertId extra is appended as
        // the text null. For example, cityId 5 with no alert gives ...cityId=5&alertId=null.
        String indexUrl = formsUrl + "app/?app=1&app_version=2.0&cityId="+pref.getInt("cityId",0) +"&alertId="+alert;

        webView.loadUrl(indexUrl);
        //has link
        String link = intent.getStringExtra("link");

        if(link != null && !link.equals("")) {
            // Runs after the index page load has been started.
            LinkHandler.handleUrl(activity,link,"");
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onBackPressed() {

        if (webView.canGoBack()) {

            webView.goBack();

        } else {

            // A second press while the flag is still set performs the normal back action and
            // leaves the activity.
            if (backPressed) super.onBackPressed();
            else {

                backPressed = true;


                Toast.makeText(this, "לחץ פעם נוספת על חזור ליציאה", Toast.LENGTH_SHORT).show();


                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        backPressed = false;
                    }

                };

                // Clears the flag after 2000 ms. Presses at 0 ms and 1500 ms therefore exit, while
                // presses at 0 ms and 2500 ms show the toast twice.
                handler.postDelayed(runnable, 2000);
            }
        }
    }

    /**
     * Every call counts as an attempt. reg_try is read, incremented and written with commit, which
     * writes synchronously, even when regId is empty and no script runs.
     */
    public final void registerPlayer(final String regId) {

       SharedPreferences pref = LinkHandler.getAppPreferences(activity);

        int tryAmount = pref.getInt("reg_try", 0);

        tryAmount++;

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("reg_try", tryAmount);
        editor.commit();

        if(!"".equals(regId)) {
            // For example, a first call with id "abc" stores 1 and runs isReg('abc','1','0').
            // After that registered is true, so the next call sends isReg('abc','2','1').
            String js = "isReg(" + "'" + regId + "','" + tryAmount + "','" + (registered ? 1 : 0) + "')";
            webView.evaluateJavascript(js, null);
            registered = true;
        }

    }

    public void onOSSubscriptionChanged(OneSignal.SubscriptionStateChanges stateChanges) {
        // Runs when the user's subscription state changes
        if (OneSignal.getDeviceState().pushToken != null) {
            // The player id is reported only once the device has a push token.
            registerPlayer(OneSignal.getDeviceState().playerId);
        }


    }

}
