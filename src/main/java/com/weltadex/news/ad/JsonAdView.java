/*
 * Loads an ad by first requesting a JSON description from the configured ad server and then its
 * image, showing the image behind the inherited labels. prefetch starts the chain: loadJson sends
 * the request, its response stores the impression, click and link URLs and calls loadImage, whose
 * success reports onPrefetchResponse without error and then onLoad to the content listener; a
 * failure at any step reports onPrefetchResponse with an error instead. track and clicks send
 * fire-and-forget GET requests to the stored URLs, and a click opens the link in BrowserActivity.
 * All network work goes through the shared request queue set up in init.
 */
package com.weltadex.news.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.weltadex.news.R;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.BitmapLru;
import com.weltadex.news.tools.StringUtils;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.BrowserActivity;
import com.weltadex.news.view.ui.SensorImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The json ad view
 */
public class JsonAdView extends InterstitialAdView implements View.OnClickListener {
    private static final String LOG_TAG = JsonAdView.class.getSimpleName();

    private RequestQueue queue;
    private ImageLoader imageLoader;
    private int width;
    private int height;
    private AppSettings appSettings;
    /**
     * Impression URL from the JSON response; it stays null until a response with "track" arrives,
     * and until then track() sends nothing.
     */
    private String track;
    private String link;
    private ImageView imageView;
    private SensorImageView sensorImageView;
    /**
     * Sent when the ad is clicked, before the browser opens.
     */
    private String trackclick;
    private boolean autotrack = false;
    /**
     * Sent as a query parameter of the ad request and passed to click analytics; the adapter sets
     * it before prefetch.
     */
    private String adservertype = "";
    /**
     * Density reported to the server; init caps it at 2.0 and scales width and height with it.
     */
    private float density;

    /**
     * Contructs the {@link JsonAdView} object.
     *
     * @param context
     */
    public JsonAdView(Context context) {
        super(context, AppSettings.getIntance(context));
    }

    @Override
    protected void init(final Context context, final AppSettings appSettings) {
        // The parent adds the labels first, so image views inserted later at index 0 end up behind
        // them.
        super.init(context, appSettings);
        queue = BitmapLru.getRequestQueue(context);
        // This cache never returns or stores a bitmap, so every image request goes to the network
        // queue.
        ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return null;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
            }
        };
        final DisplayMetrics metrics = UiUtils.getDisplayMetrics(context);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;

        // Caps density at 2 and scales the pixel sizes down to match: a 1080x1920 screen at
        // density 3 becomes 720x1280 at density 2.0, which limits the image size requested.
        if (density > 2.0){
            density = 2.0f;
            width = (int) (density*metrics.widthPixels/metrics.density);
            height = (int) (density*metrics.heightPixels/metrics.density);
        }
        imageLoader = new ImageLoader(queue, imageCache);
        this.appSettings = appSettings;
        // Every tap goes to onClick, which ignores it until a link has been loaded.
        setOnClickListener(this);
    }


    /**
     * Starts loading the ad description and then its image from the internet.
     */
    public void prefetch() {
        loadJson();
    }

    /**
     * Tracks the add views.
     */
    @Override
    public void track() {
        track(track);
    }

    private void track(final String url) {
        // Empty or null URLs are skipped, so tracking before the ad has loaded sends nothing.
        if (!TextUtils.isEmpty(url)) {
            // A bare GET whose body is ignored; only the status code is logged.
            Request<Void> imageRequest = new Request<Void>(Request.Method.GET, url, null) {
                @Override
                protected void deliverResponse(Void response) {
                }

                @Override
                protected Response<Void> parseNetworkResponse(NetworkResponse networkResponse) {
                    Log.d(LOG_TAG, "track() status=" + networkResponse.statusCode + " url=" + url);
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
            };
            // Not cached, so every call sends a new request to the tracking URL.
            imageRequest.setShouldCache(false);
            queue.add(imageRequest);
        }
    }

    /**
     * If true, the add is tracked immediately after loading.
     */
    public boolean isAutotrack() {
        return autotrack;
    }

    /**
     * Switches auto tracking.
     * @see #isAutotrack()
     */
    public void setAutotrack(boolean autotrack) {
        this.autotrack = autotrack;
    }

    private void invokeListenerOnLoad() {
        if (listener != null) {
            // Reports a successful prefetch first and then onLoad, in that order.
            listener.onPrefetchResponse(this, false, "");
            listener.onLoad(this);
        }
    }

    /**
     * Opens a browser session with the add's link url.
     */
    public void onClick(View v) {
        // Nothing happens until a JSON response has supplied a link.
        if (!TextUtils.isEmpty(link)) {
            Analytics.getInstance().adClick(adservertype);
            // Click tracking is queued before the browser opens and is not waited for.
            track(trackclick);
            Context context = getContext();
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("link", link);
            intent.putExtra("header", "");
            context.startActivity(intent);
            // Only an Activity can override the transition animation; with any other context the
            // browser opens with the default one.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.up_enter, R.anim.wait);
            }
        }
    }

    private void invokeListenerOnError(String errorMessage) {
        Log.d(LOG_TAG, "listener.onError(): " + errorMessage);
        if (listener != null) {
            listener.onPrefetchResponse(this, true, errorMessage);
        }
    }

    private void loadJson() {
        // The category is URL-encoded as the zone, and screen is width x height x density, for
        // example 720x1280x2.0 after the density cap.
        String params = "&adtype=adsummary&zone=" + StringUtils.urlEncode(category) + "&screen=" + width + "x" + height + "x"+ density + "&adservertype=" + adservertype;
        String url = appSettings.getAdServer() + "/rest/action/ad?accesstoken=" + appSettings.getAccessToken() + params;
        // the access token is kept out of the log
        Log.d(LOG_TAG, "loadJson() params=" + params);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            public void onResponse(final JSONObject response) {
                try {
                    Log.d(LOG_TAG, response.toString());
                    // track, link and trackclick are optional and keep their previous values when
                    // absent; image is required, and getString throws JSONException when it is
                    // missing, which is reported as an error.
                    if (response.has("track")) {
                        track = response.getString("track");
                    }
                    if (response.has("link")) {
                        link = response.getString("link");
                    }
                    if (response.has("trackclick")) {
                        trackclick = response.getString("trackclick");
                    }
                    // Only the presence of "xl" counts, not its value; it selects the
                    // sensor-driven image view.
                    loadImage(response.getString("image"), response.has("xl") );
                } catch (JSONException e) {
                    invokeListenerOnError(e.getMessage());
                }
            }
        };
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, listener, new Response.ErrorListener() {
            public void onErrorResponse(final VolleyError volleyError) {
                // Volley errors may carry no message, in which case a fixed text is reported.
                if (volleyError != null && volleyError.getMessage() != null) {
                    invokeListenerOnError(volleyError.getMessage());
                } else {
                    invokeListenerOnError("Unkown error");
                }
            }
        }
        );

        // The ad description is never cached, so each prefetch asks the server for a fresh ad.
        jsonObjectRequest.setShouldCache(false);
        queue.add(jsonObjectRequest);
    }

    private void loadImage(final String image, final boolean xl) {
        if (!TextUtils.isEmpty(image)) {
            // Either view is inserted at index 0 so the labels added in init stay on top of the
            // image.
            if (xl) {
                sensorImageView = new SensorImageView(getContext());
                addView(sensorImageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                imageView = new ImageView(getContext());
                addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Volley's ImageLoader may first call back immediately with a null bitmap
                    // while the request is still running; only a real bitmap sets the image,
                    // reports the load and triggers auto tracking.
                    if (bitmap != null){
                        if (xl) {
                            sensorImageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                        invokeListenerOnLoad();
                        Log.d(LOG_TAG, "Image Loaded " + bitmap.getWidth() + "x" + bitmap.getHeight());
                        if (autotrack) {
                            track();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    invokeListenerOnError(error.getMessage());
                }
            };

            // width and height are passed as the maximum size, which Volley uses to scale the
            // decoded bitmap down.
            String url = StringUtils.urlReplaceSpecialChar(image);
            imageLoader.get(url, listener, width, height);
        } else {
            // An empty image value counts as a failed prefetch.
            invokeListenerOnError("No image");
        }

    }

    protected void setAdservertype(String adservertype) {
        this.adservertype = adservertype;
    }

    public String getAdservertype() {
        return adservertype;
    }

    @Override
    public void onResume() {
        // Only the xl variant has a sensor view to resume or pause; the plain image view needs no
        // lifecycle calls.
        if (sensorImageView != null) {
            sensorImageView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (sensorImageView != null) {
            sensorImageView.onPause();
        }
    }

    @Override
    public void onDestroy() {
    }
}
