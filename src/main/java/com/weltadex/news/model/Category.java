package com.weltadex.news.model;

import java.util.ArrayList;
import java.util.List;

public class Category {
    private String id;
    private String name;
    private String image;
    private String color;
    private String text;
    private String link;
    private String language;
    private String adZone;
    private String ivwCode;
    private boolean local;
    private boolean input;
    private boolean search;
    private boolean top;
    private boolean fixed;
    private boolean moreArticles;
    private int premium;
    private long loyaltyStart;
    private List<String> read;
    private List<Article> articles = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    // nur im Client: Sortierposition
    private int position;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public String getImage() { return image; }
    public String getColor() { return color; }
    public String getText() { return text; }
    public String getLink() { return link; }
    public String getLanguage() { return language; }
    public String getAdZone() { return adZone; }
    public String getIvwCode() { return ivwCode; }
    public boolean isLocal() { return local; }
    public boolean isInput() { return input; }
    public boolean isSearch() { return search; }
    public boolean isTop() { return top; }
    public boolean isFixed() { return fixed; }
    public boolean isMoreArticles() { return moreArticles; }
    public int getPremium() { return premium; }
    public long getLoyaltyStart() { return loyaltyStart; }
    public List<String> getRead() { return read; }
    public List<Article> getArticles() { return articles; }
    public void setArticles(List<Article> articles) { this.articles = articles; }
    public List<Category> getCategories() { return categories; }
    public void setCategories(List<Category> categories) { this.categories = categories; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
}
