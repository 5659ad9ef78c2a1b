package com.weltadex.news.model;

public class Region {
    private String code;
    private String name;

    public String getCode() { return code; }
    public String getName() { return name; }
}
