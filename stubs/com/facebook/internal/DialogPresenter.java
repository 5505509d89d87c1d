package com.facebook.internal;

import android.content.Intent;

import com.facebook.FacebookException;

/**
 * Stand-in for the Facebook SDK's DialogPresenter: puts on an app call the intent that reports an
 * error instead of showing the dialog.
 */
public final class DialogPresenter {

    public static final String ACTION_ERROR = "com.facebook.internal.action.ERROR";
    public static final String EXTRA_ERROR_MESSAGE = "com.facebook.internal.extra.ERROR_MESSAGE";
    public static final String EXTRA_REQUEST_CODE = "com.facebook.internal.extra.REQUEST_CODE";

    private DialogPresenter() {
    }

    /**
     * Leaves on the call an intent carrying the error message (and the call's request code).
     */
    public static void setError(AppCall appCall, FacebookException error) {
        if (appCall == null) {
            return;
        }
        Intent intent = new Intent(ACTION_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, error == null ? null : error.getMessage());
        intent.putExtra(EXTRA_REQUEST_CODE, appCall.requestCode);
        appCall.requestIntent = intent;
    }
}
