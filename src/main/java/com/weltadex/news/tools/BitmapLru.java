/*
 * Holds the app-wide Volley parts for images: one memory bitmap cache sized from the device memory
 * class, plus static, lazily created request queues and loaders. The image loader and icon loader
 * share that single BitmapLru but use separate queues. Each queue has its own disk cache directory
 * and size: "image" at 20 MB and "icons" at 8 MB. getRequestQueue also hands the image queue to
 * other callers, such as the autocomplete controller. putBitmapIntoCache seeds the memory cache
 * from an ImageView's bitmap, using a key built by WeltadexImageLoader.
 */
package com.weltadex.news.tools;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.weltadex.volley.WeltadexDiskBasedCache;
import com.weltadex.volley.WeltadexImageLoader;

import java.io.File;

/**
 * LRU in memory cache for bitmaps up to certain size.
 */
public class BitmapLru implements ImageLoader.ImageCache {

    /**
     * 1,048,576 bytes. Memory and disk cache sizes are given in bytes.
     */
    public static final int     MEGABYTE         = 1024 * 1024;

    public static final String  IMAGE_CACHE_NAME = "image";
    /**
     * Disk cache size for the image queue, 20,971,520 bytes.
     */
    public static final int     IMAGE_CACHE_SIZE = 20 * MEGABYTE;

    public static final String  ICON_CACHE_NAME  = "icons";
    public static final int     ICON_CACHE_SIZE  = 8 * MEGABYTE;

    private static final String LOG_TAG       = BitmapLru.class.getSimpleName();

    /**
     * Each of these is null until its getter first runs, then reused for the life of the process.
     * The Context passed on that first call is the one used to build it.
     */
    private static WeltadexImageLoader imageLoader        = null;
    private static RequestQueue     imageRequestQueue  = null;
    private static BitmapLru        imageCache         = null;
    private static WeltadexImageLoader iconLoader         = null;

    /**
     * Bitmap cache
     */
    private final LruCache<String, Bitmap> cache;

    /**
     * maxSize is measured in the same units sizeOf returns, which is bytes.
     */
    public BitmapLru(Context ctx, int maxSize) {
        Log.d(LOG_TAG, "maxSize=" + maxSize);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @SuppressLint("NewApi")
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Both branches give the bitmap's size in bytes. When UiUtils.isOldAndroid() is
                // true, the size is row bytes times height; otherwise it comes from getByteCount.
                return UiUtils.isOldAndroid() ? value.getRowBytes() * value.getHeight() : value.getByteCount();
            }
        };
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.android.volley.toolbox.ImageLoader.ImageCache#getBitmap(java.lang.String)
     */
    @Override
    public Bitmap getBitmap(String url) {
        // Returns null on a miss, which makes the loader fetch the image.
        return cache.get(url);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.android.volley.toolbox.ImageLoader.ImageCache#putBitmap(java.lang.String, android.graphics.Bitmap)
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // Bitmaps larger than a quarter of the capacity are only logged. Example: with 6,710,886
        // bytes of capacity the limit is 1,677,721 bytes, so a bitmap with 4,000 row bytes and 500
        // rows (2,000,000 bytes) is skipped.
        if (bitmap.getRowBytes() * bitmap.getHeight() > cache.maxSize() / 4) {
            Log.d(LOG_TAG, "image " + url + " too large for memory cache:" + (bitmap.getRowBytes() * bitmap.getHeight()));
        } else {
            cache.put(url, bitmap);
        }
    }

    /**
     * Clears cache.
     */
    public void clear() {
        // Empties only the memory cache. The disk caches of the request queues are left as they
        // are.
        cache.evictAll();
    }

    /**
     * @return App instance of image loader.
     */
    public static WeltadexImageLoader getImageLoader(Context ctx) {
        if (imageLoader == null) {
            RequestQueue queue = getRequestQueue(ctx);
            imageLoader = new WeltadexImageLoader(queue, getImageCache(ctx));
        }
        return imageLoader;
    }

    /**
     * Request queue
     * 
     * @param ctx context
     * @return app request queue instance 
     */
    public static RequestQueue getRequestQueue(Context ctx) {
        // A later call with a different Context still returns the queue built from the first one.
        if (imageRequestQueue == null) {
            imageRequestQueue = newRequestQueue(ctx, IMAGE_CACHE_NAME, IMAGE_CACHE_SIZE);
        }
        return imageRequestQueue;
    }

    /**
     * Requests shared BitmapLru instance.
     * 
     * It is shared by all WeltadexImageLoaders
     * 
     * @param ctx
     * @return cache
     */
    private static ImageLoader.ImageCache getImageCache(Context ctx) {
        if (imageCache == null) {
            final ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            // getMemoryClass is in megabytes, so this uses a tenth of it. Example: 64 MB gives 64
            // * 1,048,576 / 10 = 6,710,886 bytes.
            imageCache = new BitmapLru(ctx, am.getMemoryClass() * MEGABYTE / 10);
        }
        return imageCache;
    }

    /**
     * @return App instance of icon loader.
     */
    public static WeltadexImageLoader getIconLoader(Context ctx) {
        if (iconLoader == null) {
            // The icon queue is not stored separately. It can only be reached through iconLoader,
            // which is built once.
            RequestQueue queue = newRequestQueue(ctx, ICON_CACHE_NAME, ICON_CACHE_SIZE);
            iconLoader = new WeltadexImageLoader(queue, getImageCache(ctx));
        }
        return iconLoader;
    }

    /**
     * Clear cache
     */
    public static void clearCache() {
        // Does nothing if no loader has created the shared cache yet.
        if (imageCache != null)
            imageCache.clear();
    }

    /**
     * Puts thumbnail to image cache
     * 
     * @param url image url
     * @param image Image View
     */
    public static void putBitmapIntoCache(String url, ImageView image) {
        if (imageCache != null && url != null && image != null) {
            // The key uses the maximum image width and a height of 0, so a later load that asks
            // the loader for the same URL and size finds this bitmap.
            String key = WeltadexImageLoader.getCacheKey(url, UiUtils.getMaxImageWidth(image.getContext()), 0);
            // An existing entry for the key is kept, not replaced.
            if (imageCache.getBitmap(key) == null) {
                Drawable drw = image.getDrawable();
                if (drw instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drw).getBitmap();
                    if (bitmap != null) {
                        Log.d(LOG_TAG, "putBitmapIntoCache() cacheKey=" + key);
                        // Writes to the inner LruCache directly, so putBitmap's quarter-capacity
                        // limit does not apply here.
                        imageCache.cache.put(key, bitmap);
                    }
                }
            }
        }
    }


    /**
     * Creates a new request queue
     * 
     * @param context A {@link Context} to use for creating the cache dir.
     * @param cacheName cache name
     * @param cacheSize cache size in bytes
     * @return A started {@link RequestQueue} instance.
     */
    private static RequestQueue newRequestQueue(Context context, String cacheName, int cacheSize) {
        // Each queue gets its own subdirectory of the app cache directory, named after the queue.
        File cacheDir = new File(context.getCacheDir(), cacheName);

        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // HurlStack sends requests over HttpURLConnection.
        HttpStack stack = new HurlStack();

        Network network = new BasicNetwork(stack);

        DiskBasedCache weltadexDiskBasedCache = new WeltadexDiskBasedCache(context, cacheDir, cacheSize);
        RequestQueue queue = new RequestQueue(weltadexDiskBasedCache, network);

        // The queue is started before it is returned, so added requests run at once.
        queue.start();

        return queue;
    }

}
