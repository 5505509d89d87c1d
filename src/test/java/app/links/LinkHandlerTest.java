/*
 * Drives LinkHandler.handleUrl from a live MainActivity under Robolectric and checks what each
 * kind of link produces: the next started intent, a dialog, a toast, clipboard text, or a
 * finishing activity. The helpers open a link and take the intent it started, then check either
 * its action and data or its target screen together with the url and postData extras. Preference
 * values saved between calls change which screen or login data a link yields. The event tests need
 * the local server running, because event links fetch their data in the background and answer
 * later through the main looper.
 */
package app.links;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dalritro.telmond.AppTestSupport;
import com.dalritro.telmond.BrowserActivity;
import com.dalritro.telmond.EmptyActivity;
import com.dalritro.telmond.MainActivity;
import com.dalritro.telmond.MokedActivity;
import com.dalritro.telmond.MokedUserActivity;
import com.dalritro.telmond.SettingsActivity;
import com.dalritro.telmond.ToshavCenterActivity;
import com.dalritro.telmond.Trouble2Activity;
import com.dalritro.telmond.TroubleActivity;
import com.dalritro.telmond.UserareaActivity;
import com.dalritro.telmond.WebbrowserActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.share.widget.ShareDialog;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlerTest {
    /**
     * The prefix of the links under test; FORMS is the prefix that the report menu's form pages
     * are expected to start with.
     */
    static final String P = "https://portal.municipal.example/";
    static final String FORMS = "https://forms.municipality.example/";
    private MainActivity web;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can start activities
        // and show dialogs.
        web = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These are the same preferences the handler reads, so save() below changes the choices it
        // makes.
        prefs = LinkHandler.getAppPreferences(web);
    }

    /**
     * Returns the next intent the activity started, or null when the link is handled in place and
     * starts nothing.
     */
    private Intent open(String url, String postData) {
        LinkHandler.handleUrl(web, url, postData);
        return shadowOf(web).getNextStartedActivity();
    }

    /**
     * The data string shows any rewriting the handler did to the link, such as dropped parameters.
     */
    private Intent view(String url, String action, String data) {
        Intent i = open(url, "");
        assertEquals(action, i.getAction());
        assertEquals(data, i.getDataString());
        return i;
    }

    /**
     * A null url or postData expects that extra to be absent from the intent.
     */
    private Intent screen(Intent i, Class<?> c, String url, String postData) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("url"));
        assertEquals(postData, i.getStringExtra("postData"));
        return i;
    }

    /**
     * For screens that are opened with no extras at all.
     */
    private Intent screen(String url, Class<?> c) {
        return screen(open(url, ""), c, null, null);
    }

    /**
     * Takes key and value pairs; commit() writes synchronously, so the next handleUrl already sees
     * them.
     */
    private void save(String... kv) {
        SharedPreferences.Editor e = prefs.edit();
        for (int i = 0; i < kv.length; i += 2) e.putString(kv[i], kv[i + 1]);
        e.commit();
    }

    @Test
    public void schemesStartTheirIntents() {
        // A tel link opens the dialer with the number unchanged and does not place the call.
        view("tel:0501234567", Intent.ACTION_DIAL, "tel:0501234567");
        // The app=1 parameter is stripped from mailto links, and the rest of the query stays.
        view("mailto:info@telmond.example?subject=Hi&app=1", Intent.ACTION_SENDTO, "mailto:info@telmond.example?subject=Hi");
        view("geo:32.254,34.918", Intent.ACTION_VIEW, "geo:32.254,34.918");
        // The slashed and unslashed forms of this scheme both pass through unchanged.
        view("waze://?ll=32.254,34.918", Intent.ACTION_VIEW, "waze://?ll=32.254,34.918");
        view("waze:?ll=32.254,34.918", Intent.ACTION_VIEW, "waze:?ll=32.254,34.918");
        view("whatsapp://send?text=Hi&app=1", Intent.ACTION_VIEW, "whatsapp://send?text=Hi");
        // The blank: prefix is removed, and the rest is opened outside the app.
        view("blank:https://www.telmond.example/a", Intent.ACTION_VIEW, "https://www.telmond.example/a");
        // blank=1 opens the link itself outside the app, but when blank's value is a URL, that URL
        // is opened instead of the page.
        view(P + "a?blank=1", Intent.ACTION_VIEW, P + "a?blank=1");
        view(P + "go?blank=https://www.telmond.example/b", Intent.ACTION_VIEW, "https://www.telmond.example/b");
        // sms_to becomes the address extra of an intent that carries the SMS type.
        Intent sms = open(P + "?smssent=1&sms_to=0527654321", "");
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("0527654321", sms.getStringExtra("address"));
        // Each *_txt parameter fills one field of the contact insert form.
        Intent contact = open(P + "?addcontact=1&mobile_txt=0501234567&name_txt=Dana&email_txt=d@x.example", "");
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, contact.getType());
        assertEquals("Dana", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("0501234567", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("d@x.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        // Nothing starts here: the copy_txt value, space included, goes to the clipboard and a
        // toast confirms it.
        assertNull(open(P + "?copytoclipboard=1&copy_txt=Herzl 12", ""));
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Herzl 12", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("הועתק ללוח", ShadowToast.getTextOfLatestToast());
        // These two paths are swallowed, and no activity is started.
        assertNull(open(P + "moked-call-app/", ""));
        assertNull(open(P + "app-push/", ""));
        // closeactivity finishes the current activity instead of starting one.
        assertNull(open(P + "?closeactivity=1", ""));
        assertTrue(web.isFinishing());
    }

    @Test
    public void missingAppsFallBack() {
        Application app = web.getApplication();
        // checkActivities(true) makes startActivity fail for intents that nothing resolves, so the
        // handler's fallbacks run.
        shadowOf(app).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
        // Only the store page resolves, so the navigation link falls back to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        view("waze://?ll=32.254,34.918", Intent.ACTION_VIEW, "market://details?id=com.waze");
        // This messaging link has no fallback: nothing starts, and a toast reports the missing
        // app.
        assertNull(open("whatsapp://send?text=Hi", ""));
        assertEquals("WhatsApp לא מותקנת אפליקציית על המכשיר", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesOpenTheirScreens() {
        // The login=1 variants of these pages open native screens instead of a web page.
        screen(P + "moked-profile/?login=1", UserareaActivity.class);
        screen(P + "toshav-center/?login=1", ToshavCenterActivity.class);
        screen(P + "app-settings/", SettingsActivity.class);
        // With the name and contact phones unset, the red-button page opens TroubleActivity; once
        // they are saved, it opens Trouble2Activity.
        screen(P + "app-red-button/", TroubleActivity.class);
        save("fname", "Dana", "phone", "0501234567", "etContactPhone1", "0527654321");
        screen(P + "app-red-button/", Trouble2Activity.class);
        save("userarea_cellphone", "0501234567", "userarea_hash", "9f2c4a7e1b3d5f60");
        // With the cell phone and hash saved, the express page opens in BrowserActivity and posts
        // them as login data.
        screen(open(P + "express-app/", ""), BrowserActivity.class, "https://portal.city.example/express/login/?app=1&refresh_disable=1",
                "login=1&mobilePhone=0501234567&hash=9f2c4a7e1b3d5f60");
        // The webbrowser=1 and empty_browser=1 flags pick the screen, and the url passed on still
        // carries the flag.
        screen(open(P + "a?webbrowser=1", ""), WebbrowserActivity.class, P + "a?webbrowser=1", null);
        screen(open(P + "a?empty_browser=1", ""), EmptyActivity.class, P + "a?empty_browser=1", null);
        // A .pdf link, even with a query, opens through a hosted document viewer, with the whole
        // URL encoded into its url parameter and empty postData.
        screen(open(P + "files/a.pdf?v=2", ""), BrowserActivity.class,
                "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(P + "files/a.pdf?v=2"), "");
        // Any other page opens in BrowserActivity and passes the given postData along.
        screen(open(P + "news/", "a=1"), BrowserActivity.class, P + "news/", "a=1");
    }

    /**
     * options picks which menu the report page shows; the helper returns the dialog that the
     * handler just showed.
     */
    private ShadowAlertDialog menu(int options) {
        LinkHandler.handleUrl(web, P + "app-report/?options=" + options, "");
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Clicks one item of that menu and returns the intent that the click started.
     */
    private Intent pick(int options, int item) {
        menu(options).clickOnItem(item);
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void reportOptionsShowTheirMenus() {
        // Two items for each option value from 1 to 3, in the order pick() indexes them.
        String[][] items = {{"דיווח למוקד", "אזור אישי"}, {"פנייה למוקד", "מרחב אישי"},
                {"פנייה מהירה למוקד", "פנייה מורחבת למוקד"}};
        for (int n = 1; n <= 3; n++) {
            ShadowAlertDialog menu = menu(n);
            assertEquals("מוקד", menu.getTitle().toString());
            assertArrayEquals(items[n - 1], menu.getItems());
        }
    }

    @Test
    public void menuItemsOpenTheirPages() {
        // The bare word report, with no scheme, opens MokedUserActivity directly.
        screen(open("report", ""), MokedUserActivity.class, null, null);
        // With nothing saved, the form items of options 1 and 3 open the form page with empty
        // postData.
        screen(pick(1, 0), BrowserActivity.class, FORMS + "express/?app=1&refresh_disable=1", "");
        screen(pick(3, 0), BrowserActivity.class, FORMS + "express//?app=1&refresh_disable=1", "");
        screen(pick(3, 1), MokedUserActivity.class, null, null);
        // The second items of options 1 and 2 open UserareaActivity and ToshavCenterActivity.
        screen(pick(1, 1), UserareaActivity.class, null, null);
        screen(pick(2, 1), ToshavCenterActivity.class, null, null);
        // Once the name, phone and login are saved, the form items use the login path and post the
        // saved phone and hash.
        save("fname", "Dana", "lname", "Levi", "phone", "0501234567",
                "userarea_cellphone", "0501234567", "userarea_hash", "9f2c4a7e1b3d5f60");
        String login = "login=1&mobilePhone=0501234567&hash=9f2c4a7e1b3d5f60";
        screen(pick(1, 0), BrowserActivity.class, FORMS + "express/login/?app=1&refresh_disable=1", login);
        screen(pick(3, 0), BrowserActivity.class, FORMS + "express/login/?app=1&refresh_disable=1", login);
        // The first item of option 2 opens MokedActivity.
        screen(pick(2, 0), MokedActivity.class, null, null);
    }

    /**
     * Pumps the main looper until the background fetch either starts an activity or shows a toast,
     * and returns the intent, or null if only a toast came.
     */
    private Intent event(String id) throws Exception {
        LinkHandler.handleUrl(web, P + "app/get.events.php?id=" + id, "");
        // A one-slot array is used because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(web).getNextStartedActivity()) != null
                || ShadowToast.shownToastCount() > 0);
        return next[0];
    }

    /**
     * Parses in the default time zone, the zone that the expected begin times are compared in.
     */
    private static long time(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
    }

    @Test
    public void eventGoesToCalendar() throws Exception {
        // Starts the local server that answers the event fetch.
        AppTestSupport.server();
        // The calendar edit intent carries the event's title, place and start time from the
        // server's reply.
        Intent cal = event("7");
        assertEquals(Intent.ACTION_EDIT, cal.getAction());
        assertEquals("vnd.android.cursor.item/event", cal.getType());
        assertEquals("Summer concert", cal.getStringExtra("title"));
        assertEquals("Community Center", cal.getStringExtra("eventLocation"));
        assertEquals(time("2025-06-12 19:30"), cal.getLongExtra("beginTime", 0));
        assertEquals("האירוע נשמר ללוח השנה שלך", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventWithoutTimeIsAtNoonAndBadOrNoReplyFails() throws Exception {
        AppTestSupport.server();
        // An event with no time of day starts at noon.
        assertEquals(time("2025-09-01 12:00"), event("8").getLongExtra("beginTime", 0));
        ShadowToast.reset();
        // An id the server has no event for starts nothing and leaves only the failure toast.
        assertNull(event("99"));
        assertEquals("לא ניתן לשמור את האירוע ללוח השנה שלך", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // With the server stopped, the fetch fails and the same toast appears; the server is then
        // started again for later tests.
        AppTestSupport.server().stop(); // offline
        assertNull(event("7"));
        assertEquals("לא ניתן לשמור את האירוע ללוח השנה שלך", ShadowToast.getTextOfLatestToast());
        AppTestSupport.server();
    }

    @Test
    public void parserGivesNoEarlierReplyForAFailedRead() throws Exception {
        AppTestSupport.server();
        // Calls JsonParser directly: a good reply comes first, then a failing path that must not
        // return the earlier reply.
        JsonParser parser = new JsonParser();
        HashMap<String, String> id = new HashMap<>();
        id.put("id", "7");
        assertEquals("Summer concert", parser.requestJson("https://portal.city.example/app/get.events.php", id)
                .getJSONObject("item").getString("e_name"));
        // A length of 0 means no keys, so nothing from the first reply carried over into this
        // result.
        assertEquals(0, parser.requestJson("https://portal.city.example/app/no-such.php", id).length());
    }

    @Test
    public void facebookSharerOpensWebShare() {
        // A sharer link whose u parameter carries the page with app=1.
        LinkHandler.handleUrl(web, "https://www.facebook.com/sharer/sharer.php?u="
                + Uri.encode(P + "news?id=5&app=1"), "");
        // The share is started for a result, under the share dialog's request code.
        ShadowActivity.IntentForResult share = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(ShareDialog.REQUEST_CODE, share.requestCode);
        assertEquals(Intent.ACTION_VIEW, share.intent.getAction());
        Uri page = share.intent.getData();
        // Without its query, the URI is the web share address; u keeps the page but drops app=1.
        assertEquals(ShareDialog.WEB_SHARE_URL, page.buildUpon().clearQuery().build().toString());
        assertEquals(P + "news?id=5", page.getQueryParameter("u"));
    }
}
