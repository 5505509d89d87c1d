/*
 * Runs a two-step sign-in for the personal area. First, a phone number is posted to profile.php to
 * check that it is known. Then a four-digit code from the OTP view is posted with that number, and
 * the returned user hash and names are saved to the app preferences. onCreate wires up the
 * toolbar, the loading overlay and the listeners, and shows the logged-in panel only when both the
 * saved hash and the saved cellphone are non-empty. Both AsyncTasks run the request off the main
 * thread, treat a status of 1 as success, and switch panels through crossFadeViews.
 */
package com.dalritro.telmond;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import app.links.ToshavLoginTask;

import androidx.core.content.ContextCompat;
import io.github.inflationx.viewpump.ViewPump;
import com.mukesh.OnOtpCompletionListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ToshavCenterActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Covers the screen while either task runs. It is attached to the container in onCreate, so it
     * exists before any button can start a task.
     */
    public LoadingOverlay loadingView;


    /**
     * Set to this in onCreate and used as the Context for preferences and dialogs, including from
     * the inner task classes.
     */
    public ToshavCenterActivity activityContext;
    /**
     * Joined with "profile.php" by both tasks. It is assigned in onCreate, before any listener
     * that could start a request is set.
     */
    public String apiBaseUrl;
    /**
     * A task returns this when the response has no readable "status" integer. onPostExecute then
     * takes the failure branch, as it does for any value other than 1.
     */
    public static final int STATUS_NONE = 0;




    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toshavcenter);

        apiBaseUrl = "https://service.example/api/";

        // Registers a Calligraphy interceptor with the default font path. ViewPump.init sets a
        // process-wide instance, so it is rebuilt each time this activity is created.
        ViewPump.Builder builder = ViewPump.builder();

        // Create a config instance
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        builder.addInterceptor(new CalligraphyInterceptor(config));
        ViewPump.init(builder.build());


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Inflated without a parent and then added to the toolbar by hand, so the lookups below
        // search this inflated bar.
        View toolbar_layout = getLayoutInflater().inflate(R.layout.top_bar2, null);
        toolbar.addView(toolbar_layout);

        TextView title = (TextView) toolbar_layout.findViewById(R.id.title);
        // Both the back view and the title close the activity.
        View backButton = (View) toolbar.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        activityContext = this;

        loadingView = new LoadingOverlay(activityContext,"טוען...");
        RelativeLayout container = (RelativeLayout)findViewById(R.id.container);
        container.addView(loadingView.root);

        // Hides the overlay at start, so it only appears once a task calls fadeIn.
        loadingView.fadeOut(false);

        title.setText("מרחב אישי");

        SharedPreferences sharedpreferences = LinkHandler.getAppPreferences(activityContext);


        EditText cellphoneInput = (EditText)findViewById(R.id.input_cellphone);
        // Prefills from the "phone" key, which is a different key from the "userarea_cellphone"
        // key used for the login state. An empty string is used when the key is absent.
        cellphoneInput.setText(sharedpreferences.getString("phone", ""));

        Button submitButton = (Button)findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText cellphone = (EditText)findViewById(R.id.input_cellphone);
                String cellphoneString = cellphone.getText().toString();

                // The only check is length: "05012" is sent, while "0501" shows the toast.
                if(cellphoneString.length() > 4){

                    new CellphoneCheckTask().execute(cellphoneString);

                } else {
                    Toast.makeText(getApplicationContext(), "יש להזין מספר טלפון נייד תקין", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Both the hash and the cellphone must be non-empty to count as logged in. Otherwise the
        // panels keep the visibility the layout gives them.
        if(sharedpreferences.getString("userarea_hash","").equals("") || sharedpreferences.getString("userarea_cellphone","").equals("")) {

        } else {

            RelativeLayout container_logged = (RelativeLayout)findViewById(R.id.container_logged);
            RelativeLayout container_login = (RelativeLayout)findViewById(R.id.container_login);

            TextView loginTitle = (TextView)findViewById(R.id.user_txt);
            // Missing names read as empty strings, leaving only the spaces around them.
            loginTitle.setText("שלום " + sharedpreferences.getString("userarea_fname","") + " " + sharedpreferences.getString("userarea_lname","") + " ,\nמה תרצה/י לעשות?");



            Button logoutBtn = (Button)findViewById(R.id.logout_btn);
            Button profileBtn = (Button)findViewById(R.id.profile_btn);

            logoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears all four login keys with commit, which writes synchronously. It then
                    // fades the logged-in panel out and the login panel in, and focuses the OTP
                    // view.
                    SharedPreferences prefs = LinkHandler.getAppPreferences(activityContext);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userarea_cellphone", "");
                    editor.putString("userarea_hash", "");
                    editor.putString("userarea_fname", "");
                    editor.putString("userarea_lname", "");
                    editor.commit();

                    View containerLogin = findViewById(R.id.container_login);
                    View containerLogged = findViewById(R.id.container_logged);

                    crossFadeViews(containerLogin,containerLogged);

                    OtpView otpView = (OtpView)findViewById(R.id.otp_view);
                    otpView.requestFocus();

                }
            });

            profileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Handler handler = new Handler();
                    // Posts ToshavLoginTask to this thread's looper to run after 1000 ms.
                    handler.postDelayed(new ToshavLoginTask(ToshavCenterActivity.this),1000);
                }
            });

            container_login.setVisibility(View.GONE);
            container_logged.setVisibility(View.VISIBLE);

        }



        // Set up whatever the login state is, because the logout button can bring the login panel
        // back.
        OtpView otpView = (OtpView)findViewById(R.id.otp_view);
        otpView.setItemBackground(ContextCompat.getDrawable(ToshavCenterActivity.this, R.drawable.pin_code));
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {

                EditText cellphone = (EditText)findViewById(R.id.input_cellphone);
                String cellphoneString = cellphone.getText().toString();

                // Only a full four-character code is sent, together with whatever the phone field
                // holds at that moment.
                if(otp.length() == 4){
                    new ProfileLoginTask().execute(cellphoneString, otp);
                }

            }
        });


    }

    // Fades hiddenView out, then hides it and fades shownView in
    public final void crossFadeViews(final View shownView, final View hiddenView){


        // A 600 ms accelerating fade from fully opaque to transparent. shownView is untouched
        // until ViewSwapAnimationListener.onAnimationEnd runs.
        final Animation fadeOutAnimation = new AlphaAnimation(1.f, 0.f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(600);

        final AnimationSet fadeOutAnimationSet = new AnimationSet(false);
        fadeOutAnimationSet.addAnimation(fadeOutAnimation);

        hiddenView.startAnimation(fadeOutAnimationSet);

        // The listener on the set performs the visibility swap and the fade-in once this fade
        // ends.
        fadeOutAnimationSet.setAnimationListener(new ViewSwapAnimationListener(hiddenView,
                shownView));


    }

    /**
     * Sends the phone and the code to profile.php and stores the session data the response
     * carries.
     */
    public final class ProfileLoginTask extends AsyncTask<String, Integer,Integer> {
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            loadingView.fadeIn();

        }

        @Override
        public final Integer doInBackground(String... params) {


            // Starts at STATUS_NONE so that a response without a status still ends in the failure
            // branch.
            int status = STATUS_NONE;


            JsonParser jsonparser = new JsonParser();
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("cellphone",params[0]);
            map.put("secret",params[1]);

            final JSONObject result_send = jsonparser.requestJson(apiBaseUrl + "profile.php", map);

            Log.d("Create Response", result_send.toString());
            try {
                // Status is read before the user object. If "user" or any of its fields is
                // missing, the JSONException skips the remaining puts and the commit. For example,
                // status 1 with no "user" still returns 1 but saves nothing.
                status = result_send.getInt("status");

                SharedPreferences prefs = LinkHandler.getAppPreferences(activityContext);
                SharedPreferences.Editor editor = prefs.edit();

                JSONObject result_user = result_send.getJSONObject("user");

                editor.putString("userarea_cellphone", params[0]);
                editor.putString("userarea_hash", result_user.getString("hash"));
                editor.putString("userarea_fname", result_user.getString("first_name"));
                editor.putString("userarea_lname", result_user.getString("last_name"));
                // commit blocks until the write finishes, which is acceptable here because this
                // runs on the background thread.
                editor.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        public final void onPostExecute(Integer result) {

            // The overlay is hidden before either branch, so it never stays up after a result.
            loadingView.fadeOut(true);

            // A status of 1 schedules ToshavLoginTask one second later. Every other value,
            // including STATUS_NONE, shows the wrong-code toast.
            switch (result){
                case 1:

                    Handler handler = new Handler();

                    handler.postDelayed(new ToshavLoginTask(ToshavCenterActivity.this),1000);



                    break;
                default:

                    Toast.makeText(getApplicationContext(), "קוד שגוי", Toast.LENGTH_SHORT).show();
                    break;
            }


        }

    }

    /**
     * Sends only the cellphone, to check whether the number is known before asking for a code.
     */
    public final class CellphoneCheckTask extends AsyncTask<String, Integer,Integer> {
        public final ToshavCenterActivity activity = ToshavCenterActivity.this;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            loadingView.fadeIn();

        }

        @Override
        public final Integer doInBackground(String... params) {


            int status = STATUS_NONE;


            JsonParser jsonparser = new JsonParser();
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("cellphone",params[0]);

            // The same profile.php request as ProfileLoginTask, but without a "secret" entry.
            final JSONObject result_send = jsonparser.requestJson(apiBaseUrl + "profile.php", map);

            Log.d("Create Response", result_send.toString());
            try {
                status = result_send.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        public final void onPostExecute(Integer result) {

            loadingView.fadeOut(true);

            switch (result){
                case 1:
                    // Fades the phone panel out and the SMS-code panel in, then focuses the OTP
                    // view for typing.
                    crossFadeViews(findViewById(R.id.container_sms),findViewById(R.id.container_cellphone));
                    OtpView otpView = (OtpView)findViewById(R.id.otp_view);
                    otpView.requestFocus();
                    break;
                default:

                    // On any other status, a two-item dialog is shown. ToshavDialogListener
                    // receives this task and the phone text read at this moment.
                    final CharSequence[] items = {"הרשמה למרחב האישי", "נסה שנית"};
                    String cellphone = ((EditText)findViewById(R.id.input_cellphone)).getText().toString();

                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                    builder.setTitle("טלפון נייד שגוי או לא קיים במערכת");
                    builder.setItems(items, new ToshavDialogListener(this, cellphone));
                    builder.show();
                    break;
            }


        }

    }
}
