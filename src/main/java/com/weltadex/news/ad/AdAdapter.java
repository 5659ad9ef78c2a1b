package com.weltadex.news.ad;

import android.app.Activity;
import android.content.Context;

import com.weltadex.news.model.AdSettings;

import java.util.List;

public class AdAdapter {
	private static final String ZONE = "_ZONE_";
	private static final String OS = "_OS_";

	private String type = "unknown";
	protected AdSettings adSettings;
	
	protected String category;
	protected String categoryAdZone;

	public static AdAdapter create(AdSettings adSettings, String category, String categoryAdZone) {
		AdAdapter adAdapter;
		if (adSettings == null) {
			adAdapter = new AdAdapter(adSettings, category, categoryAdZone);
		}
		else {
			if ("json".equalsIgnoreCase(adSettings.getAdtype())) {
				adAdapter =  new JsonAdAdapter(adSettings, category, categoryAdZone);
			}
			else if ("dfp".equalsIgnoreCase(adSettings.getAdtype())) {
				adAdapter =  new DfpAdAdapter(adSettings, category, categoryAdZone);
			}
			else if ("smartad".equalsIgnoreCase(adSettings.getAdtype())) {
				adAdapter =  new SmartAdAdapter(adSettings, category, categoryAdZone);
			}
			else {
				adAdapter =  new AdAdapter(adSettings, category, categoryAdZone);
			}
			
			List<AdSettings> more = adSettings.getMore();
			if (more != null && more.size() > 0) {
				adAdapter =  new MixingAdAdapter(adAdapter, category, categoryAdZone, adSettings.getMore());
			}
		}
		return adAdapter;
	}

    public static String getAdservertype(AdSettings adSettings) {
		if (adSettings == null) {
			return "Null";
		}
		else if ("json".equalsIgnoreCase(adSettings.getAdtype())) {
			return adSettings.getAdservertype();
		}
		else if ("dfp".equalsIgnoreCase(adSettings.getAdtype())) {
			return "DFP";
		}
		else if ("smartad".equalsIgnoreCase(adSettings.getAdtype())) {
			return "SmartAd";
		}
		else {
			return "Unknown";
		}
    	
    }

	AdAdapter(AdSettings adSettings, String category, String categoryAdZone) {
		this.adSettings = adSettings;
		if (adSettings != null && adSettings.getAdtype() != null) this.type = adSettings.getAdtype(); 
		this.category = category;
		this.categoryAdZone = categoryAdZone;
	}

	protected String getAdSpaceId() {
		String adSpaceId;
		if (categoryAdZone != null) {
			adSpaceId = adSettings.getAdsummaryid().replaceAll(ZONE, categoryAdZone);
		}
		else {
			adSpaceId = adSettings.getAdsummaryid().replaceAll(ZONE, "");
		}		
		adSpaceId=adSpaceId.replaceAll(OS, "android");
		return adSpaceId;
	}
	
	public AdSettings getAdSettings() {
		return adSettings;
	}

	public String getType() {
		return type;
	}

	public boolean isBannerAdActive() {
    	return adSettings != null && type.length() != 0 && adSettings.getAdbanner() > 0; 
	}

	public AdView createBannerAd(Context context) {
		return null;
	}
	
	public boolean isSummaryAdActive() {
    	return adSettings != null && type.length() != 0 && adSettings.getAdsummary() > 0; 
	}

	public AdView createSummaryAdView(Context context) {
		return null;
	}
	
	public boolean isReaderAdActive() {
    	return adSettings != null && type.length() != 0 && adSettings.getAdreader() > 0; 
	}

	public AdView createReaderAdView(Context context) {
		return null;
	}

	public void onResume(Activity activity) {
	}

	public void onPause() {
	}

	
}
