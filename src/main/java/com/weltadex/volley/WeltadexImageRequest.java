package com.weltadex.volley;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

// Bildanfrage des WeltadexImageLoader; Cache-Schlüssel bleibt die URL, wie ihn der ImagePreloader füllt
public class WeltadexImageRequest extends ImageRequest {

    public WeltadexImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
            Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
    }
}
