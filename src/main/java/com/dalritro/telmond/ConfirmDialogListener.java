/*
 * Click handler that does nothing, so the location-services dialog's close button only dismisses
 * it.
 */
package com.dalritro.telmond;

import android.content.DialogInterface;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int id) {
	}
}
