package app.links;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalritro.telmond.R;
import com.dalritro.telmond.StreetActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is an Adapter for StreetActivity, shows the name of each street JSONObject in a list row
 */
public final class StreetAdapter extends BaseAdapter {
    public final Activity activity;
    public final JSONObject[] items;

    /**
     * The inflater fetched here is never kept; getView asks for it again on every call.
     */
    public StreetAdapter(StreetActivity a, JSONObject[] obj) {
        this.activity = a;
        this.items = obj;
        LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the number of items
     */
    @Override
    public int getCount() {
        return this.items.length;
    }

    /**
     * Always returns null
     */
    @Override
    public Object getItem(int position) {
        // Returning null and 0 means callers cannot get a row's object or id from the adapter.
        return null;
    }

    /**
     * Always returns 0
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a row view showing the name of the street
     */
    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Activity a = this.activity;
        LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //get the inflater
        // Street rows reuse the city row layout and its city TextView id.
        View vi = inflater.inflate(R.layout.city_adapter, null);
        TextView city = ((TextView)vi.findViewById(R.id.city));
        try {
            // Html.fromHtml turns entities and markup in the name into plain text before display.
            city.setText(Html.fromHtml(items[position].getString("name")).toString());
            city.setGravity(Gravity.CENTER_VERTICAL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vi;
    }
}
