/*
 * Watches edits in an AutoCompleteTextView and, once the trimmed text has at least two characters,
 * sends a Volley JSON request for suggestions, cancelling any request still pending. The
 * constructor chooses one of two modes from AppSettings. With no suggest URL it queries Wikipedia
 * OpenSearch for the configured country and reads a JSON array. Otherwise it adds the access token
 * and a text parameter to the suggest URL and reads a JSON object with an "options" array. Each
 * listener clears the shared request field and puts the parsed options into a new adapter. Edits
 * are ignored and responses dropped until setAutoCompleteTextView supplies the view.
 */
package com.weltadex.news.tools;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for {@link AutoCompleteTextView} to fetch search suggestions from Wikipedia OpenSearch API
 * or from the configured suggest service
 */
public class AutoCompleteController implements TextWatcher {

    private static String LOG_TAG = AutoCompleteController.class.getSimpleName();

    private Context context;
    private AutoCompleteTextView autoCompleteTextView;
    private RequestQueue queue;
    /**
     * The request in flight, or null when none is pending. startSearch sets it, and the response
     * and error listeners clear it, so a finished request is never cancelled later.
     */
    private JsonRequest<?> request;
    /**
     * Base URL that ends with the query parameter name and "=", so the encoded search text can be
     * appended directly.
     */
    private String url;

    /**
     * Only one of the two listeners is created, depending on the mode. startSearch checks
     * wikipediaListener to choose the request type.
     */
    private Response.Listener<JSONArray> wikipediaListener;
    private Response.Listener<JSONObject> weltadexListener;
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Clearing the field lets the next search start without cancelling a request that has
            // already failed. The error message goes to analytics only when there is one.
            request = null;
            if (error != null && error.getMessage() != null) {
                Analytics.getInstance().trackError(error.getMessage());
            }
        }
    };


    public AutoCompleteController(Context ctx) {
        this.context = ctx;
        queue = BitmapLru.getRequestQueue(ctx);
        final AppSettings appSettings = AppSettings.getIntance(ctx);
        // TextUtils.isEmpty is true for both null and "", so a missing suggest URL also selects
        // Wikipedia.
        if (TextUtils.isEmpty(appSettings.getSuggestUrl())) {
            // For example, a wiki country "de" gives a de.wikipedia.org OpenSearch URL. The
            // limit=8 parameter asks for at most eight titles.
            this.url = "http://" + appSettings.getWikiCountry()
                    + ".wikipedia.org/w/api.php?action=opensearch&limit=8&namespace=0&format=json&search=";

            initWikipediaListener();
        }
        else {
            StringBuilder urlStr = new StringBuilder(appSettings.getSuggestUrl());
            // A URL with no query string gets "?" and one that already has parameters gets "&".
            // Either way the result ends in "accesstoken=<token>&text=".
            if (urlStr.indexOf("?") < 0)
                urlStr.append("?");
            else
                urlStr.append("&");

            urlStr.append("accesstoken").append("=").append(appSettings.getAccessToken());
            urlStr.append("&").append("text").append("=");
            this.url = urlStr.toString();

            initWeltadexListener();
        }
        // access token is masked in the log
        Log.d(LOG_TAG, this.url.replaceAll("accesstoken=[^&]*", "accesstoken=***"));

    }

    private void initWeltadexListener() {
        weltadexListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                request = null;
                if (autoCompleteTextView != null) {
                    ArrayList<String> options = new ArrayList<>();
                    try {
                        // If the "options" key is missing, the list stays empty, but it still
                        // replaces the adapter and so clears old suggestions. On a JSONException,
                        // any options read so far are kept.
                        if (response.has("options")) {
                            JSONArray optionsJson = response.getJSONArray("options");
                            for (int i = 0; i < optionsJson.length(); i++) {
                                options.add(optionsJson.getString(i));
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "IO Exception: " + e.getMessage());
                    }
                    setAdapter(options);
                }
            }
        };
    }

    private void initWikipediaListener() {
        wikipediaListener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray json) {
                request = null;
                if (autoCompleteTextView != null) {
                    ArrayList<String> options = new ArrayList<>();

                    try {
                        // Element 1 of the OpenSearch array holds the matching titles. The loop
                        // stops at five distinct options, although up to eight titles are
                        // requested.
                        for (int i = 0; i < json.getJSONArray(1).length() && options.size() < 5; i++) {
                            String option = json.getJSONArray(1).getString(i);
                            // Strips a trailing qualifier, so "Mercury (planet)" becomes
                            // "Mercury". The contains check then merges it with "Mercury
                            // (element)" into one entry.
                            int bracket = option.indexOf(" (");
                            if (bracket >= 0) {
                                option = option.substring(0, bracket);
                            }
                            if (!options.contains(option)) {
                                options.add(option);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "IO Exception: " + e.getMessage());
                    }
                    setAdapter(options);
                }
            }
        };
    }

    private void setAdapter(ArrayList<String> options) {
        // A new adapter is built for every response instead of updating the old one. Callers check
        // autoCompleteTextView for null before calling this.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_dropdown_item_1line, options);
        autoCompleteTextView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return autoCompleteTextView;
    }

    public void setAutoCompleteTextView(AutoCompleteTextView autoCompleteTextView) {
        this.autoCompleteTextView = autoCompleteTextView;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming happens before the length check, so " a " becomes "a" and starts no search.
        String text = s.toString().trim();
        if (autoCompleteTextView != null && text.length() >= 2)
            startSearch(text);
    }

    private void startSearch(String text) {
        // Cancelling means Volley will not deliver the older response, so a slow reply for earlier
        // text cannot overwrite suggestions for the current text.
        if (request != null) {
            request.cancel();
            request = null;
        }
        if (wikipediaListener != null) {
            // Uri.encode percent-encodes the text, so spaces and '&' cannot break the query
            // string.
            request = new JsonArrayRequest(url + Uri.encode(text), wikipediaListener, errorListener);

        } else {
            request = new JsonObjectRequest(url + Uri.encode(text), null, weltadexListener, errorListener);
        }

        // The queue comes from BitmapLru and has a disk cache. Turning caching off makes every
        // suggestion a fresh network fetch.
        request.setShouldCache(false);
        Log.d(LOG_TAG, request.getUrl().replaceAll("accesstoken=[^&]*", "accesstoken=***"));
        queue.add(request);
    }

}
