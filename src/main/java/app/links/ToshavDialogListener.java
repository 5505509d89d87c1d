package app.links;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog listener that calls LinkHandler.openMoked() or opens the Toshav Center login page
 */
public final class ToshavDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public ToshavDialogListener(Activity a) {
        this.activity = a;
    }

    /**
     * Opens the page for the chosen dialog item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity a = this.activity;
        // Item 0 opens the moked, item 1 the Toshav Center login; other indexes do nothing.
        if (which == 0) {
            LinkHandler.openMoked(a);
        } else if(which == 1) {
            LinkHandler.handleUrl(a, "https://forms.municipality.example/toshav-center/?app=1&login=1", "");
        }
    }

}
