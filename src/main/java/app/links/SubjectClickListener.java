/*
 * Returns the tapped subject to the activity that started MokedSubjectSub. Its name and id are put
 * as string extras on a result Intent, set with RESULT_OK, and the activity is finished.
 */
package app.links;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dalritro.telmond.MokedSubjectSub;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubjectClickListener implements AdapterView.OnItemClickListener {
    public final MokedSubjectSub activity;
    public final SharedPreferences preferences;
    public final JSONObject[] objects;

    public SubjectClickListener(MokedSubjectSub activity, SharedPreferences sp, JSONObject[] obj) {
        this.activity = activity;
        this.preferences = sp;
        this.objects = obj;
    }

    /**
     * Handles the click event on a subject element, returns its name and id as the activity result, then Finishes the current Activity
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject[] objs = this.objects;
        SharedPreferences.Editor SPEditor = this.preferences.edit();
        Intent intent = new Intent();
        // If either lookup throws JSONException, the Intent keeps only the extras set before the
        // failure, yet it is still returned with RESULT_OK, so the receiver must allow for a
        // missing name or id.
        try {
            Log.d("string", objs[position].getString("name"));
            intent.putExtra("name", objs[position].getString("name") + "");
            intent.putExtra("id", objs[position].getString("id") + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SPEditor.commit();
        // Set activity result and finish
        this.activity.setResult(Activity.RESULT_OK, intent);
        // setResult must come before finish for the result to reach the caller.
        this.activity.finish();
    }
}
