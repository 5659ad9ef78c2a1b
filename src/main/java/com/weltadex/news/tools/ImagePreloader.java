/*
 * Background thread that fills a Volley cache ahead of use. It takes image URLs from the queue
 * until poll returns null and skips any whose cache key already has an entry. It fetches the rest
 * synchronously with its own BasicNetwork and stores the result in the cache. Nothing is delivered
 * to a listener; the only output is cache entries.
 */
package com.weltadex.news.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;

import java.util.Queue;

public class ImagePreloader extends Thread {

    private static final String LOG_TAG = ImagePreloader.class.getSimpleName();

    private Cache cache;
    private Queue<String> images;
    private final int maxWidth;
    private BasicNetwork network = new BasicNetwork(new HurlStack());

    public ImagePreloader(final Cache cache, final Queue<String> images, final int maxWidth) {
        this.cache = cache;
        this.images = images;
        this.maxWidth = maxWidth;
    }

    @Override
    public void run() {
        String url;
        // The thread ends as soon as the queue is empty; URLs added after that are not picked up
        // by this thread.
        while ((url = images.poll()) != null){
            preload(url);
        }
    }

    private void preload(String url) {
        // Normalized first, so the cache lookup and the fetch use the same URL.
        url = StringUtils.urlReplaceSpecialChar(url);
        // There is no success listener: the response goes through this class's
        // deliverResponse(NetworkResponse) instead. A maxHeight of 0 leaves the height
        // unconstrained.
        DiskCacheImageRequest request = new DiskCacheImageRequest(url, null, maxWidth, 0, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        Log.d(LOG_TAG, "onErrorResponse(): " + error.getLocalizedMessage());
                    }
                });
        Cache.Entry entry = cache.get(request.getCacheKey());
        if (entry == null) {
            try {
                // basically the same a volley.NetworkDispatcher.processRequest(), but without stats etc
                NetworkResponse networkResponse = network.performRequest(request);
                request.deliverResponse(networkResponse);
            } catch (Exception e) {
                Log.d(LOG_TAG, "Image loading failed:" + e.getLocalizedMessage());
            }
        }
    }


    private class DiskCacheImageRequest extends ImageRequest {

        public DiskCacheImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
            super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        }

        /**
         * A separate method taking the raw NetworkResponse, not ImageRequest's Bitmap callback.
         * maxWidth here is the preloader's field; when it is 0 the bounds decode is skipped and
         * the raw bytes are cached.
         */
        public void deliverResponse(final NetworkResponse networkResponse) {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            if (maxWidth != 0){
                decodeOptions.inJustDecodeBounds = true;
                // inJustDecodeBounds fills outWidth without allocating the bitmap.
                BitmapFactory.decodeByteArray(networkResponse.data, 0, networkResponse.data.length, decodeOptions);
            }
            // Example: with maxWidth 720, an image 1080 px wide is parsed by ImageRequest (scaled
            // down) and that entry is cached. An image 640 px wide is cached as received, with its
            // cache headers parsed.
            if (maxWidth != 0 && decodeOptions.outWidth > maxWidth) {
                // cache parsed network response
                Response<Bitmap> response = parseNetworkResponse(networkResponse);
                cache.put(getCacheKey(), response.cacheEntry);
            } else {
                // cache plain network response (skip volley image request parsing)
                Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(networkResponse);
                cache.put(getCacheKey(), entry);
            }

            Log.d(LOG_TAG, "Added to cache: " + getUrl());
        }
    }
}
