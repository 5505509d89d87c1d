/*
 * Shows a single page, passed in the intent's 'url' extra, inside a WebView with close, back and
 * forward buttons, swipe-to-refresh and a loading overlay. The chrome client, page load client and
 * refresh listener each receive this activity. The system back key walks the WebView history
 * before closing.
 */
package com.dalritro.telmond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

import app.links.LoadingOverlay;
import app.links.PageLoadClient;
import app.links.RefreshListener;
import app.links.TitleChromeClient;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

public class WebbrowserActivity extends AppCompatActivity {
    public WebView webView;
    /**
     * Starts false and is not changed anywhere in this class.
     */
    public Boolean refreshing = false;
    public WebbrowserActivity activityContext;
    public LoadingOverlay loadingOverlay;
    public View topBar;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webbrowser);

        // Activate custom font.
        final ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(
            new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()));
        // The interceptor affects views inflated through a context wrapped by
        // ViewPumpContextWrapper, as attachBaseContext below does.
        ViewPump.init(builder.build());

        // Title and top menu.
        Toolbar toolbar = findViewById(R.id.toolbar);
        topBar = getLayoutInflater().inflate(R.layout.top_webbrowser, null);
        toolbar.addView(topBar);

        ImageView close_button = (ImageView) topBar.findViewById(R.id.close);
        final ImageView back_button = (ImageView) topBar.findViewById(R.id.back);
        ImageView forward_button = (ImageView) topBar.findViewById(R.id.forward);

        // Top menu handler for the close button.
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Top menu handler for the back button.
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the history is empty, so this button never closes the
                // activity; onBackPressed handles that case.
                if(webView.canGoBack()){
                    webView.goBack();
                }
            }
        });

        // Top menu handler for the forward button.
        forward_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoForward()){
                    webView.goForward();
                }
            }
        });

        // Get URL to view.
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        // On activity start.
        activityContext = this;

        // Loading overlay.
        loadingOverlay = new LoadingOverlay(this, "טוען...");
        ((RelativeLayout) findViewById(R.id.container)).addView(loadingOverlay.root);

        // Web view source URL.
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is on for every page loaded in this view, including pages reached by
        // following links.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new TitleChromeClient(this));

        // Swipe refresh container.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // The same layout instance is later passed to PageLoadClient along with this activity.
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
        // The refresh indicator cycles through these four colors while it spins.
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Web view client.
        webView.setWebViewClient(new PageLoadClient(this, swipeRefreshLayout));

        // Load the web view with the URL.
        webView.loadUrl(url);
    }

    /**
     * Wrapping the base context lets the ViewPump interceptor set up in onCreate apply the default
     * font to views this activity inflates; the system calls this before onCreate.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The system back key walks back through pages first, and it closes the activity only once
     * there is nothing left to go back to.
     */
    @Override
    public final void onBackPressed() {

        // If the web view history is not empty, go back in the history. Otherwise close the activity.
        if(webView.canGoBack()){
            webView.goBack();
        } else {
            finish();
        }
    }

}
