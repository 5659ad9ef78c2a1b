package com.weltadex.news.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.UiUtils;

public class DfpInterstitialAdView extends InterstitialAdView implements AdView {

	private static final String LOG_TAG = DfpInterstitialAdView.class.getSimpleName();

    public static final String ADSERVERTYPE = "DFP";

    private PublisherAdView adView;
	private PublisherInterstitialAd interstitialAdView;
    private boolean popup;
    private AdView.ContentListener listener;
    protected String category = "";
    private int position;
    private String[] params;

    public DfpInterstitialAdView(Context context) {
		super(context);
	}

	public DfpInterstitialAdView(Context context, AppSettings appSettings, String adSpaceId) {
		super(context, appSettings);
        init(context, appSettings, adSpaceId);
	}

	public DfpInterstitialAdView(Context context, String adSpaceId) {
		this(context, AppSettings.getIntance(context), adSpaceId);
	}
	
	protected void init(Context context, AppSettings appSettings, String adSpaceId) {
        String[] split = adSpaceId.split("\\?");
        adSpaceId = split[0];
        if (split.length > 1) {
            params = split[1].split("&");
        }

        Log.d(LOG_TAG, "adSpaceId=" + adSpaceId);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) listener.onPrefetchResponse(DfpInterstitialAdView.this, false, "");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) listener.onPrefetchResponse(DfpInterstitialAdView.this, true, String.valueOf(errorCode));
            }

            @Override
            public void onAdLeftApplication() {
                Analytics.getInstance().adClick(DfpInterstitialAdView.this.getAdservertype());
            }
        };
        popup = appSettings.getTenant().isDfpInterstitial();
        Log.d(LOG_TAG, "popup=" + popup);
		if (popup) {
            interstitialAdView = new PublisherInterstitialAd(context);
            interstitialAdView.setAdUnitId(adSpaceId);
            interstitialAdView.setAdListener(adListener);
        } else {
            adView = new PublisherAdView(context);
            adView.setAdUnitId(adSpaceId);

            DisplayMetrics displayMetrics = UiUtils.getDisplayMetrics(context);
            if (displayMetrics.widthPixels / displayMetrics.density > 768f) {
                Log.d(LOG_TAG, "Large device");
                adView.setAdSizes(new AdSize(768, 1024), new AdSize(320, 480), AdSize.MEDIUM_RECTANGLE, AdSize.LARGE_BANNER, AdSize.SMART_BANNER);
            } else {
                adView.setAdSizes(new AdSize(320, 480), AdSize.MEDIUM_RECTANGLE, AdSize.LARGE_BANNER, AdSize.SMART_BANNER);
            }

            adView.setAdListener(adListener);
            addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setBackgroundColor(Color.BLACK);
        }
    }

	@Override
	public void prefetch() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (params != null) {
            Bundle bundle = new Bundle();
            for (int i = 0; i < params.length; i++) {
                String[] values = params[i].split("=");
                if (values.length > 1) {
                    Log.d(LOG_TAG, "addCustomTargeting(" + values[0] + ", " + values[1] + ")");
                    bundle.putString(values[0], values[1]);
                }
            }
            builder.addNetworkExtras(new AdMobExtras(bundle));
        }

        if (popup) {
            interstitialAdView.loadAd(builder.build());
        } else {
            adView.loadAd(builder.build());
        }
	}

	@Override
	public void track() {
	}

	@Override
	public String getCategory() {
		return category;
	}
	
	@Override
	public void setCategory(String category) {
		this.category = category == null ? "" : category;		
	}

    public AdView.ContentListener getContentListener() {
        return listener;
    }

    public void setContentListener(AdView.ContentListener listener) {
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

    public boolean isPopup() {
        return popup;
    }

    @Override
    public void show() {
        if (popup && interstitialAdView.isLoaded()) {
            interstitialAdView.show();
        }
    }

    @Override
    public String getAdservertype() {
        return ADSERVERTYPE;
    }

    public void onResume() {
        if (adView != null) adView.resume();
    }

    public void onPause() {
        if (adView != null) adView.pause();
    }

    public void onDestroy() {
        if (adView != null) adView.destroy();
    }
}
