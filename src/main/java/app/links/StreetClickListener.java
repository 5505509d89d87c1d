/*
 * Records the tapped street from the list's JSON array into shared preferences under fixed keys.
 * It then closes the street activity so the caller can read the choice.
 */
package app.links;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dalritro.telmond.StreetActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class StreetClickListener implements AdapterView.OnItemClickListener {
    public final StreetActivity activity;
    public final SharedPreferences preferences;
    public final JSONObject[] objects;

    public StreetClickListener(StreetActivity activity, SharedPreferences sp, JSONObject[] obj) {
        this.activity = activity;
        this.preferences = sp;
        this.objects = obj;
    }

    /**
     * Handles the click event on a street element and updates SharedPreferences, then Finishes the current Activity
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject[] objs = this.objects;
        SharedPreferences.Editor SPEditor = this.preferences.edit();
        // The name is written before the id, so if the id lookup throws JSONException the name is
        // still committed while the id keeps its old value; the commit and finish run either way.
        try {
            Log.d("string", objs[position].getString("name"));
            SPEditor.putString("mokedStreet2", objs[position].getString("name"));
            SPEditor.putInt("mokedStreet2Id", Integer.parseInt(objs[position].getString("id")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SPEditor.commit();
        activity.finish();
    }
}
