package com.facebook.internal;

import android.app.Activity;

import com.facebook.FacebookException;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's dialog base (FacebookDialogBase): the host activity, the request
 * code of the dialog's calls, and the ways (mode handlers) the dialog can show content.
 */
public abstract class FacebookDialogBase {

    /**
     * One way of showing content: whether it can show the content, and the call that shows it.
     */
    public interface ModeHandler {
        boolean canShow(Object content);

        AppCall createAppCall(Object content) throws FacebookException;
    }

    public final Activity host;
    public final int requestCode;
    /**
     * The mode handlers, in the order they are tried; null until the caller fills it.
     */
    public List<ModeHandler> modeHandlers;

    protected FacebookDialogBase(Activity host, int requestCode) {
        this.host = host;
        this.requestCode = requestCode;
    }

    /**
     * A new call of this dialog, without an intent yet.
     */
    public AppCall newAppCall() {
        return new AppCall(requestCode);
    }
}
