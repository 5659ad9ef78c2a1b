package com.weltadex.news.iab;

import org.json.JSONException;
import org.json.JSONObject;

// Angaben zu einem Artikel, wie Google Play sie als JSON liefert
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;
    private final String description;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        title = o.optString("title");
        price = o.optString("price");
        description = o.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
