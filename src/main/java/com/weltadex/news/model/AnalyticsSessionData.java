package com.weltadex.news.model;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

// Sitzungsdaten der Statistik, als JSON in den Einstellungen gespeichert
public class AnalyticsSessionData {
    private String country;
    private long created = System.currentTimeMillis();
    // Anzahl gestarteter Sitzungen (bleibt bei clear())
    private int started;
    private long start;
    private boolean push;
    private int teaserLink;

    private long time4Summaries;
    private long time4Readers;
    private long time4Browsers;
    private long time4Galleries;
    private long time4Videos;
    private long time4Ads;
    private long time4Categories;

    private int summaries;
    private int summaryPages;
    private int readerPages;
    private int galleryPages;
    private int readers;
    private int browsers;
    private int galleries;
    private int videos;
    private int votes;
    private int similar;
    private int ignoredVideos;
    private int ignoredGalleries;
    private int otherPages;
    private int ads;
    private int adClicks;
    private int adFetch;
    private int loyaltypoints;

    private Map<String, Integer> categories = new HashMap<>();
    private Map<String, Integer> adEvents = new HashMap<>();

    // liest, was toString() geschrieben hat; null oder leer = neuer Datensatz
    public AnalyticsSessionData(String json) {
        if (!TextUtils.isEmpty(json)) {
            read(json);
        }
    }

    // Gson füllt dieses Objekt statt eines neuen
    private void read(String json) {
        new GsonBuilder().registerTypeAdapter(AnalyticsSessionData.class, new InstanceCreator<AnalyticsSessionData>() {
            @Override
            public AnalyticsSessionData createInstance(Type type) {
                return AnalyticsSessionData.this;
            }
        }).create().fromJson(json, AnalyticsSessionData.class);
    }

    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }

    public boolean isSessionStarted() { return start != 0; }

    public void startSession() {
        start = System.currentTimeMillis();
        started++;
    }

    // setzt die Sitzung zurück; Land, Erstellzeit und Startzähler bleiben
    public void clear() {
        AnalyticsSessionData fresh = new AnalyticsSessionData(null);
        fresh.country = country;
        fresh.created = created;
        fresh.started = started;
        read(fresh.toString());
    }

    public long getStart() { return start; }
    public long getCreated() { return created; }
    public int getStarted() { return started; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public boolean isPush() { return push; }
    public void setPush(boolean push) { this.push = push; }
    public int getTeaserLink() { return teaserLink; }
    public void setTeaserLink(int teaserLink) { this.teaserLink = teaserLink; }

    public long getTime4Summaries() { return time4Summaries; }
    public void addTime4Summaries(long time) { time4Summaries += time; }
    public long getTime4Readers() { return time4Readers; }
    public void addTime4Readers(long time) { time4Readers += time; }
    public long getTime4Browsers() { return time4Browsers; }
    public void addTime4Browsers(long time) { time4Browsers += time; }
    public long getTime4Galleries() { return time4Galleries; }
    public void addTime4Galleries(long time) { time4Galleries += time; }
    public long getTime4Videos() { return time4Videos; }
    public void addTime4Videos(long time) { time4Videos += time; }
    public long getTime4Ads() { return time4Ads; }
    public void addTime4Ads(long time) { time4Ads += time; }
    public long getTime4Categories() { return time4Categories; }
    public void addTime4Categories(long time) { time4Categories += time; }

    public int getSummaries() { return summaries; }
    public void addSummaries(int n) { summaries += n; }
    public int getSummaryPages() { return summaryPages; }
    public void addSummaryPages(int n) { summaryPages += n; }
    public int getReaderPages() { return readerPages; }
    public void addReaderPages(int n) { readerPages += n; }
    public int getGalleryPages() { return galleryPages; }
    public void addGalleryPages(int n) { galleryPages += n; }

    public int getReaders() { return readers; }
    public void incReaders() { readers++; }
    public int getBrowsers() { return browsers; }
    public void incBrowsers() { browsers++; }
    public int getGalleries() { return galleries; }
    public void incGalleries() { galleries++; }
    public int getVideos() { return videos; }
    public void incVideos() { videos++; }
    public int getVotes() { return votes; }
    public void incVotes() { votes++; }
    public int getSimilar() { return similar; }
    public void incSimilar() { similar++; }
    public int getIgnoredVideos() { return ignoredVideos; }
    public void incIgnoredVideos() { ignoredVideos++; }
    public int getIgnoredGalleries() { return ignoredGalleries; }
    public void incIgnoredGalleries() { ignoredGalleries++; }
    public int getOtherPages() { return otherPages; }
    public void incOtherPages() { otherPages++; }
    public int getAds() { return ads; }
    public void incAds() { ads++; }
    public int getAdClicks() { return adClicks; }
    public void incAdClicks() { adClicks++; }
    public int getAdFetch() { return adFetch; }
    public void incAdFetch() { adFetch++; }
    public int getLoyaltypoints() { return loyaltypoints; }
    public void incLoyaltyPoints() { loyaltypoints++; }

    public Map<String, Integer> getCategories() { return categories; }
    public void incCategory(String name) { inc(categories, name); }
    public Map<String, Integer> getAdEvents() { return adEvents; }
    public void incAdEvents(String event, String adServerType) { inc(adEvents, event + adServerType); }

    public void initUndefinedAdEvent(String key) {
        if (!adEvents.containsKey(key)) {
            adEvents.put(key, 0);
        }
    }

    private static void inc(Map<String, Integer> map, String key) {
        Integer n = map.get(key);
        map.put(key, n == null ? 1 : n + 1);
    }
}
