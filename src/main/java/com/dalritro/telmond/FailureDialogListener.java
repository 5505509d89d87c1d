/*
 * Click handler that does nothing, so the failed-alert dialog's button only dismisses it.
 */
package com.dalritro.telmond;

import android.content.DialogInterface;

public final class FailureDialogListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int id) {
    }
}
