/*
 * Handles a two-item dialog choice. The first item opens the express page, logged in through
 * LinkHandler.handleUrl when both stored user-area fields are present. The second item hands off
 * to LinkHandler.openMoked, and any other index does nothing.
 */
package app.links;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Dialog listener that opens the express page (logged in when credentials are stored) or calls LinkHandler.openMoked()
 */
public final class ExpressDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public ExpressDialogListener(Activity a) {
        this.activity = a;
    }

    /**
     * Opens the page for the chosen dialog item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity a = this.activity;
        if (which == 0) {
            SharedPreferences sp = LinkHandler.getAppPreferences(a);
            String cellphone = sp.getString("userarea_cellphone", "");
            String hash = sp.getString("userarea_hash", "");
            // Both the phone and the hash must be non-empty; if either is missing or was never
            // stored (default ""), the page opens with an empty second argument instead of the
            // login string.
            if (!cellphone.equals("") && !hash.equals("")) {
                LinkHandler.handleUrl(a, "https://forms.municipality.example/express/login/?app=1&refresh_disable=1", "login=1&mobilePhone=" + cellphone + "&hash=" + hash);
            } else {
                LinkHandler.handleUrl(a, "https://forms.municipality.example/express//?app=1&refresh_disable=1", "");
            }
        } else if (which == 1) {
            LinkHandler.openMoked(a);
        }
    }

}
