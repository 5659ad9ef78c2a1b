/*
 * Feeds a home-screen widget with top-news items, each showing the article title and a cached
 * image with a click fill-in that carries the article id. onDataSetChanged reloads the article
 * list from NewsClient once the stored timeout has passed, keeps it as JSON in AppSettings, and
 * then starts DownloadTask to fill the disk image cache. getCount and getViewAt parse that JSON on
 * demand into a static list shared by all instances and guarded by the static networkLock. Images
 * are read only from the memory or disk cache and never fetched while building a view. When a
 * background download stores at least one new image, the widget is told its data changed so the
 * views are rebuilt from the cache.
 */
package com.weltadex.news.view;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.weltadex.news.R;
import com.weltadex.news.model.Article;
import com.weltadex.news.model.ServerResponse;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.BaseNewsClientTask;
import com.weltadex.news.tools.BitmapLru;
import com.weltadex.news.tools.NewsClient;
import com.weltadex.news.tools.StringUtils;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.volley.WeltadexDiskBasedCache;
import com.weltadex.volley.WeltadexImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote view factory for top news
 *
 */
class SimplyRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final String LOG_TAG = SimplyRemoteViewsFactory.class.getSimpleName();

    /**
     * Static, so every factory instance in the process shares one parsed list. Null means not
     * parsed yet or cleared after a save; it is read and written only under networkLock.
     */
    private static List<Article> topNews;

    private static final Object networkLock = new Object();

    private final Context context;
    private final float density;

    private DiskBasedCache diskBasedCache;
    private BasicNetwork network = new BasicNetwork(new HurlStack());
    /**
     * Image URLs whose download failed while the network was up; DownloadTask skips them and keeps
     * at most five.
     */
    private List<String> failedRequests = new ArrayList<String>();
    final AppSettings appSettings;
    private final int backgroundColor;
    private final int adapterViewId;
    private final int appWidgetId;

    public SimplyRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.appSettings = AppSettings.getIntance(context);
        this.backgroundColor = appSettings.getTenant().getBackgroundColor();
        // Defaults to the flipper layout, which sets images unscaled; any other adapter view gets
        // them cropped through resizeBitmap.
        this.adapterViewId = intent.getIntExtra("com.weltadex.news.view.ADAPTER_VIEW_ID",
                R.id.flipper_view);
        // Passed to notifyAppWidgetViewDataChanged when DownloadTask finishes; it defaults to 0
        // when the extra is absent.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
    }

    @Override
    public int getCount() {
        Log.d(LOG_TAG, "getCount()");
        int count;
        synchronized (networkLock) {
            // Parsing may happen here if onDataSetChanged cleared the list; a missing or
            // unparsable stored JSON gives a count of 0.
            initTopNews(appSettings);
            if (topNews == null) {
                count = 0;
            } else {
                count = topNews.size();
                Log.d(LOG_TAG, "count=" + count);
            }
        }
        return count;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Log.d(LOG_TAG, "getView(" + position + ")");
        Article article = null;
        synchronized (networkLock) {
            initTopNews(appSettings);
            // A position beyond the current list, for example after a refresh shortened it, still
            // yields an item, but with only the background colour and no title, image or article
            // id.
            if (topNews != null && position < topNews.size()) {
                article = topNews.get(position);
            }
        }
        // View factory pattern
        final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        rv.setInt(R.id.widget_item, "setBackgroundColor", backgroundColor);

        final Bundle extras = new Bundle();
        extras.putInt("com.example.android.stackwidget.EXTRA_ITEM", position);

        if (article != null) {
            rv.setTextViewText(R.id.description, UiUtils.fromHtml(article.getTitle()));
            loadImage(rv, article.getImage());
            extras.putString("article.id", article.getId());
        }
        // fill template
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        // The fill-in is attached to the image view only, so a tap merges the position and article
        // id into the widget's pending intent template.
        rv.setOnClickFillInIntent(R.id.image, fillInIntent);
        return rv;
    }

    /**
     * Reads the bitmap from the in-memory cache, falling back to the disk cache and copying a disk
     * hit into memory. The request is built only for its cache key and its bitmap decoding, and
     * its listeners do nothing. An image not yet in either cache is left unset.
     */
    private void loadImage(RemoteViews rv, String image) {
        if (image != null) {
            String url = StringUtils.urlReplaceSpecialChar(image);
            SynchronouslyImageRequest request = new SynchronouslyImageRequest(url,
                    new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    // nothing, we read from cache
                }
            }, UiUtils.getMaxImageWidth(context), 0, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // nothing, we read from cache
                        }
                    });
            Cache memoryCache = BitmapLru.getImageLoader(context).getCache();
            try {
                Cache.Entry entry = memoryCache.get(request.getCacheKey());
                if (entry == null) {
                    // load image from disk
                    entry = getDiskBasedCache().get(request.getCacheKey());
                    if (entry != null) {
                        memoryCache.put(request.getCacheKey(), entry);
                        Log.d(LOG_TAG, "use bistmap from disk based cache");
                    }
                } else {
                    Log.d(LOG_TAG, "use bistmap from memory cache");
                }
                if (entry != null) {
                    Response<Bitmap> response = request.parseCacheEntry(entry);
                    if (adapterViewId == R.id.flipper_view) {
                        // large images, already resized
                        rv.setImageViewBitmap(R.id.image, response.result);
                    } else {
                        // resize small images here
                        rv.setImageViewBitmap(R.id.image, resizeBitmap(response.result));
                    }
                }
            } catch (OutOfMemoryError e) {
                Log.d(LOG_TAG, "Image loading failed:" + e.toString());
                memoryCache.clear();
            } catch (Exception e) {
                Log.d(LOG_TAG, "Image loading failed:" + e.toString());
            }
        }
    }

    /**
     * Produces a 320 by 170 dp RGB_565 bitmap by scaling the source to fill it and cropping the
     * overflow. For a 640x480 source at density 1, 480*320 is greater than 640*170, so s = 0.5 and
     * y0 = 480 - 340 = 140, and since the source is wider than tall, y0 becomes 140/3 = 46 and the
     * top 46 source rows are dropped.
     */
    private Bitmap resizeBitmap(Bitmap bitmap) {
        final int width = (int) (320.0f * density);
        final int height = (int) (170.0f * density);
        int x0 = 0, y0 = 0;
        float s;
        if (bitmap.getHeight() * width > bitmap.getWidth() * height) {
            // relatively taller than the target: crop vertically
            s = (float) width / bitmap.getWidth();
            // The crop is taken nearer the top rather than centred: for portrait images only a
            // seventh of the excess is removed above, otherwise a third.
            y0 = bitmap.getHeight() - bitmap.getWidth() * height / width;
            if (bitmap.getHeight() > bitmap.getWidth()) {
                y0 = y0 / 7;
            } else {
                y0 = y0 / 3;
            }
        } else {
            // For a wide source such as 1000x300 at density 1, s = 170/300 and x0 = (1000 - 564)/2
            // = 218, which centres the crop horizontally.
            s = (float) height / bitmap.getHeight();
            x0 = (bitmap.getWidth() - bitmap.getHeight() * width / height) / 2;
        }
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newBitmap);
        Matrix matrix = new Matrix();
        matrix.setScale(s, s, 0.0f, 0.0f);
        canvas.setMatrix(matrix);
        // The offsets are in source pixels because the canvas matrix scales them along with the
        // bitmap.
        canvas.drawBitmap(bitmap, -x0, -y0, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return newBitmap;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they stay stable only while the list order is unchanged between
        // refreshes.
        return true;
    }

    /**
     * Downloads, on a background thread, every article image not already in the disk cache,
     * fetching synchronously through the factory's own BasicNetwork rather than a request queue.
     */
    public class DownloadTask extends AsyncTask<Void, Void, Void> {
        private AppWidgetManager appWidgetManager;
        private int viewId;
        /**
         * Set on the worker thread and read in onPostExecute on the main thread; it becomes true
         * only when a download actually left an entry in the disk cache.
         */
        private volatile boolean imageDownloaded;

        public DownloadTask(AppWidgetManager appWidgetManager, int viewId) {
            super();
            this.appWidgetManager = appWidgetManager;
            this.viewId = viewId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<Article> topNews;
            synchronized (networkLock) {
                initTopNews(appSettings);
                // A local copy of the list reference is taken under the lock so that the loop can
                // run without holding it while downloading.
                topNews = SimplyRemoteViewsFactory.topNews;
            }
            if (topNews != null) {
                for (Article article : topNews) {
                    if (article.getImage() != null) {
                        String image = StringUtils.urlReplaceSpecialChar(article.getImage());
                        if (!failedRequests.contains(image)) {
                            SynchronouslyImageRequest request = new SynchronouslyImageRequest(
                                    image, new Response.Listener<Bitmap>() {

                                        @Override
                                        public void onResponse(Bitmap response) {
                                            // nothing, we start image loading in background
                                        }
                                    }, UiUtils.getMaxImageWidth(context), 0,
                                    Bitmap.Config.RGB_565, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // nothing, we start image loading in background
                                        }
                                    });
                            Cache.Entry entry = getDiskBasedCache().get(request.getCacheKey());
                            if (entry == null) {
                                try {
                                    Log.d(LOG_TAG, "Download image:" + image);
                                    NetworkResponse response = network.performRequest(request);

                                    // The raw response is stored with its HTTP cache headers, so
                                    // loadImage can later decode it through parseCacheEntry.
                                    getDiskBasedCache().put(request.getCacheKey(),
                                            HttpHeaderParser.parseCacheHeaders(response));
                                } catch (Exception e) {
                                    Log.d(LOG_TAG, "Image loading failed:" + e.getLocalizedMessage());
                                }
                                // A failure is recorded only while the network is up, so images
                                // missed while offline are retried on the next run.
                                if (BaseNewsClientTask.isNetworkActive(context)) {
                                    entry = getDiskBasedCache().get(request.getCacheKey());
                                    if (entry == null) {
                                        // Trimming to four before adding keeps the list at no more
                                        // than five URLs, dropping the oldest first.
                                        while (failedRequests.size() > 4) {
                                            failedRequests.remove(0);
                                        }
                                        failedRequests.add(image);
                                    } else {
                                        imageDownloaded = true;
                                    }
                                }
                            }
                        }
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            // Without a new image the widget is not notified, which stops a
            // notify–onDataSetChanged–download loop when nothing changed.
            if (imageDownloaded) {
                Log.d(LOG_TAG, "Download finished notify widget");
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, viewId);
            }
        }
    }

    @Override
    public void onDataSetChanged() {
        Log.d(LOG_TAG, "onDataSetChanged()");
        // When offline, neither the article list nor images are refreshed, and the widget keeps
        // its stored data.
        if (BaseNewsClientTask.isNetworkActive(context)) {
            synchronized (networkLock) {
                long now = System.currentTimeMillis();
                // A positive dt means the stored list is still fresh; a timeout of 0, as set after
                // a parse failure, always forces a reload.
                long dt = appSettings.getTopNewsTimeout() - now;
                Log.d(LOG_TAG, "dt=" + dt);
                if (dt <= 0 || appSettings.getTopNewsJson() == null) {
                    try {
                        String catId = appSettings.getAppWidgetCatId();
                        Log.d(LOG_TAG, "catId=" + catId);
                        NewsClient client = new NewsClient(context);
                        ServerResponse response = client.loadTopNews(
                                appSettings.getAccessToken(), appSettings.getCountryCode(), catId);
                        if (response != null) {
                            Log.d(LOG_TAG, "response.getRefresh()=" + response.getRefresh());
                            // The next refresh is due 900 ms times the server's refresh value
                            // after now; for a refresh of 2 that is now + 1800.
                            saveTopNews(appSettings, response.getArticles(), now + 900
                                    * response.getRefresh());
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "onDataSetChanged(): " + e.getLocalizedMessage());
                    }
                }
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Started even when the list was not reloaded, so images that failed or were missing
            // earlier are retried.
            DownloadTask task = new DownloadTask(appWidgetManager, adapterViewId);
            task.execute();

        }
    }

    /**
     * Built lazily on first use with a 20 MB limit in the app's cache directory under "image". It
     * is synchronized because loadImage and DownloadTask may call it from different threads.
     */
    private synchronized DiskBasedCache getDiskBasedCache() {
        if (diskBasedCache == null) {
            File cacheDir = new File(context.getCacheDir(), "image");
            Log.d(LOG_TAG, "cacheDir=" + cacheDir);
            diskBasedCache = new WeltadexDiskBasedCache(context, cacheDir, 20 * 1024 * 1024);
            diskBasedCache.initialize();
        }
        return diskBasedCache;
    }

    /**
     * Stores topnews and timeout in preferences.
     *
     * Only non-empty article lists are stored as json; afterwards the in memory cached
     * topnews are cleared.
     * @param appSettings AppSettings
     * @param timeout      long timestamp when refresh article list
     */
    private void saveTopNews(AppSettings appSettings, List<Article> articles, long timeout) {
        JsonArray jArray = new JsonArray();
        // On a null or empty result the old JSON and timeout stay, so an expired timeout makes the
        // next onDataSetChanged try again.
        if (articles != null && articles.size() > 0) {
            for (Article article : articles) {
                JsonObject jObj = new JsonObject();
                jObj.addProperty("id", article.getId());
                jObj.addProperty("title", article.getTitle());
                jObj.addProperty("image", article.getImage());
                jArray.add(jObj);
            }
            appSettings.setTopNewsJson(jArray.toString());
            appSettings.setTopNewsTimeout(timeout);
            // Cleared so that the next getCount or getViewAt parses the newly stored JSON.
            topNews = null;
        }
    }

    /**
     * Parses the stored JSON into the static list only when it is null, so repeat calls are cheap.
     * Bad JSON deletes the stored copy and zeroes the timeout, which makes the next
     * onDataSetChanged reload from the server.
     */
    private void initTopNews(AppSettings appSettings) {
        // lazy initialization, callers hold networkLock
        if (topNews == null) {
            Gson gson = new GsonBuilder().create();
            Type listType = new TypeToken<java.util.List<Article>>() {
            } .getType();
            try {
                final String json = appSettings.getTopNewsJson();
                if (json != null) {
                    topNews = gson.fromJson(json, listType);
                    Log.d(LOG_TAG, "parseTopNews() topNews.size()=" + topNews.size());
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "parseTopNews(): " + e.getLocalizedMessage());
                appSettings.setTopNewsJson(null);
                appSettings.setTopNewsTimeout(0);
            }
        }
    }

    private class SynchronouslyImageRequest extends ImageRequest {

        public SynchronouslyImageRequest(String url, Response.Listener<Bitmap> listener,
                int maxWidth, int maxHeight, Bitmap.Config decodeConfig,
                Response.ErrorListener errorListener) {
            super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        }

        public Response<Bitmap> parseCacheEntry(Cache.Entry entry) {
            // Turns a cached entry back into a response so that ImageRequest's own decoding and
            // size limits apply to it.
            return parseNetworkResponse(new NetworkResponse(entry.data, entry.responseHeaders));
        }

        @Override
        public String getCacheKey() {
            // The key is built by WeltadexImageLoader from the URL, the maximum image width and a
            // height of 0, the same values every request here is created with, so memory-cache and
            // disk-cache lookups use the same key.
            return WeltadexImageLoader.getCacheKey(getUrl(),
                    UiUtils.getMaxImageWidth(SimplyRemoteViewsFactory.this.context), 0);
        }
    }
}
