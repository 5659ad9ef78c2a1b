// Platzhalter für den Abrechnungsdienst von Google Play (nicht aus einem Repository erhältlich): liefert Artikeldaten, Käufe bricht der Nutzer immer ab.
package com.android.vending.billing;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BillingService {
    // {json, signatur, token}; nur Tests füllen die Liste
    private static final List<String[]> purchases = new ArrayList<String[]>();

    // nur für Tests: ein vorhandener In-App-Kauf
    public static synchronized void addPurchase(String json, String signature) throws JSONException {
        purchases.add(new String[]{json, signature, new JSONObject(json).optString("purchaseToken")});
    }

    // Artikeldaten als JSON, Titel/Preis/Beschreibung aus der SKU gebildet, z. B. "x.3_month"
    public List<String> getSkuDetails(String itemType, List<String> skus) throws JSONException {
        List<String> details = new ArrayList<String>();
        for (String sku : skus) {
            String name = sku.substring(sku.lastIndexOf('.') + 1);
            String[] parts = name.split("_", 2);
            int count = parts.length == 2 && parts[0].matches("\\d+") ? Integer.parseInt(parts[0]) : 1;
            details.add(new JSONObject().put("productId", sku).put("type", itemType)
                    .put("title", name.replace('_', ' '))
                    .put("price", String.format(Locale.GERMANY, "%.2f €", count * 1.99))
                    .put("description", sku).toString());
        }
        return details;
    }

    // {json, signatur, token} der Käufe dieses Typs
    public synchronized List<String[]> getPurchases(String itemType) {
        return "inapp".equals(itemType) ? new ArrayList<String[]>(purchases) : new ArrayList<String[]>();
    }

    // Ergebnis des Kaufdialogs: immer vom Nutzer abgebrochen (1), ohne Kauf
    public Intent purchase(String sku, String itemType) {
        return new Intent().putExtra("RESPONSE_CODE", 1);
    }

    // 0 wenn verbraucht, 8 wenn kein solcher Kauf
    public synchronized int consumePurchase(String token) {
        for (Iterator<String[]> it = purchases.iterator(); it.hasNext(); ) {
            if (token.equals(it.next()[2])) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }
}
