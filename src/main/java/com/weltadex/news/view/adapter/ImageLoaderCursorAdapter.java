/*
 * Base for cursor adapters that load images through Volley. It starts with no cursor, fetches an
 * ImageLoader from BitmapLru at construction, and exposes it to subclasses through getImageLoader.
 */
package com.weltadex.news.view.adapter;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.weltadex.news.tools.BitmapLru;

public abstract class ImageLoaderCursorAdapter extends CursorAdapter {

    // image loader obtained from BitmapLru
    protected ImageLoader getImageLoader() {
        return imageLoader;
    }

    private final ImageLoader imageLoader;
	
	public ImageLoaderCursorAdapter(Context context) {
        super(context, null, 0);
        imageLoader = BitmapLru.getImageLoader(context);
    }
}
