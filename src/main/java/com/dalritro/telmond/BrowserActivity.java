/*
 * Shows one page in a WebView under a custom toolbar. The "url" extra is loaded by GET, or by POST
 * when a non-empty "postData" extra is present. It also completes the file-picker round trip:
 * onActivityResult turns the picker's reply into URIs, hands them to the pending callback held
 * statically in LinkHandler, and then clears that callback. Titles passed to setTitle go into the
 * toolbar's title view, and an empty title closes the activity.
 */
package com.dalritro.telmond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

import app.links.LinkHandler;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class BrowserActivity extends AppCompatActivity {

    public BrowserActivity activity;
    public Toolbar toolbar;
    public WebView webView;

    /**
     * Wrapping the base context lets ViewPump intercept view inflation, which is how the
     * Calligraphy font configured in onCreate reaches the views.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,Intent intent) {
        Log.d("temp", "temp");
        super.onActivityResult(requestCode, resultCode, intent);
        // Below Lollipop nothing is done here, and the pending callback is left in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            //Check if response is positive
            if (resultCode == Activity.RESULT_OK) {
                // Only request code 1 produces URIs. With any other code, results stays null, so
                // the pending callback receives null below.
                if (requestCode == 1) {
                    if (null == LinkHandler.filePathCallback) {
                        return;
                    }
                    if (intent == null) {
                        //No data returned: use the stored image path
                        if (LinkHandler.imagePath != null) {
                            results = new Uri[]{Uri.parse(LinkHandler.imagePath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
            } else {
                // On cancel or failure the page gets null at once. Clearing the field here also
                // makes the later delivery step skip, so the callback is answered only once.
                if (LinkHandler.filePathCallback != null) {
                    LinkHandler.filePathCallback.onReceiveValue(null);
                    LinkHandler.filePathCallback = null;
                }
            }
            // The page is always answered, with null when nothing was picked
            if (LinkHandler.filePathCallback != null) {
                LinkHandler.filePathCallback.onReceiveValue(results);
            }
            // Cleared so a second result cannot answer a request that has already been answered.
            LinkHandler.filePathCallback = null;
        }
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // Kept so setTitle and setupWebView can reach this instance.
        activity = this;

        ViewPump.Builder fontBuilder = ViewPump.builder();
        fontBuilder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf").setFontAttrId(R.attr.fontPath).build()));
        // ViewPump.init sets a process-wide configuration, and every activity here installs the
        // same font settings.
        ViewPump.init(fontBuilder.build());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        View customView = getLayoutInflater().inflate(R.layout.top_bar2, null);
        toolbar.addView(customView);
        final TextView title = (TextView) toolbar.findViewById(R.id.title);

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

        Intent intent = getIntent();

        final String url = intent.getStringExtra("url");
        final String postData = intent.getStringExtra("postData");



        // Placeholder title, shown until a setTitle call replaces it.
        title.setText("טוען...");

        webView = findViewById(R.id.webView);

        // Passes true as the third argument, where EmptyActivity and MainActivity pass false.
        LinkHandler.setupWebView(webView, activity, true);



        // A null or empty postData means a plain load. Otherwise the body is sent as the string's
        // bytes in the platform default charset.
        if (postData != null && !postData.equals("")) {
            webView.postUrl(url,postData.getBytes());
        }
        else {

            webView.loadUrl(url);
        }

    }

    @Override
    public final void setTitle(CharSequence title) {
        super.setTitle(title);
        // An empty title finishes the activity, and the text is still written to the toolbar
        // afterwards.
        if (title.equals("")) activity.finish();
        ((TextView) toolbar.findViewById(R.id.title)).setText(title);
    }

}
