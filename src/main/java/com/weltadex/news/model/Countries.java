package com.weltadex.news.model;

import java.util.Map;

// Ländercode -> Name, gelesen von NewsParser
public class Countries {
    private Map<String, String> map;

    public Map<String, String> getMap() { return map; }
    public void setMap(Map<String, String> map) { this.map = map; }
}
