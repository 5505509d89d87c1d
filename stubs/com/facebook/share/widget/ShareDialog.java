package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.FacebookException;

import com.facebook.internal.AppCall;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog (ShareDialog) and its mode handlers. No Facebook app
 * or server is part of this build: the native handler shows a link only when the Facebook app is
 * installed (and hands it the link as a plain send), the web handler opens the web share page for
 * the link, and the feed, camera effect and story handlers can't show a link.
 */
public final class ShareDialog extends FacebookDialogBase {

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String WEB_SHARE_URL = "https://www.facebook.com/sharer/sharer.php";
    public static final int REQUEST_CODE = 0xFB01;

    /**
     * The application context of the last dialog made, so canShowNative can ask for the app.
     */
    private static Context appContext;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
        appContext = activity.getApplicationContext();
    }

    /**
     * True when the native dialog can share this content type: a link, with the Facebook app
     * installed.
     */
    public static boolean canShowNative(Class<?> contentType) {
        return isLink(contentType) && appContext != null && isFacebookInstalled(appContext);
    }

    /**
     * True when the web dialog can share this content type: a link.
     */
    public static boolean canShowWeb(Class<?> contentType) {
        return isLink(contentType);
    }

    private static boolean isLink(Class<?> contentType) {
        return contentType != null && ShareLinkContent.class.isAssignableFrom(contentType);
    }

    private static boolean isFacebookInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Uri linkOf(Object content) {
        if (content instanceof ShareLinkContent) {
            return ((ShareLinkContent) content).contentUrl;
        }
        return null;
    }

    /**
     * Shares through the installed Facebook app.
     */
    public final class NativeHandler implements FacebookDialogBase.ModeHandler {
        @Override
        public boolean canShow(Object content) {
            return linkOf(content) != null && isFacebookInstalled(host);
        }

        @Override
        public AppCall createAppCall(Object content) throws FacebookException {
            Uri link = linkOf(content);
            if (link == null) {
                throw new FacebookException("The Facebook app can only share a link here");
            }
            AppCall appCall = newAppCall();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, link.toString());
            intent.setPackage(FACEBOOK_PACKAGE);
            appCall.requestIntent = intent;
            return appCall;
        }
    }

    /**
     * Shares on the web share page, in the browser.
     */
    public final class WebShareHandler implements FacebookDialogBase.ModeHandler {
        @Override
        public boolean canShow(Object content) {
            return linkOf(content) != null;
        }

        @Override
        public AppCall createAppCall(Object content) throws FacebookException {
            Uri link = linkOf(content);
            if (link == null) {
                throw new FacebookException("The web share dialog can only share a link");
            }
            AppCall appCall = newAppCall();
            Uri page = Uri.parse(WEB_SHARE_URL).buildUpon()
                    .appendQueryParameter("u", link.toString())
                    .build();
            appCall.requestIntent = new Intent(Intent.ACTION_VIEW, page);
            return appCall;
        }
    }

    /**
     * A dialog that can't show a link here: the feed, camera effect and story dialogs.
     */
    public abstract class NoLinkHandler implements FacebookDialogBase.ModeHandler {
        @Override
        public boolean canShow(Object content) {
            return false;
        }

        @Override
        public AppCall createAppCall(Object content) throws FacebookException {
            throw new FacebookException("This dialog can't share a link");
        }
    }

    public final class FeedHandler extends NoLinkHandler {
    }

    public final class CameraEffectHandler extends NoLinkHandler {
    }

    public final class ShareStoryHandler extends NoLinkHandler {
    }
}
