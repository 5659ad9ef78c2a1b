/*
 * Holds one decoded server reply as a plain data object: Gson fills its fields from JSON, and the
 * rest of the app reads them through the getters. Every field has a matching getter and setter
 * that read or write it directly, with no checks, no conversion and no state beyond the fields
 * themselves. Only accessToken names its JSON key explicitly. The other fields take their key from
 * the field name under Gson's default naming, which is why several of them are lower-case
 * run-together words.
 */
package com.weltadex.news.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class ServerResponse {
    /**
     * The JSON key "accesstoken" differs from the Java name in case only. Without this annotation,
     * default Gson naming would look for "accessToken" and leave the field null.
     */
    @SerializedName("accesstoken")
    private String accessToken;
    /**
     * Object and list fields stay null when the reply omits their key, so callers must null-check
     * them rather than expect empty lists or objects.
     */
    private List<Article> articles;
    private List<Category> categories;
    private List<Category> ignoredcategories;
    private Countries countries;
    private String country;
    private List<String> localcategories;
    /**
     * Primitive fields cannot be null. A missing key leaves booleans false and ints 0, so an
     * absent flag reads the same as an explicit false.
     */
    private boolean nodetailstats;
    private String wikipedia;
    private String message;
    private String messagetitle;
    private String premium;
    private boolean premiumcontent;
    private int numlogin;
    private boolean adactive;
    private Event event;
    private boolean nosearch;
    private AdSettings ad;
    private String oauth;
    private String inappskulist;
    private String inappconsume;
    private String shareserver;
    private String lastconfig;
    private Tenant config;
    private String suggest;
    private int loyaltyPoints;
    private int missingPoints;
    /**
     * How this Date is parsed from JSON depends on the date format of the Gson instance that
     * decodes the reply, not on anything in this class.
     */
    private Date loyaltyEnd;
    private String loyaltyIcon;
    /**
     * The class has no declared constructor, so Gson can build it through the implicit no-argument
     * one, which runs this initializer. If the reply has no "refresh" key, the value stays 3600.
     * If the key is present, even as 0, the JSON value replaces it.
     */
    private int refresh = 3600;
    private List<Region> regions;

    public String getAccessToken() {
        return accessToken;
    }
    public void setAccessToken(String value) {
        this.accessToken = value;
    }
    public List<Article> getArticles() { return articles;    }
    /**
     * The setters store the given reference without copying it. A list passed in and later changed
     * by the caller changes what this object reports.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }
    public List<Category> getCategories() {
        return categories;
    }
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
    public List<Category> getIgnoredcategories() {
        return ignoredcategories;
    }
    public void setIgnoredcategories(List<Category> ignoredcategories) {
        this.ignoredcategories = ignoredcategories;
    }
    public Countries getCountries() {
        return countries;
    }
    public void setCountries(Countries countries) {
        this.countries = countries;
    }
    public String getCountry() {
        return country;
    }
    public void setCountry(String value) {
        this.country = value;
    }
    public List<String> getLocalcategories() {
        return this.localcategories;
    }
    public void setLocalcategories(List<String> localcategories) {
        this.localcategories = localcategories;
    }
    public boolean isNodetailstats() {return nodetailstats;    }
    public void setNodetailstats(boolean nodetailstats) {
        this.nodetailstats = nodetailstats;
    }
    public String getWikipedia() {
        return wikipedia;
    }
    public void setWikipedia(String wikipedia) {
        this.wikipedia = wikipedia;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getMessagetitle() {
        return messagetitle;
    }

    public void setMessagetitle(String messagetitle) {
        this.messagetitle = messagetitle;
    }
    public String getPremium() {return premium; }
    public void setPremium(String premium) { this.premium = premium; }
    /**
     * Named get rather than is, unlike the other boolean accessors. Callers and any bean-style
     * tooling must use getPremiumcontent.
     */
    public boolean getPremiumcontent() { return premiumcontent; }
    public void setPremiumcontent(boolean premiumcontent) { this.premiumcontent = premiumcontent; }
    public int getNumlogin() {
        return numlogin;
    }
    public void setNumlogin(int numlogin) {
        this.numlogin = numlogin;
    }
    public boolean isAdactive() {
        return adactive;
    }
    public void setAdactive(boolean adactive) {
        this.adactive = adactive;
    }
    public Event getEvent() {
        return event;
    }
    public void setEvent(Event event) {
        this.event = event;
    }
    public boolean isNosearch() {
        return nosearch;
    }
    public void setNosearch(boolean nosearch) {
        this.nosearch = nosearch;
    }
    public AdSettings getAd() {
        return ad;
    }
    public void setAd(AdSettings ad) {
        this.ad = ad;
    }
    public String getOauth() {
        return oauth;
    }
    public void setOauth(String oauth) {
        this.oauth = oauth;
    }
    public String getInappskulist() {
        return inappskulist;
    }
    public void setInappskulist(String inappskulist) {
        this.inappskulist = inappskulist;
    }
    public String getInappconsume() {
        return inappconsume;
    }
    public void setInappconsume(String inappconsume) {
        this.inappconsume = inappconsume;
    }
    public String getShareserver() {
        return shareserver;
    }
    public void setShareserver(String shareserver) {
        this.shareserver = shareserver;
    }
    public String getLastconfig() {
        return lastconfig;
    }
    public void setLastconfig(String lastconfig) {
        this.lastconfig = lastconfig;
    }
    public Tenant getConfig() {
        return config;
    }
    public void setConfig(Tenant config) {
        this.config = config;
    }
    public String getSuggest() {
        return suggest;
    }
    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public int getLoyaltyPoints() { return loyaltyPoints; }
    public void setLoyaltyPoints(int loyaltyPoints) {
        this.loyaltyPoints = loyaltyPoints;
    }
    public int getMissingPoints() {
        return missingPoints;
    }
    public void setMissingPoints(int missingPoints) {
        this.missingPoints = missingPoints;
    }
    public String getLoyaltyIcon() { return loyaltyIcon; }
    public void setLoyaltyIcon(String loyaltyIcon) { this.loyaltyIcon = loyaltyIcon; }
    public Date getLoyaltyEnd() {return loyaltyEnd;  }
    public void setLoyaltyEnd(Date loyaltyEnd) {
        this.loyaltyEnd = loyaltyEnd;
    }
    /**
     * Returns 3600 unless the reply or a setter supplied another value. Zero comes back only when
     * it was sent explicitly.
     */
    public int getRefresh() {
        return refresh;
    }
    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }
    /**
     * Returns the list the deserializer or setRegions stored, not a copy. Modifying it in place
     * alters this response's state for every other reader.
     */
    public List<Region> getRegions() {
        return regions;
    }
    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }

}
