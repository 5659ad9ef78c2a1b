package com.weltadex.news.ad;

import android.content.Context;

import com.weltadex.news.model.AdSettings;

public class DfpAdAdapter extends AdAdapter {

	DfpAdAdapter(AdSettings adSettings, String category, String categoryAdZone) {
		super(adSettings, category, categoryAdZone);
	}

	@Override
	public boolean isBannerAdActive() {
		return false;
	}
	@Override
	public boolean isReaderAdActive() {
		return false;
	}

	@Override
	public AdView createSummaryAdView(Context context) {
		DfpInterstitialAdView dfpInterstitialAdView = new DfpInterstitialAdView(context, getAdSpaceId());
		dfpInterstitialAdView.setCategory(category);
		return dfpInterstitialAdView;
	}

}
