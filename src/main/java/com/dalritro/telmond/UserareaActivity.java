/*
 * Signs a user into a personal area in two steps and keeps the session in app preferences. The
 * entered number goes to PhoneCheckTask, which posts it to profile.php; on status 1 the phone form
 * cross-fades into a four-cell code form. A completed code goes, with the number, to
 * OtpVerifyTask, which saves the returned hash and names and opens the profile page. A stored hash
 * and cellphone skip the forms on later launches, and both tasks share the loading overlay.
 */
package com.dalritro.telmond;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.mukesh.OtpView;

import app.links.JsonParser;
import app.links.LinkHandler;
import app.links.LoadingOverlay;

import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPump;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.mukesh.OnOtpCompletionListener;

public class UserareaActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and used by the tasks and listeners to reach preferences and open
     * links; null until onCreate runs.
     */
    public UserareaActivity activityContext;
    /**
     * Created in onCreate; each task fades it in before its request and out once the result
     * arrives.
     */
    public LoadingOverlay loadingOverlay;

    /**
     * Status returned when the response has no integer status; since only 1 counts as success, it
     * always leads to the error toast.
     */
    public static final int DEFAULT_STATUS = 0;
    /**
     * Assigned in onCreate before any task can start; both tasks append profile.php to it.
     */
    public String apiBaseUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userarea);
        apiBaseUrl = "https://helpdesk.example/api/";

        // Activate custom font.
        final ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(
                new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()));
        ViewPump.init(builder.build());

        // Title and top menu.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Inflated with no parent, so its root layout parameters are not applied; the toolbar lays
        // it out once it is added.
        View topBar = getLayoutInflater().inflate(R.layout.top_bar2, null);
        toolbar.addView(topBar);
        final TextView title = (TextView) topBar.findViewById(R.id.title);
        final View back_button = toolbar.findViewById(R.id.back);

        // Top menu handler for the back button.
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Top menu handler for the title.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On activity start.
        activityContext = this;

        // Loading overlay.
        loadingOverlay = new LoadingOverlay(this, "טוען...");
        ((RelativeLayout) findViewById(R.id.container)).addView(loadingOverlay.root);
        loadingOverlay.fadeOut(false);

        title.setText("אזור אישי");
        // The logout handler and openProfileInBrowser fetch preferences again rather than reuse
        // this one.
        final SharedPreferences pref = LinkHandler.getAppPreferences(activityContext);

        // Prefill the last used cell number.
        final EditText input_cellphone = (EditText) findViewById(R.id.input_cellphone);
        // Key 'phone' falls back to an empty field; this activity stores the verified number under
        // 'userarea_cellphone', not 'phone'.
        input_cellphone.setText(pref.getString("phone", ""));

        // Handle the "enter cell number" button.
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    // Get the cell number from the input.
                    String cellphone = input_cellphone.getText().toString();

                    // Check if the cell number is in the correct format.
                    if (cellphone.length() <= 4) {
                        // Length is the only check: '0501' (4 chars) is rejected here, while any 5
                        // characters, digits or not, go on to the server.
                        Toast.makeText(getApplicationContext(), "יש להזין מספר טלפון נייד תקין", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Check if the cell number is in the system.
                    new PhoneCheckTask().execute(cellphone);
                }
            }
        );

        // It seems like the user is already logged in - show the user info.
        if (!pref.getString("userarea_hash", "").equals("") && !pref.getString("userarea_cellphone", "").equals("")) {

            // Reached only when both hash and cellphone are non-empty; the names may still be
            // empty and then show as blanks in the greeting.
            RelativeLayout container_logged = (RelativeLayout) findViewById(R.id.container_logged);
            RelativeLayout container_login = (RelativeLayout) findViewById(R.id.container_login);
            TextView user_txt = (TextView) findViewById(R.id.user_txt);
            String user_txt_val = "שלום "+pref.getString("userarea_fname", "")+" "+pref.getString("userarea_lname", "")+" ,\nמה תרצה/י לעשות?";
            user_txt.setText(user_txt_val);
            Button logout_btn = (Button) findViewById(R.id.logout_btn);
            Button profile_btn = (Button) findViewById(R.id.profile_btn);

            // Handle the logout button - clear the local records and show the login container.
            logout_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor;
                    final SharedPreferences pref = LinkHandler.getAppPreferences(activityContext);

                    // Clear the user info.
                    editor = pref.edit();
                    // Empty strings are enough instead of removal, because the logged-in check
                    // treats empty values as absent, so the next launch shows the login form.
                    editor.putString("userarea_cellphone", "");
                    editor.putString("userarea_hash", "");
                    editor.putString("userarea_fname", "");
                    editor.putString("userarea_lname", "");
                    // commit writes synchronously, so the cleared session is stored before the
                    // views switch.
                    editor.commit();

                    // Fade out the logged container and fade in the login container.
                    crossFadeViews(findViewById(R.id.container_login), findViewById(R.id.container_logged));

                    // Focus the verification code input.
                    OtpView otpView = (OtpView) findViewById(R.id.otp_view);
                    otpView.requestFocus();
                }
            });

            // Handle the "profile" button - open the user's profile.
            profile_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfileInBrowser();
                }
            });

            container_login.setVisibility(View.GONE);
            container_logged.setVisibility(View.VISIBLE);
        }

        // Handle the authentication form.
        OtpView otpView = (OtpView) findViewById(R.id.otp_view);
        otpView.setItemBackground(ContextCompat.getDrawable(this, R.drawable.pin_code));
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String code) {

                // Get the cell number.
                String cellphone = input_cellphone.getText().toString();

                // OTP token being exactly 4 chars long - trigger token check.
                if (code.length() == 4) {
                    // Only a 4-character code such as '1234' starts verification. The number is
                    // read from the field again now rather than carried over from the phone check,
                    // so any edit made in between is what the server sees.
                    new OtpVerifyTask().execute(cellphone, code);
                }
            }
        });
    }

    /**
     * Checks a phone number with the server. args[0] is the number, and the Integer result is the
     * response status, or DEFAULT_STATUS when that is missing.
     */
    public final class PhoneCheckTask extends AsyncTask<String, Void, Integer> {
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            loadingOverlay.fadeIn();
        }

        @Override
        public final Integer doInBackground(String... args) {

            JsonParser jsonParser = new JsonParser();
            HashMap<String, String> keyValuePair = new HashMap<>();
            keyValuePair.put("cellphone", args[0]);

            // Same endpoint as OtpVerifyTask; this request differs only by having no secret field.
            JSONObject json = jsonParser.requestJson(apiBaseUrl + "profile.php", keyValuePair);
            Log.d("Create Response", json.toString());
            Integer status = DEFAULT_STATUS;

            try {
                // A missing or non-integer status throws JSONException, which leaves the default 0
                // in place.
                status = json.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return status;
        }

        @Override
        public final void onPostExecute(Integer status) {

            loadingOverlay.fadeOut(true);

            // If the user can be found by the specified phone number.
            if (status == 1) {

                // Fade out the cellphone container and fade in the SMS container.
                crossFadeViews(findViewById(R.id.container_sms), findViewById(R.id.container_cellphone));
                // container_sms was passed as the view to show and container_cellphone as the one
                // to hide, matching crossFadeViews(fadeIn, fadeOut).
                OtpView otpView = (OtpView) findViewById(R.id.otp_view);
                otpView.requestFocus();
            } else {
                Toast.makeText(getApplicationContext(), "טלפון נייד שגוי או לא קיים במערכת", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Verifies a code. args[0] is the phone number and args[1] the typed code, sent as 'secret';
     * on a full response it also stores the session before returning the status.
     */
    public final class OtpVerifyTask extends AsyncTask<String, Void, Integer> {
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            loadingOverlay.fadeIn();
        }

        @Override
        public final Integer doInBackground(String... args) {

            JsonParser jsonParser = new JsonParser();
            HashMap<String, String> keyValuePair = new HashMap<>();
            keyValuePair.put("cellphone", args[0]);
            keyValuePair.put("secret", args[1]);

            // Handle URL request.
            JSONObject json = jsonParser.requestJson(apiBaseUrl + "profile.php", keyValuePair);
            // The response carries the user's hash, so only the status is logged.
            Log.d("Create Response", "status " + json.optInt("status"));
            Integer status = DEFAULT_STATUS;

            SharedPreferences.Editor editor;
            try {
                // Status is read first. If 'user' or one of its fields is missing, the exception
                // skips the remaining puts and the commit, yet the status already read is still
                // returned.
                status = json.getInt("status");
                editor = LinkHandler.getAppPreferences(activityContext).edit();

                JSONObject userDetails = json.getJSONObject("user");

                // Save the user info.
                editor.putString("userarea_cellphone", args[0]);
                editor.putString("userarea_hash", userDetails.getString("hash"));
                editor.putString("userarea_fname", userDetails.getString("first_name"));
                editor.putString("userarea_lname", userDetails.getString("last_name"));
                // Committed synchronously inside doInBackground, so openProfileInBrowser in
                // onPostExecute already reads the new cellphone and hash.
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return status;
        }

        @Override
        public final void onPostExecute(final Integer status) {

            loadingOverlay.fadeOut(true);

            // Open the user profile on success.
            if (status == 1) {
                openProfileInBrowser();
            } else {
                Toast.makeText(getApplicationContext(), "קוד שגוי", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the profile URL from the stored session and hands it to LinkHandler. For example,
     * cellphone X and hash Y give '...moked-profile/?app=1&cellphone=X&hash=Y'; with no session
     * both values are empty.
     */
    public final void openProfileInBrowser() {

        // Open profile in a browser view.
        SharedPreferences pref = LinkHandler.getAppPreferences(activityContext);
        @SuppressWarnings("StringBufferReplaceableByString")
        final StringBuilder sb = new StringBuilder();
        sb.append("https://portal.example/moked-profile/?app=1&cellphone=");
        sb.append(pref.getString("userarea_cellphone", ""));
        sb.append("&hash=");
        sb.append(pref.getString("userarea_hash", ""));
        final String url = sb.toString();
        LinkHandler.openUrl(activityContext, url);

        // Close this activity once the profile is opened.
        finish();
    }

    /**
     * Fades fadeOut from opaque to transparent over 600 ms with acceleration; the view to show is
     * the first argument and the one to hide is the second.
     */
    public final void crossFadeViews(View fadeIn, View fadeOut) {

        Animation fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setInterpolator(new AccelerateInterpolator());
        fadeOutAnim.setDuration(600);
        // false lets the child keep its own AccelerateInterpolator instead of a shared one.
        AnimationSet fadeOutSet = new AnimationSet(false);
        fadeOutSet.addAnimation(fadeOutAnim);
        fadeOut.startAnimation(fadeOutSet);

        // The end of this animation, not a timer, triggers CrossFadeListener. It hides fadeOut and
        // fades fadeIn in over another 600 ms, so a full swap takes about 1200 ms.
        fadeOutSet.setAnimationListener(new CrossFadeListener(fadeOut, fadeIn));
    }

}
