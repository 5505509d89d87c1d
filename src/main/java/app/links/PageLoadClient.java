package app.links;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalritro.telmond.WebbrowserActivity;

/**
 * Web view client of WebbrowserActivity: shows the loading overlay while a page loads, unless a
 * pull-to-refresh shows its own indicator, and hides both when the page is finished.
 */
public final class PageLoadClient extends WebViewClient {
    public final WebbrowserActivity activity;
    public final SwipeRefreshLayout swipeRefreshLayout;

    public PageLoadClient(WebbrowserActivity webbrowserActivity, SwipeRefreshLayout swipeRefreshLayout) {
        super();

        this.activity = webbrowserActivity;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // refreshing means the pull-to-refresh spinner is already showing, so fading in the
        // overlay would show a second indicator.
        if (!activity.refreshing) {
            activity.loadingOverlay.fadeIn();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Both indicators are cleared whichever one was shown; refreshing is reset last, so the
        // next load that is not a pull shows the overlay again.
        activity.loadingOverlay.fadeOut(true);
        swipeRefreshLayout.setRefreshing(false);
        activity.refreshing = false;
    }
}
