package com.facebook.internal;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's AppCall: one call of a share dialog, the intent the host starts
 * and the request code its answer comes back under.
 */
public final class AppCall {
    public Intent requestIntent;
    public final int requestCode;

    public AppCall(int requestCode) {
        this.requestCode = requestCode;
    }
}
