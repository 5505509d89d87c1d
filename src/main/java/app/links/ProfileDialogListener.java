package app.links;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Dialog listener that opens the express page (logged in when credentials are stored) or the moked profile page
 */
public final class ProfileDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public ProfileDialogListener(Activity a) {
        this.activity = a;
    }

    /**
     * Opens the page for the chosen dialog item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity a = this.activity;
        // Item indexes must match the order of the dialog's list: 0 for express, 1 for the moked
        // profile. Other values do nothing.
        if (which == 0) {
            SharedPreferences sp = LinkHandler.getAppPreferences(a);
            String cellphone = sp.getString("userarea_cellphone", "");
            String hash = sp.getString("userarea_hash", "");
            // Both values must be non-empty to use the login page; otherwise the plain express
            // page opens with an empty body.
            if (!cellphone.equals("") && !hash.equals("")) {
                LinkHandler.handleUrl(a, "https://forms.municipality.example/express/login/?app=1&refresh_disable=1", "login=1&mobilePhone=" + cellphone + "&hash=" + hash);
            } else {
                LinkHandler.handleUrl(a, "https://forms.municipality.example/express/?app=1&refresh_disable=1", "");
            }

        } else if(which == 1) {
            LinkHandler.handleUrl(a, "https://forms.municipality.example/moked-profile/?app=1&login=1", "");
        }
    }

}
