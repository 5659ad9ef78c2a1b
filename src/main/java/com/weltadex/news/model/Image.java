package com.weltadex.news.model;

// Bild einer Galerie
public class Image {
    private String image;
    private String text;
    private String imgauthor;

    public String getImage() { return image; }
    public String getText() { return text; }
    public String getImgauthor() { return imgauthor; }
}
