package com.weltadex.news.model;

// Aktion, die beim Laden als Dialog angeboten wird
public class Event {
    private String name;
    private String image;
    private String message;
    private String yes;
    private String later;
    private String no;
    private String link;
    private boolean reload;
    private boolean trackYesNo;
    private boolean trackLater;
    private String sharingmessage;
    private String sharingtitle;
    private String choosertitle;
    private String twittermessage;

    public String getName() { return name; }
    public String getImage() { return image; }
    public String getMessage() { return message; }
    public String getYes() { return yes; }
    public String getLater() { return later; }
    public String getNo() { return no; }
    public String getLink() { return link; }
    public boolean isReload() { return reload; }
    public boolean isTrackYesNo() { return trackYesNo; }
    public boolean isTrackLater() { return trackLater; }
    public String getSharingmessage() { return sharingmessage; }
    public String getSharingtitle() { return sharingtitle; }
    public String getChoosertitle() { return choosertitle; }
    public String getTwittermessage() { return twittermessage; }
}
