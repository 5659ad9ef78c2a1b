/*
 * Combines several ad adapters so that summary ads can rotate between ad services. The constructor
 * keeps the given first adapter, creates one more per extra settings entry, and picks a selection
 * scheme: when the largest adpref is between 10 and 100 it builds a weighted mapping array for
 * random picks, otherwise it sorts the adapters by adpref and leaves the array null so
 * MixingAdView cycles through them in order. Resume and pause calls fan out to every adapter in
 * the list.
 */
package com.weltadex.news.ad;

import android.app.Activity;
import android.content.Context;

import com.weltadex.news.model.AdSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple adapter to display the {@link com.weltadex.news.ad.MixingAdView}.
 */
public class MixingAdAdapter extends AdAdapter {
    private List<AdAdapter> adAdapterList = new ArrayList<AdAdapter>();
    /**
     * Adapter indices, each repeated adpref times; null means round-robin over the sorted list.
     */
    int[] mappingArray;

    MixingAdAdapter(final AdAdapter firstAdAdapter, final String category,
                    String categoryAdZone, final List<AdSettings> adSettingsList) {
        super(firstAdAdapter.adSettings, category, categoryAdZone);
        int maxAdPref = firstAdAdapter.adSettings.getAdpref();
        int sumAdPref = firstAdAdapter.adSettings.getAdpref();
        adAdapterList.add(firstAdAdapter);
        for (AdSettings adSettings : adSettingsList) {
            adAdapterList.add(create(adSettings, category, categoryAdZone));
            final int newAdPref = adSettings.getAdpref();
            if (newAdPref > maxAdPref) {
                maxAdPref = newAdPref;
            }
            sumAdPref += newAdPref;
        }

        // The list is sorted only when no mapping array exists, so the indices in the array always
        // match the list order.
        if (10 <= maxAdPref && maxAdPref <= 100) {
            mappingArray = createMappingArray(adAdapterList, sumAdPref);
        } else {
            sortAdAdapterList();
        }

    }

    private int[] createMappingArray(List<AdAdapter> adAdapterList, int sumAdPref) {
        // Example: prefs 30, 50 and 20 give 100 slots holding 30 zeros, 50 ones and 20 twos, so a
        // uniform random slot picks each adapter with a 30, 50 and 20 percent chance; the
        // valueIndex bound keeps writes inside the array.
        int[] mappingArray = new int[sumAdPref];
        int valueIndex = 0;
        for (int i = 0; i < adAdapterList.size(); i++) {
            final int adPref = adAdapterList.get(i).getAdSettings().getAdpref();
            for (int j = 0; j < adPref && valueIndex < sumAdPref; j++, valueIndex++) {
                mappingArray[valueIndex] = i;
            }
        }
        return mappingArray;
    }

    private void sortAdAdapterList() {
        Collections.sort(adAdapterList, new Comparator<AdAdapter>() {
            @Override
            public int compare(AdAdapter adAdapter, AdAdapter adAdapter2) {
                // Ascending order, so the adapter with the lowest adpref comes first in the
                // round-robin.
                return adAdapter.getAdSettings().getAdpref() - adAdapter2.getAdSettings().getAdpref();
            }
        });
    }

    @Override
    public AdView createBannerAd(final Context context) {
        return null;
    }

    @Override
    public AdView createSummaryAdView(final Context context) {
        return new MixingSummaryAdView(context, category, adAdapterList, mappingArray);
    }

    @Override
    public AdView createReaderAdView(Context context) {
        return null;
    }

    /**
     * Calls {@link com.weltadex.news.ad.AdAdapter#onResume(Activity)} for all chained adapters.
     */
    public void onResume(final Activity activity) {
        for ( AdAdapter adAdapter : adAdapterList) {
            adAdapter.onResume(activity);
        }
    }

    /**
     * Calls {@link com.weltadex.news.ad.AdAdapter#onPause()} for all chained adapters.
     */
    public void onPause() {
        for (AdAdapter adAdapter : adAdapterList) {
            adAdapter.onPause();
        }
    }

}
