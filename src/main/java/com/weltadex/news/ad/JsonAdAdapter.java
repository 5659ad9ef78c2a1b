/*
 * Creates JSON-driven ad views for summary listings; each one fills its parent and gets the ad
 * server type from the settings plus this adapter's category. Banner and reader ads are reported
 * inactive, and no reader view is made.
 */
package com.weltadex.news.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.weltadex.news.model.AdSettings;

/**
 * A simple adapter to display the {@link JsonAdView}.
 */
public class JsonAdAdapter extends AdAdapter {
    /** Adapter type identifier */
    public static final String TYPE = "json";


    JsonAdAdapter(final AdSettings adSettings, String category, String categoryAdZone) {
        super(adSettings, category, categoryAdZone);
    }

    @Override
    public boolean isBannerAdActive() {
        return false;
    }

    @Override
    public AdView createSummaryAdView(Context context) {
        JsonAdView jsonAdView = new JsonAdView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        jsonAdView.setLayoutParams(layoutParams);
        jsonAdView.setAdservertype(adSettings.getAdservertype());
        jsonAdView.setCategory(category);
        return jsonAdView;
    }

    @Override
    public boolean isReaderAdActive() {
        return false;
    }

    @Override
    public AdView createReaderAdView(Context context) {
        // Returns null, which matches isReaderAdActive returning false.
        return null;
    }

}
