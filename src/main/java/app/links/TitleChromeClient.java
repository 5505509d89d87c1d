/*
 * Copies each page title the web view reports into the title TextView inside the
 * WebbrowserActivity's top bar. That bar must contain a view with id title.
 */
package app.links;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalritro.telmond.R;
import com.dalritro.telmond.WebbrowserActivity;

public final class TitleChromeClient extends WebChromeClient {
    public final WebbrowserActivity activity;

    public TitleChromeClient(WebbrowserActivity webbrowserActivity) {
        super();

        this.activity = webbrowserActivity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        // Null or empty titles are skipped, so the previous title stays instead of the bar going
        // blank.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) activity.topBar.findViewById(R.id.title);
            titleView.setText(title);
        }
    }
}
