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

import com.dalritro.telmond.CityActivity;
import com.dalritro.telmond.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is an Adapter for CityActivity, shows the name of each city JSONObject in a list row
 */
public final class CityAdapter extends BaseAdapter {
    public final Activity activity;
    public final JSONObject[] items;

    /**
     * The inflater fetched here is never kept; getView asks for it again on every call.
     */
    public CityAdapter(CityActivity a, JSONObject[] obj) {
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
        // Returning null and 0 means callers cannot get a row's object or id from the adapter;
        // click listeners index the same array by position instead.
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
     * Inflates a row view showing the name of the city
     */
    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Activity a = this.activity;
        LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //get the inflater
        // A fresh row is inflated on every call and convertView is ignored, so rows are never
        // recycled; the lint warnings are suppressed for this.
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
