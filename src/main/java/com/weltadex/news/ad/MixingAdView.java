/*
 * Wraps one concrete ad view at a time and, on each prefetch, chooses the adapter that creates it,
 * either by a weighted random pick from the mapping array or round-robin through the adapter list.
 * It registers itself as the child's content listener, remembers the ad server type of the last
 * failed prefetch so the next random pick can avoid it, and forwards callbacks to its own
 * listener. The other AdView calls go to the current child, with fixed fallbacks when there is
 * none.
 */
package com.weltadex.news.ad;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Random;

/**
 * A simple base ad view supporting different ad services. The adapter mixes the ads at runtime.
 */
public abstract class MixingAdView implements AdView, AdView.ContentListener {

    private List<AdAdapter> adAdapterList;
    private Context context;
    private String category;
    private AdView currentAdView;
    private AdView.ContentListener listener;
    private int[] mappingArray;
    /**
     * Round-robin cursor, used only when mappingArray is null; it wraps back to 0 after the last
     * adapter.
     */
    private int nextIndex = 0;
    /**
     * Server type of the latest failed prefetch, cleared by the next success; only getRandIndex
     * reads it.
     */
    String lastPrefetchErrorServertype;
    private int position;

    public MixingAdView(Context context, String category, List<AdAdapter> adAdapterList, int[] mappingArray) {
        this.context = context;
        this.category = category;
        this.adAdapterList = adAdapterList;
        this.mappingArray = mappingArray;
    }

    public void prefetch() {
        // The previous child is dropped first, so when no adapter is available the getters below
        // report that there is no view.
        currentAdView = null;
        if (adAdapterList.size() > 0) {
            if (mappingArray != null) {
                currentAdView = createAdView(context, adAdapterList.get(getRandIndex()));
            } else {
                currentAdView = createAdView(context, adAdapterList.get(nextIndex));
                ++nextIndex;
                if (nextIndex >= adAdapterList.size()) {
                    nextIndex = 0;
                }
            }
        }


        // A null child, from an empty list or an adapter that creates no summary view, is reported
        // to the listener as an error.
        if (currentAdView != null) {
            currentAdView.setContentListener(this);
            currentAdView.prefetch();
        } else {
            if (listener != null) {
                listener.onPrefetchResponse(this, true, "No ad available");
            }
        }
    }

    protected int getRandIndex() {

        int len = mappingArray.length;
        int[] tmpMappingArray = mappingArray;

        // Example: mapping [0,0,0,1,1] with adapter 1's type having failed last leaves [0,0,0], so
        // adapter 0 is certain; if every entry has the failed type, the full array is used again.
        if (lastPrefetchErrorServertype != null) {
            len = 0;
            tmpMappingArray = new int[mappingArray.length];
            for ( int i = 0 ; i < mappingArray.length; i++) {
                if (!AdAdapter.getAdservertype(
                        adAdapterList.get(mappingArray[i]).getAdSettings()
                ).equals(lastPrefetchErrorServertype)) {
                    tmpMappingArray[len] = mappingArray[i];
                    ++len;
                }
            }
            if (len == 0) {
                len = mappingArray.length;
                tmpMappingArray = mappingArray;
            }
        }

        // Picks uniformly among the first len entries of the filtered copy.
        return tmpMappingArray[new Random().nextInt(len)];
    }

    protected abstract AdView createAdView(Context context, AdAdapter adAdapter);


    @Override
    public void track() {
        if (currentAdView != null) {
            currentAdView.track();
        }
    }

    @Override
    public boolean isPopup() {
        // Without a child this reports true.
        return currentAdView != null ? currentAdView.isPopup() : true;
    }

    @Override
    public void show() {
        if (currentAdView != null) {
            currentAdView.show();
        }
    }


    @Override
    public String getAdservertype() {
        // Returns "None" when there is no child.
        return currentAdView != null ? currentAdView.getAdservertype() : "None";
    }

    @Override
    public View getView() {
        return currentAdView != null ? currentAdView.getView() : null;
    }


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ContentListener getContentListener() {
        return listener;
    }

    public void setContentListener(ContentListener listener) {
        this.listener = listener;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    public void onLoad(final AdView adView) {
        if (listener != null) {
            listener.onLoad(adView);
        }
    }

    @Override
    public void onPrefetchResponse(AdView adView, boolean isError, String message) {
        if (isError) {
            // The failing child's type is recorded so the next weighted pick skips that service;
            // round-robin ignores it.
            lastPrefetchErrorServertype = adView.getAdservertype();
        } else {
            lastPrefetchErrorServertype = null;
        }
        if (listener != null) {
            listener.onPrefetchResponse(adView, isError, message);
        }
    }

    @Override
    public void onResume() {
        if (currentAdView != null) {
            currentAdView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (currentAdView != null) {
            currentAdView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (currentAdView != null) {
            currentAdView.onDestroy();
        }
    }
}
