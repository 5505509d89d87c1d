package app.links;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dalritro.telmond.CityActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a click on a city element in the CityActivity and stores the selected city in SharedPreferences
 */
public final class CityClickListener implements AdapterView.OnItemClickListener {
    public final CityActivity activity;
    public final SharedPreferences preferences;
    public final JSONObject[] objects;

    public CityClickListener(CityActivity activity, SharedPreferences sp, JSONObject[] obj) {
        this.activity = activity;
        this.preferences = sp;
        this.objects = obj;
    }

    /**
     * Handles the click event on a city element and updates SharedPreferences, then Finishes the current Activity
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CityActivity a = this.activity;
        JSONObject[] objs = this.objects;
        SharedPreferences.Editor SPEditor = this.preferences.edit();
        try {
            Log.d("string", objs[position].getString("name"));
            // The key for the name is taken from the activity's fieldName, and the id is stored
            // under the same key with "Id" appended.
            SPEditor.putString(a.fieldName, objs[position].getString("name"));
            // Integer.parseInt throws NumberFormatException for a non-numeric id, which the
            // JSONException catch does not handle.
            SPEditor.putInt(a.fieldName + "Id", Integer.parseInt(objs[position].getString("id")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Commit runs even when a lookup failed, so any values put before the failure are still
        // saved.
        SPEditor.commit();
        a.finish();
    }
}
