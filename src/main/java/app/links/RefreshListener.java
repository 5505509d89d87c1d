/*
 * Pull-to-refresh handler for a WebbrowserActivity: each swipe sets the activity's refreshing flag
 * and reloads its web view, using fields it reads directly.
 */
package app.links;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalritro.telmond.WebbrowserActivity;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final WebbrowserActivity activity;

    public RefreshListener(WebbrowserActivity webbrowserActivity) {
        super();

        this.activity = webbrowserActivity;
    }

    @Override
    public void onRefresh() {
        activity.refreshing = true;
        activity.webView.reload();
    }
}
