package com.weltadex.news.model;

// Quelle (Herausgeber) eines Artikels
public class Feed {
    private String id;
    private String title;
    private String image;
    private String language;
    private String content;
    private String track;
    private boolean showlink;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getImage() { return image; }
    public String getLanguage() { return language; }
    public String getContent() { return content; }
    public String getTrack() { return track; }
    public boolean isShowlink() { return showlink; }
}
