package com.weltadex.news.ad;

import android.content.Context;

import java.util.List;

/**
 * A simple {@link AdView} adapter that calls {@link AdAdapter#createSummaryAdView(android.content.Context)} to create
 * a new {@link AdView}. The created AdView can be of any ad service supported.
 */
public class MixingSummaryAdView extends MixingAdView {
    /**
     * mappingArray may be null, which selects round-robin order.
     */
    public MixingSummaryAdView(Context context, String category,
                               List<AdAdapter> adAdapterList, int[] mappingArray) {
        super(context, category, adAdapterList, mappingArray);
    }

    /**
     * Each prefetch gets a fresh summary view from the chosen adapter. A null result is reported
     * as "No ad available".
     */
    @Override
    protected AdView createAdView(final Context context, final AdAdapter adAdapter) {
        return adAdapter.createSummaryAdView(context);
    }
}
