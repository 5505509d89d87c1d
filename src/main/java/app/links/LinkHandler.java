/*
 * Routes links tapped in the app's web views to native actions, in-app screens or a new browser
 * screen, and sets up those web views. handleUrl tests a URL against an ordered chain of prefix
 * and substring checks, and the first match wins, so a more specific pattern must stay above a
 * broader one. setupWebView sends link navigations back into handleUrl, answers file-chooser and
 * geolocation requests, and drives the pull-to-refresh spinner. The file chooser leaves its
 * pending callback and photo path in static fields. Event links fetch their data off the main
 * thread through EventTask before the calendar editor opens.
 */
package app.links;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalritro.telmond.BrowserActivity;
import com.dalritro.telmond.EmptyActivity;
import com.dalritro.telmond.MainActivity;
import com.dalritro.telmond.MokedActivity;
import com.dalritro.telmond.MokedUserActivity;
import com.dalritro.telmond.R;
import com.dalritro.telmond.SettingsActivity;
import com.dalritro.telmond.ToshavCenterActivity;
import com.dalritro.telmond.Trouble2Activity;
import com.dalritro.telmond.TroubleActivity;
import com.dalritro.telmond.UserareaActivity;
import com.dalritro.telmond.WebbrowserActivity;
import com.facebook.FacebookException;
import com.onesignal.OneSignal;

import com.facebook.internal.AppCall;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.internal.DialogPresenter;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper. Its static fields are shared by every activity that uses it, so only one
 * share dialog and one file chooser are tracked at a time.
 */
public final class LinkHandler {
    /**
     * Share dialog created by the most recent sharer link; each new sharer link replaces it.
     */
    public static ShareDialog shareDialog;
    /**
     * Callback of the file chooser currently open. A new chooser answers the old one with null
     * before it replaces it.
     */
    public static ValueCallback<Uri[]> filePathCallback = null;
    /**
     * Absolute path of the last camera output file, with a file: prefix, set just before the
     * chooser starts.
     */
    public static String imagePath;
    /**
     * Creates an empty, uniquely named .jpg in the shared Pictures directory for the camera to
     * write into. The prefix holds a timestamp to the second, and createTempFile adds random
     * characters, so two calls in the same second still get different files. It throws IOException
     * when the file can't be created, and the chooser then offers no camera entry.
     */
    public static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    public static void handleUrl(Activity activity, String url, String postData) {
        Intent intent;
        if (url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        }
        else if (url.startsWith("whatsapp://")) {
            // Removes the app=1 marker. A trailing &app=1 is dropped, and ?app=1 becomes ?, so
            // ?app=1&x=2 turns into ?&x=2.
            url = url.replace("?app=1", "?").replace("&app=1", "");
            try {
                Log.d("share whatsapp", url);
                // Started here rather than at the end so that a missing WhatsApp app can be caught
                // and reported with a toast.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "WhatsApp לא מותקנת אפליקציית על המכשיר", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        else if (url.contains("facebook") && url.contains("sharer")) {
            Uri shareUri = Uri.parse(url);
            // The u parameter is the page to share. It is cleaned of the app=1 marker the same way
            // as WhatsApp links.
            String uString = shareUri.getQueryParameter("u");
            if (uString != null) uString = uString.replace("?app=1", "?").replace("&app=1", "");
            shareDialog = new ShareDialog(activity);

            // If u is missing, or neither the native app nor the web dialog can present a link,
            // control falls through to open the sharer URL as a plain view intent.
            boolean canShow = uString != null && (ShareDialog.canShowNative(ShareLinkContent.class) || ShareDialog.canShowWeb(ShareLinkContent.class));

            if (canShow) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                Uri uri = Uri.parse(uString);
                builder.contentUrl = uri;
                ShareLinkContent content = new ShareLinkContent(builder);

                ShareDialog dialog = shareDialog;
                AppCall appCall = null;

                // The dialog's mode handlers are filled on first use, in the order native, feed,
                // web, camera effect, story. The loop below uses the first handler whose canShow
                // accepts the content.
                if (dialog.modeHandlers == null) {
                    ArrayList<FacebookDialogBase.ModeHandler> handlers = new ArrayList<>();
                    handlers.add(dialog.new NativeHandler());
                    handlers.add(dialog.new FeedHandler());
                    handlers.add(dialog.new WebShareHandler());
                    handlers.add(dialog.new CameraEffectHandler());
                    handlers.add(dialog.new ShareStoryHandler());
                    dialog.modeHandlers = handlers;
                }

                Iterator<FacebookDialogBase.ModeHandler> mdIter = dialog.modeHandlers.iterator();
                while (mdIter.hasNext()) {
                    FacebookDialogBase.ModeHandler mh = mdIter.next();
                    if (mh.canShow(content)) {
                        try {
                            // A handler that throws still produces an AppCall that carries the
                            // error, so the launch below always has a request intent.
                            appCall = mh.createAppCall(content);
                        }
                        catch (FacebookException error) {
                            appCall = dialog.newAppCall();
                            DialogPresenter.setError(appCall, error);
                        }
                        break;
                    }
                }
                // Reached when no handler accepts the content. An AppCall holding this error is
                // launched instead of returning without feedback.
                if (appCall == null) {
                    appCall = dialog.newAppCall();
                    DialogPresenter.setError(appCall, new FacebookException("Unable to show the provided content via the web or the " +
                                    "installed version of the Facebook app. Some dialogs are only supported starting API 14."));
                }
                // Starts the prepared request intent through the dialog's host, using the
                // AppCall's own request code.
                dialog.host.startActivityForResult(appCall.requestIntent, appCall.requestCode);
                return;
            }
            // Fallback for sharer links that can't be shown as a dialog.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if ((url.equals("report") || url.contains("app-report")) && url.contains("options=1")) {
            CharSequence[] profileOptions = {"דיווח למוקד", "אזור אישי"};
            AlertDialog.Builder profileBuilder = new AlertDialog.Builder(activity);
            profileBuilder.setTitle("מוקד");
            profileBuilder.setItems(profileOptions, new ProfileDialogListener(activity));
            profileBuilder.show();
            return;
        } else if ((url.equals("report") || url.contains("app-report")) && url.contains("options=2")) {
            CharSequence[] toshavOptoins = {"פנייה למוקד", "מרחב אישי"};
            AlertDialog.Builder toshavBuilder = new AlertDialog.Builder(activity);
            toshavBuilder.setTitle("מוקד");
            toshavBuilder.setItems(toshavOptoins, new ToshavDialogListener(activity));
            toshavBuilder.show();
            return;
        } else if ((url.equals("report") || url.contains("app-report")) && url.contains("options=3")) {
            CharSequence[] expressOptoins = {"פנייה מהירה למוקד", "פנייה מורחבת למוקד"};
            AlertDialog.Builder expressBuilder = new AlertDialog.Builder(activity);
            expressBuilder.setTitle("מוקד");
            expressBuilder.setItems(expressOptoins, new ExpressDialogListener(activity));
            expressBuilder.show();
            return;
        }
        else if (url.equals("report") || url.contains("app-report")) {
            // Any other report link goes straight to the screen chosen by openMoked.
            openMoked(activity);
            return;
        }
        else if (url.contains("moked-profile") && url.contains("login=1")) {
            intent = new Intent(activity, UserareaActivity.class);
        }
        else if (url.contains("toshav-center") && url.contains("login=1")) {
            intent = new Intent(activity, ToshavCenterActivity.class);
        }
        else if (url.contains("app-settings")) {
            intent = new Intent(activity, SettingsActivity.class);
        }
        else if (url.contains("app-red-button")) {
            // Trouble2Activity is chosen only when the stored name, phone and first contact phone
            // are all non-empty. Otherwise TroubleActivity opens. A missing key reads as an empty
            // string.
            SharedPreferences pref = activity.getSharedPreferences("TelMond", Context.MODE_PRIVATE);
            String userName = pref.getString("fname", "");
            String userCellphone = pref.getString("phone", "");
            String userContactCellphone1 = pref.getString("etContactPhone1", "");
            if (!userName.equals("") && !userCellphone.equals("") && !userContactCellphone1.equals("")) {
                intent = new Intent(activity, Trouble2Activity.class);
            }
            else {
                intent = new Intent(activity, TroubleActivity.class);
            }
        }
        else if (url.contains("express-app")) {
            SharedPreferences pref = activity.getSharedPreferences("TelMond", Context.MODE_PRIVATE);
            // Recurses with a fixed login address and builds postData from the stored cellphone
            // and hash; missing values give mobilePhone=&hash=. The address contains express but
            // not express-app, so it matches none of the earlier branches. It ends in
            // BrowserActivity, which receives the postData string.
            String loginUrl = "https://portal.city.example/express/login/?app=1&refresh_disable=1";
            String phoneUrl = "login=1&mobilePhone=" + pref.getString("userarea_cellphone", "");
            phoneUrl += "&hash=" + pref.getString("userarea_hash", "");
            handleUrl (activity, loginUrl, phoneUrl);
            return;
        }
        else if (url.contains("moked-call-app")) {
            // Swallowed: nothing is opened for this link.
            return;
        }
        else if (url.contains("get.events.php")) {
            // The id query value, or null if it is absent, is fetched asynchronously. EventTask
            // opens the calendar editor once the response arrives.
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            EventTask task = new EventTask(activity);
            String[] params = {id};
            task.execute(params);
            return;
        }
        else if (url.contains(".pdf") &&
                !url.contains("drive.google.com") &&
                !url.contains("binaapdf=1")) {
            // PDFs are reopened inside the Google Drive viewer, with the original URL encoded as
            // its url parameter. The new address contains drive.google.com, so the recursive call
            // skips this branch and normally ends in BrowserActivity. binaapdf=1 keeps a PDF out
            // of this rewrite.
            url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url);
            openUrl(activity, url);
            return;
        }
        else if (url.contains("closeactivity=1")) {
            // Lets a page close the screen that hosts it instead of navigating.
            activity.finish();
            return;
        }
        else if (url.contains("blank=1")) {
            // blank=1 hands the whole URL, flag included, to an external viewer.
            intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
        }
        else if (url.contains("?blank=")) {
            // Here the blank parameter itself is the target, so ?blank=X opens X. A URL with
            // blank=1 never gets here because the branch above matches first.
            Uri uri = Uri.parse(url);
            String blankUrl = uri.getQueryParameter("blank");
            intent = new Intent(Intent.ACTION_VIEW);
            Uri urlUri = Uri.parse(blankUrl);
            intent.setData(urlUri);
        }
        else if (url.contains("waze://")) {
            // Tries the Waze app and falls back to its store page when no app can handle the link.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            catch (ActivityNotFoundException e) {
                activity.startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.waze")));
            }
            return;
        }
        else if (url.contains("copytoclipboard=1")) {
            Uri uri = Uri.parse(url);
            // copy_txt goes to the clipboard as plain text and is confirmed with a toast.
            String copyToClipboard = uri.getQueryParameter("copy_txt");
            ClipboardManager clipboard =
                    (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("הועתק",copyToClipboard);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, "הועתק ללוח", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (url.contains("smssent=1")) {
            Uri uri = Uri.parse(url);
            String smsTo = uri.getQueryParameter("sms_to");
            // Opens the messaging app with sms_to as the recipient, passed in the address extra.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", smsTo);
            activity.startActivity(smsIntent);
            return;
        }
        else if (url.contains("addcontact=1")) {
            Uri uri = Uri.parse(url);
            String phone = uri.getQueryParameter("mobile_txt");
            String name = uri.getQueryParameter("name_txt");
            String email = uri.getQueryParameter("email_txt");

            // Opens the contact insert form filled from name_txt, mobile_txt and email_txt. Any
            // absent parameter is passed as a null extra.
            Intent addToContact = new Intent(Intent.ACTION_INSERT);
            addToContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
            addToContact.putExtra(ContactsContract.Intents.Insert.NAME, name);
            addToContact.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            addToContact.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            activity.startActivity(addToContact);
            return;
        }
        else if (url.startsWith("mailto:")) {
            // Cleaned of the app=1 marker like WhatsApp links, then handed to a mail app through
            // ACTION_SENDTO.
            url = url.replace("?app=1", "?").replace("&app=1", "");
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));

        }
        else if (url.startsWith("blank:")) {
            // Everything after the first colon is the target, because only the length of the first
            // split piece is used: blank:X:Y yields X:Y.
            String[] blank_url = url.split(":");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url.substring(blank_url[0].length() + 1)));
        }
        else if (url.startsWith("geo:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        else if (url.startsWith("waze:")) {
            intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        }
        else if (url.contains("webbrowser=1")) {
            // The full URL, flag included, is passed to the in-app browser screens as the url
            // extra.
            intent = new Intent(activity, WebbrowserActivity.class);
            intent.putExtra("url", url);
        }
        else if (url.contains("empty_browser=1")) {
            intent = new Intent(activity, EmptyActivity.class);
            intent.putExtra("url", url);
        }
        else if (url.contains("app-push")) {
            // Ignored, like moked-call-app.
            return;
        }
        else {
            // Default branch: opens a new BrowserActivity. It is the only branch that forwards
            // postData.
            intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("postData", postData);
        }

        // Only branches that assign intent reach this line. If no app matches the intent, the
        // ActivityNotFoundException propagates to the caller.
        activity.startActivity(intent);
    }

    /**
     * Opens MokedActivity when first name, last name and phone are all stored, and
     * MokedUserActivity otherwise. The values come from the same private preferences file used
     * throughout this class.
     */
    public static void openMoked(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences("TelMond", Context.MODE_PRIVATE);
        String fname = pref.getString("fname", "");
        String lname = pref.getString("lname", "");
        String cellphone = pref.getString("phone", "");
        String email = pref.getString("email", "");

        boolean mokedData = !(fname.length() == 0 || lname.length() == 0 || cellphone.length() == 0);
        Intent intent;
        if (mokedData) {
            intent = new Intent(activity, MokedActivity.class);
        }
        else {
            intent = new Intent(activity, MokedUserActivity.class);
        }

        activity.startActivity(intent);
    }

    public static void openUrl(Activity activity, String url) {
        // For navigations that carry no POST body. The empty postData still reaches
        // BrowserActivity in the default branch.
        handleUrl(activity, url, "");
    }

    public static SharedPreferences getAppPreferences(Activity activity) {
        // Same private preferences file that handleUrl and openMoked read.
        return activity.getSharedPreferences("TelMond", Context.MODE_PRIVATE);
    }

    /**
     * Prepares a WebView hosted by activity. The activity's layout must already contain
     * swipeContainer, because findViewById is used without a null check. updateTitle must be
     * non-null, because it is unboxed on every finished page.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public static void setupWebView(final WebView webView,
            final Activity activity, final Boolean updateTitle) {
        int apiVersion = Build.VERSION.SDK_INT;
        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, third-party cookies are allowed per WebView; older versions only have
        // the global accept switch.
        if (apiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess( true );
        if (apiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load HTTP subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(new WebChromeClient() {
            // For Android 5.0+
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallbackParam, WebChromeClient.FileChooserParams fileChooserParams) {
                Log.d("UploadFile", "Clicked");
                // Camera permission is checked first, because the chooser may offer a camera
                // capture. While it is missing, the permission is requested with code 224 and
                // false is returned. This request then gets no file, and the user must tap the
                // input again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA},
                                224
                        );
                        return false;
                    }
                }
                // Storage write permission is checked the same way with code 223, only from M up
                // to but not including TIRAMISU. The photo file is created in the shared Pictures
                // directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                223
                        );
                        return false;
                    }
                }

                // The WebView expects every callback to be answered, so a callback still pending
                // is cancelled with null before the new one is kept.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = filePathCallbackParam;

                // Set up the intent to take a photo
                Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // A camera output file is prepared only when some app can handle the capture
                // intent.
                if (pictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        pictureIntent.putExtra("PhotoPath", "file:" + photoFile.getAbsolutePath());
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("ERR", "Image file creation failed", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        imagePath = "file:" + photoFile.getAbsolutePath();
                        // On N and later the camera gets a content URI from the FileProvider,
                        // because file URIs can't be shared with other apps there. Below N it gets
                        // a plain file URI. imagePath keeps the file: path either way.
                        Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                FileProvider.getUriForFile(activity,
                                        "com.dalritro.telmond" + ".myfileprovider",
                                        photoFile) :
                                Uri.fromFile(photoFile);
                        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    } else {
                        // Without an output file the camera entry is dropped, and only the
                        // document picker is offered.
                        pictureIntent = null;
                    }
                }

                Intent myDocumentsIntent = new Intent(Intent.ACTION_GET_CONTENT);
                myDocumentsIntent.addCategory(Intent.CATEGORY_OPENABLE);
                myDocumentsIntent.setType("*/*");

                // Offer the camera intent next to the file picker, if there is one
                Intent[] intentArray = toIntentArray(pictureIntent);

                // The document picker is the main chooser target, and the camera, when present, is
                // an extra initial entry. The result arrives under request code 1.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, myDocumentsIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                activity.startActivityForResult(chooserIntent, 1);

                // Returning true tells the WebView that filePathCallback will be answered later.
                return true;
            }

            // Gives the chooser the array it expects: one element for a camera intent, none for
            // null.
            private Intent[] toIntentArray(Intent pictureIntent) {
                Intent[] intentArray;
                if (pictureIntent != null) {
                    intentArray = new Intent[]{pictureIntent};
                } else {
                    intentArray = new Intent[0];
                }
                return intentArray;
            }
            // Asks the user for each request. retain is always false, so the answer isn't
            // remembered and the prompt comes back next time. Cancelling the dialog counts as a
            // denial and still answers the callback.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Ask the user before allowing geolocation access
                final String requestOrigin = origin;
                final GeolocationPermissions.Callback permissionCallback = callback;
                AlertDialog.Builder locationBuilder = new AlertDialog.Builder(activity);
                locationBuilder.setTitle("גישה למיקום");
                locationBuilder.setMessage(requestOrigin + " מבקש לגשת למיקום שלך");
                locationBuilder.setPositiveButton("אפשר", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionCallback.invoke(requestOrigin, true, false);
                    }
                });
                locationBuilder.setNegativeButton("דחה", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionCallback.invoke(requestOrigin, false, false);
                    }
                });
                locationBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionCallback.invoke(requestOrigin, false, false);
                    }
                });
                locationBuilder.show();
            }

        });
        // Pull-to-refresh reloads the page. The spinner turns on right away and stays on until the
        // first page finishes.
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)
                activity.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        webView.setWebViewClient(new WebViewClient() {
            // The spinner turns on at every page start, including reloads started by a swipe.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                swipeRefreshLayout.setRefreshing(true);
            }

            // Each link navigation goes to handleUrl, and returning true stops this WebView from
            // loading it. Links that reach the default branch therefore open a new BrowserActivity
            // instead of changing this page.
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                LinkHandler.handleUrl(activity, url, "");
                return true;
            }

            public void onPageFinished(WebView view,String url) {
                super.onPageFinished(view,url);
                // Flushes cookies to persistent storage after each finished page.
                CookieSyncManager.getInstance().sync();
                swipeRefreshLayout.setRefreshing(false);

                if (updateTitle) activity.setTitle(view.getTitle());

                // On the main screen only: registers the OneSignal player id if the device already
                // has one, otherwise subscribes the activity to hear about it later. The splash
                // view is then hidden.
                if (activity instanceof MainActivity) {
                    View splash = activity.findViewById(R.id.splash);

                    String playerId = OneSignal.getDeviceState().playerId;
                    if (playerId != null && !playerId.equals("")) {
                        ((MainActivity) activity).registerPlayer(playerId);
                    }
                    else {
                        OneSignal.addSubscriptionObserver(((MainActivity) activity));
                    }

                    splash.setVisibility(View.GONE);
                }

                // PDF pages and pages flagged refresh_disable=1 turn pull-to-refresh off.
                // setEnabled(true) runs only in setupWebView, so it stays off for later pages in
                // this WebView.
                if (url.contains(".pdf") || url.contains("refresh_disable=1")) {
                    swipeRefreshLayout.setEnabled(false);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Fetches one event by id in the background and opens the calendar editor filled with it. It
     * is run through execute with the id as its single String parameter. onPreExecute needs a
     * RelativeLayout named content_article in the activity's layout to hold the loading overlay.
     */
    public static final class EventTask extends AsyncTask {
        public final Activity activity;
        public LoadingOverlay progressDialog;
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingOverlay(activity, "טוען את פרטי האירוע...");
            ((RelativeLayout) activity.findViewById(R.id.content_article)).addView(progressDialog.root);
        }

        public Object doInBackground(Object[] params) {
            // execute passes the String[] through as the varargs array itself, so this cast back
            // to String[] holds, and paramStr[0] is the event id. The body also carries an account
            // name and password read from string resources.
            String[] paramStr = (String[]) params;
            JsonParser jParser = new JsonParser();
            final String url = "https://portal.city.example/app/get.events.php";
            HashMap<String, String> body = new HashMap<String, String>();
            body.put("username", activity.getString(R.string.events_username));
            body.put("userpass", activity.getString(R.string.events_userpass));
            body.put("id", paramStr[0]);
            Log.d("events", "url: " + url);
            Log.d("events", "id: " + paramStr[0]);
            JSONObject json = jParser.requestJson(url, body);
            Log.d("Create Response", json.toString());
            return json;
        }
        /**
         * Runs on the main thread. It hides the overlay first, then builds the calendar intent.
         */
        public void onPostExecute(Object oResult) {
            JSONObject item;
            JSONObject result = (JSONObject) oResult;
            progressDialog.fadeOut(true);

            try {
                item = result.getJSONObject("item");

                String sdate = item.getString("e_date");
                String time = item.getString("e_time");
                // An empty time becomes noon, so the joined date and time still fit the yyyy-MM-dd
                // HH:mm pattern. A missing or mismatched date ends in the failure toast.
                if (time.equals("")) {
                    time = "12:00";
                }
                sdate = sdate + " " + time;

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Parsed in the device's default time zone.
                Date date = dateFormat.parse(sdate);
                long timestamp_date = date.getTime();

                Intent intent = new Intent(Intent.ACTION_EDIT);

                intent.setType("vnd.android.cursor.item/event");
                // beginTime and endTime are the same instant, which gives a zero-length event that
                // the rrule repeats yearly.
                intent.putExtra("beginTime", timestamp_date);
                intent.putExtra("allDay", false);
                intent.putExtra("rrule", "FREQ=YEARLY");
                intent.putExtra("endTime", timestamp_date);
                String location = item.getString("e_locationName");
                // Html.fromHtml turns markup and entities in the location and name into plain
                // text.
                intent.putExtra("eventLocation", Html.fromHtml(location).toString());
                String title = item.getString("e_name");
                intent.putExtra("title", Html.fromHtml(title).toString());
                activity.startActivity(intent);
                Toast.makeText(activity, "האירוע נשמר ללוח השנה שלך",
                        Toast.LENGTH_SHORT).show();
            }
            catch (JSONException | ParseException e) {
                // Missing JSON fields or an unparsable date show a failure toast instead of
                // opening the editor.
                e.printStackTrace();
                Toast.makeText(activity, "לא ניתן לשמור את האירוע ללוח השנה שלך",
                        Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Keeps the activity for the UI steps; the background step only reads its string
         * resources.
         */
        public EventTask(Activity activity) {
            super();
            this.activity = activity;
        }

    }
}
