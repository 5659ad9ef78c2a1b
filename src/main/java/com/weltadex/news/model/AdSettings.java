package com.weltadex.news.model;

import java.util.List;

// Werbeeinstellungen vom Server; more = weitere Anbieter zum Mischen
public class AdSettings {
    private String adtype;
    private String adservertype;
    private String adsummaryid;
    private int adbanner;
    private int adsummary;
    private int adreader;
    private int adpref;
    private int adsummarypos;
    private int adsummarydis;
    private List<AdSettings> more;

    public String getAdtype() { return adtype; }
    public String getAdservertype() { return adservertype; }
    public String getAdsummaryid() { return adsummaryid; }
    public int getAdbanner() { return adbanner; }
    public int getAdsummary() { return adsummary; }
    public int getAdreader() { return adreader; }
    public int getAdpref() { return adpref; }
    public int getAdsummarypos() { return adsummarypos; }
    public int getAdsummarydis() { return adsummarydis; }
    public List<AdSettings> getMore() { return more; }
}
