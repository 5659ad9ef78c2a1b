package com.weltadex.news.model;

// Inhaltselement einer Sammelseite (als JSON in a_content gespeichert)
public class ContentElement {
    private String id;
    private String text;
    private String image;
    private String link;
    private int height;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
}
