/*
 * Volley disk cache that keeps entries alive longer than their server headers allow. On every put,
 * an entry that would expire within a week has both its hard and soft expiry raised to one week
 * from now. On every get, when BaseNewsClientTask.isNetworkFast returns false, the returned
 * entry's expiry is moved a week ahead, so Volley serves it as fresh instead of going to the
 * network.
 */
package com.weltadex.volley;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.weltadex.news.tools.BaseNewsClientTask;

import java.io.File;

public class WeltadexDiskBasedCache extends DiskBasedCache {
    /**
     * One week in milliseconds (604,800,000); the trailing L makes the final multiplication run in
     * long.
     */
    private static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000L;

    private Context context;

    public WeltadexDiskBasedCache(Context context, File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);

        this.context = context;
    }

    @Override
    public synchronized Cache.Entry get(String key) {
        Cache.Entry entry = super.get(key);

        if(entry != null) {
            if(!BaseNewsClientTask.isNetworkFast(context)) {
                // With softTtl equal to ttl and both in the future, Volley treats the entry as
                // neither expired nor in need of a background refresh.
                entry.ttl = System.currentTimeMillis() + ONE_WEEK;
                entry.softTtl = entry.ttl;
            }
        }

        return entry;
    }

    @Override
    public synchronized void put(String key, Cache.Entry entry) {
        long minExp = System.currentTimeMillis() + ONE_WEEK;

        // Example: a response cacheable for one hour is raised to one week, while one already
        // valid for two weeks is left as is.
        if(entry.ttl < minExp) {
            entry.ttl = minExp;
            entry.softTtl = entry.ttl;
        }

        super.put(key, entry);
    }
}
