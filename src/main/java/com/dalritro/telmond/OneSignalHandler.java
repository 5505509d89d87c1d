/*
 * Holds the application Context and serves as the callback object that the application class
 * registers with OneSignal.
 */
package com.dalritro.telmond;

import android.content.Context;

import com.onesignal.OneSignal;

public final class OneSignalHandler implements OneSignal.OneSignalCallback {

    public final Context context;

    public OneSignalHandler(Context context) {
        this.context = context;
    }
}
