/*
 * Creates Smart interstitial ad views for summary listings, giving each the adapter's ad space id
 * and category. Banner and reader ads are reported inactive.
 */
package com.weltadex.news.ad;

import android.content.Context;

import com.weltadex.news.model.AdSettings;

/**
 * A simple adapter to display the {@link com.weltadex.news.ad.SmartInterstitialAdView}.
 */
public class SmartAdAdapter extends AdAdapter {

    SmartAdAdapter(final AdSettings adSettings, String category, String categoryAdZone) {
        super(adSettings, category, categoryAdZone);
    }

    @Override
    public boolean isBannerAdActive() {
        return false;
    }

    @Override
    public AdView createSummaryAdView(Context context) {
        SmartInterstitialAdView smartFullWidthAdView = new SmartInterstitialAdView(context, getAdSpaceId());
        smartFullWidthAdView.setCategory(category);
        return smartFullWidthAdView;
    }

    @Override
    public boolean isReaderAdActive() {
        return false;
    }

}
