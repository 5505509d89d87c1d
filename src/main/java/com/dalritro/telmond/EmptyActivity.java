/*
 * Shows the page named by the "url" extra in a WebView with no toolbar. The URL is kept in a
 * static field, so it holds the value from the most recently created instance. Back steps through
 * the WebView's history and finishes the activity only when there is nothing left to go back to.
 */
package com.dalritro.telmond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

import app.links.LinkHandler;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class EmptyActivity extends AppCompatActivity {

    public EmptyActivity activity;

    public WebView webView;
    public static String url;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty);

        activity = this;

        ViewPump.Builder fontBuilder = ViewPump.builder();
        fontBuilder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf").setFontAttrId(R.attr.fontPath).build()));
        ViewPump.init(fontBuilder.build());

        Intent intent = activity.getIntent();
        url = intent.getStringExtra("url");

        webView = findViewById(R.id.webView);

        // Same WebView setup as the main screen, with false as the third argument.
        LinkHandler.setupWebView(webView, activity, false);

        webView.loadUrl(EmptyActivity.url);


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
            finish();
        }
    }
}
