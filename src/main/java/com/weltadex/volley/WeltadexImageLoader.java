/*
 * Volley image loader that builds its network requests as WeltadexImageRequest objects decoding
 * bitmaps in RGB_565. Success and error callbacks are passed back to the base class under the
 * memory-cache key, so its request batching and caching keep working. It also keeps its own
 * reference to the queue to expose the queue's disk cache, and gives callers the memory-cache key
 * format.
 */
package com.weltadex.volley;

import android.graphics.Bitmap;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class WeltadexImageLoader extends ImageLoader {
    /**
     * Held only so getCache can reach the queue's disk cache.
     */
    RequestQueue mQueue;

    public WeltadexImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);

        mQueue = queue;
    }

    // Der Schlüssel, unter dem ImageLoader.get ein Bild im Speicher-Cache ablegt (dort privat)
    public static String getCacheKey(String url, int maxWidth, int maxHeight) {
        // Example: width 200 and height 100 give "#W200#H100" followed by the URL.
        return "#W" + maxWidth + "#H" + maxHeight + url;
    }

    public Cache getCache() {
        return mQueue.getCache();
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, final String cacheKey) {
        // Both callbacks pass cacheKey so the base class can match the result to the waiting
        // requests for that key.
        return new WeltadexImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight,
            Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        });
    }
}
