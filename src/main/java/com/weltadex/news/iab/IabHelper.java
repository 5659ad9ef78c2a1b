package com.weltadex.news.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

// In-App-Abrechnung über Google Play: Einrichtung, Inventar, Kauf, Verbrauch.
// Ergebnisse kommen auf dem Hauptthread; ein Kauf zählt nur mit gültiger Signatur zum öffentlichen Schlüssel.
public class IabHelper {
    private static final String LOG_TAG = IabHelper.class.getSimpleName();

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private final String publicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private BillingService service;
    // laufende asynchrone Operation, sonst null
    private String asyncOperation;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String publicKey) {
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // statt der Bindung an Google Play
        service = new BillingService();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    queryType(inv, ITEM_TYPE_INAPP, querySkuDetails ? moreItemSkus : null);
                    queryType(inv, ITEM_TYPE_SUBS, querySkuDetails ? moreSubsSkus : null);
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response: " + e);
                    inv = null;
                }
                logDebug("Query inventory: " + result);
                asyncOperation = null;
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    // nur Käufe mit gültiger Signatur kommen ins Inventar
    private void queryType(Inventory inv, String itemType, List<String> skus) throws JSONException {
        for (String[] p : service.getPurchases(itemType)) {
            if (verify(p[0], p[1])) {
                inv.addPurchase(new Purchase(itemType, p[0]));
            } else {
                Log.w(LOG_TAG, "Purchase signature verification failed: " + p[0]);
            }
        }
        if (skus != null) {
            for (String json : service.getSkuDetails(itemType, skus)) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        this.requestCode = requestCode;
        purchaseListener = listener;
        // statt des Kaufdialogs von Google Play: dessen Ergebnis
        final Intent data = service.purchase(sku, ITEM_TYPE_INAPP);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, Activity.RESULT_OK, data);
            }
        });
    }

    // wertet das Ergebnis des Kaufdialogs aus; false, wenn es nicht zu einem laufenden Kauf gehört
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncOperation = null;

        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED
                : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        Purchase purchase = null;
        IabResult result;
        if (resultCode != Activity.RESULT_OK || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (response != BILLING_RESPONSE_RESULT_OK || json == null) {
            result = new IabResult(json == null ? IABHELPER_BAD_RESPONSE : response, "Problem purchasing item.");
        } else {
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, json);
                result = verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.")
                        : new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku());
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data: " + e);
            }
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        handler.post(new Runnable() {
            @Override
            public void run() {
                int response = service.consumePurchase(purchase.getToken());
                IabResult result = new IabResult(response, "Consume of sku " + purchase.getSku());
                logDebug(result.toString());
                asyncOperation = null;
                if (listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    public void dispose() throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                    + asyncOperation + ") is in progress.");
        }
        service = null;
        purchaseListener = null;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    // SHA1withRSA-Signatur des Kauf-JSON, geprüft mit dem öffentlichen Schlüssel (Base64, X.509)
    private boolean verify(String json, String signature) {
        if (TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            sig.update(json.getBytes(Charset.forName("UTF-8")));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(LOG_TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(LOG_TAG, msg);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
