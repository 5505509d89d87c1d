/*
 * Reacts to a choice in a dialog raised during a phone check: the first entry opens the
 * registration page with the checked phone number filled in, and any other choice does nothing.
 */
package com.dalritro.telmond;

import android.content.DialogInterface;
import android.net.Uri;

import app.links.LinkHandler;

public final class ToshavDialogListener implements DialogInterface.OnClickListener {

    public final ToshavCenterActivity.CellphoneCheckTask owner;
    public final String phone;

    public ToshavDialogListener(final ToshavCenterActivity.CellphoneCheckTask owner, final String phone) {
        this.owner = owner;
        this.phone = phone;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // which is the item position for list dialogs; the standard button constants are negative,
        // so only the first list item reaches case 0.
        switch (which) {

            // Open the registration page.
            case 0:
                final StringBuilder sb = new StringBuilder();
                sb.append("https://portal.example/toshav-center/register/?mobilePhone=");
                // URL-encoded, so characters such as '+' reach the page as typed.
                sb.append(Uri.encode(phone));
                final String url = sb.toString();
                LinkHandler.openUrl(owner.activity.activityContext, url);
                break;

            // Do nothing.
            default:
                break;
        }
    }
}
