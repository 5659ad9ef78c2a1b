package com.weltadex.news.iab;

import org.json.JSONException;
import org.json.JSONObject;

// Ein Kauf, wie Google Play ihn als JSON liefert
public class Purchase {
    private final String itemType;
    private final String json;
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final String token;

    public Purchase(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        token = o.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + json;
    }
}
