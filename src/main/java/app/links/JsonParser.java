package app.links;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to fetch a JSONObject from a URL with a GET request
 */
public final class JsonParser {
    public JSONObject json = null;
    public HttpURLConnection urlConnection;
    public StringBuilder sb;
    public StringBuilder result;

    /**
     * Method is sent a specific URL and a HashMap of request parameters and sends them via a GET request to the server at that URL.
     */
    public JSONObject requestJson(String urlAddress,HashMap<String, String> params) {
        // create query from params and handle the URL
        this.sb = new StringBuilder();
        int idx = 0;
        // HashMap iteration order is unspecified, so the parameter order in the query string can
        // vary between calls.
        for (String key : params.keySet()) {
            try {
                if (idx != 0) // separates every parameter after the first
                    this.sb.append("&");
                // Only the values are URL-encoded; keys are appended as given.
                this.sb.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            idx++;
        }
        // With an empty map nothing is added and the URL is used as passed; an address that
        // already has a query gets the parameters after "&".
        if (this.sb.length() != 0) {
            urlAddress = urlAddress + (urlAddress.contains("?") ? "&" : "?") + this.sb.toString();
        }

        // create url connection and request
        try {
            URL url = new URL(urlAddress);
            this.urlConnection = (HttpURLConnection) url.openConnection();
            this.urlConnection.setDoOutput(false);
            this.urlConnection.setRequestMethod("GET");
            this.urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            // Only the connect timeout is set; reading the response has no timeout here.
            this.urlConnection.setConnectTimeout(15000);
            this.urlConnection.connect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // read input stream; a failed read leaves no text, not that of an earlier request
        this.result = null;
        try {
            // If opening the connection failed, urlConnection may be null or from an earlier call.
            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            this.result = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                // readLine drops line breaks, so the lines are joined without separators before
                // parsing.
                result.append(line);
            }
            Log.d("JSON Parser", "result: " + this.result.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // close connection
        urlConnection.disconnect();

        // try parse the string to a JSON object; without a readable reply the answer is an empty
        // object, so the callers' missing-field paths report the failure
        try {
            if (this.result != null)
                this.json = new JSONObject(result.toString());
            else
                this.json = new JSONObject();
        } catch (JSONException e) {
            this.json = new JSONObject();
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }

        return this.json;
    }
}
