package com.dalritro.telmond;

import android.view.View;
import android.widget.Toast;

/**
 * Stands in for the alert button on devices without telephony.
 */
public final class NoSmsClickListener implements View.OnClickListener {
	// Tells the user that this device cannot send SMS.
	@Override
	public final void onClick(View v) {
		Toast.makeText(Trouble2Activity.instance, "לא ניתן לשלוח SMS ממכשיר זה, ולכן לחצן המצוקה אינו פעיל",
				Toast.LENGTH_LONG).show();
	}
}
