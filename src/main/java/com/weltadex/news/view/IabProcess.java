/*
 * Runs one in-app billing session on top of IabHelper and leaves the dialogs and the result
 * handling to subclasses. start() builds the helper, and its setup callback checks the SKU list
 * and queries the inventory. The inventory then goes to showDialog(), and a chosen SKU goes to
 * executeInAppBilling(). The purchase result comes back through handleActivityResult() to the
 * helper and then to onIabPurchaseFinished(), which releases the helper and calls onSuccess().
 * Each failure step is reported to both trackers, shows an error dialog with a code and disposes
 * the helper, so the session ends.
 */
package com.weltadex.news.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.weltadex.news.R;
import com.weltadex.news.iab.IabHelper;
import com.weltadex.news.iab.IabResult;
import com.weltadex.news.iab.Inventory;
import com.weltadex.news.iab.Purchase;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class IabProcess implements IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener {
    private static final String LOG_TAG = IabProcess.class.getSimpleName();
    /**
     * Codes shown in the error dialog for failures that carry no billing response code of their
     * own.
     */
    protected static final String ERROR_EMPTY_SKU_LIST = "-2000";
    protected static final String ERROR_QUERY_INVETORY = "-2010";
    protected static final String ERROR_LAUNCH_PURCHASE_FLOW = "-2020";

    /**
     * Null before start() and after dispose(). consume() and handleActivityResult() do nothing
     * while it is null.
     */
    private IabHelper inAppBillingHelper;
    /**
     * Package-private so that subclasses in this package can assign it again.
     */
    FragmentActivity activity;

    public IabProcess(FragmentActivity activity) {
        super();
        this.activity = activity;
    }

    public void start() {
        // A second start() while a helper exists does nothing. After dispose() clears the field,
        // start() builds a fresh helper and runs setup again.
        if (inAppBillingHelper == null) {
            // The public key is the concatenation of four string resources, in this order.
            String publicKey = activity.getString(R.string.prefix)
                    + activity.getString(R.string.pub_key1)
                    + activity.getString(R.string.pub_key2)
                    + activity.getString(R.string.pub_key3);

            inAppBillingHelper = new IabHelper(activity, publicKey);

            // enable debug logging (for a production application, you should
            // set this to false).
            inAppBillingHelper.enableDebugLogging(true);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d(LOG_TAG, "Starting setup.");
            inAppBillingHelper.startSetup(this);
        }
    }

    /**
     * The SKU list is checked before the setup result, so an empty list reports the empty-list
     * code even when setup also failed.
     */
    public void onIabSetupFinished(IabResult result) {
        Log.d(LOG_TAG, "Setup finished.");
        List<String> skuList = getSkuList();
        if (skuList == null || skuList.isEmpty()) {
            Analytics.getInstance().trackError("IAB empty sku list");
            GAFacade.trackError(activity, "IAB empty sku list");
            SimpleDialogFragment.show(activity, null, activity.getString(
                    R.string.inAppBillingError, ERROR_EMPTY_SKU_LIST));
            dispose();
        } else if (!result.isSuccess()) {
            Analytics.getInstance()
                    .trackError("IAB setup failed: " + result);
            GAFacade.trackError(activity, "IAB setup failed: " + result);
            SimpleDialogFragment.show(
                    activity,
                    null,
                    activity.getString(R.string.inAppBillingError,
                            String.valueOf(result.getResponse())));
            dispose();
        } else {
            queryInventoryAsync(skuList);
        }
    }

    /**
     * The result arrives in onQueryInventoryFinished(). If another helper operation is still
     * running, the query is not started and the session ends with the query error code.
     */
    protected void queryInventoryAsync(List<String> moreSkus) {
        Log.d(LOG_TAG, "moreSkus=" + moreSkus);
        try {
            inAppBillingHelper.queryInventoryAsync(true, moreSkus, null, this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Analytics.getInstance().trackError(
                    "IAB query inventory failed: " + e);
            GAFacade.trackError(activity, "IAB query inventory failed: " + e);
            SimpleDialogFragment.show(activity, null, activity.getString(
                    R.string.inAppBillingError, ERROR_QUERY_INVETORY));
            dispose();
        }
    }

    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        Log.d(LOG_TAG, "Query inventory finished.");
        // A successful result with a null inventory is handled as a failure too.
        if (!result.isSuccess() || inv == null) {
            Analytics.getInstance().trackError(
                    "IAB quering inventory failed: " + result);
            GAFacade.trackError(activity, "IAB quering inventory failed: "
                    + result);
            SimpleDialogFragment.show(
                    activity,
                    null,
                    activity.getString(R.string.inAppBillingError,
                            String.valueOf(result.getResponse())));
            dispose();
        } else {
            showDialog(inv);
        }
    }

    /**
     * Receives only an inventory from a successful query.
     */
    protected abstract void showDialog(Inventory inv);

    /**
     * A null or empty list ends the session in onIabSetupFinished().
     */
    protected abstract List<String> getSkuList();

    /**
     * Walks skuList in order and skips the inAppConsume SKU and all subscriptions. A purchase
     * whose period has passed is consumed without a listener, and the walk goes on. The first
     * purchase still inside its period is returned. The result is null when no such purchase
     * exists or either argument is null.
     */
    protected Purchase getUnexpectedActivePurchase(Inventory inv,
                                                   List<String> skuList, String inAppConsume) {
        Purchase purchase = null;
        if (inv != null && skuList != null) {
            for (String sku : skuList) {
                purchase = inv.getPurchase(sku);
                if (purchase != null && !sku.equals(inAppConsume) && !"subs".equals(purchase.getItemType())) {
                    Log.d(LOG_TAG, purchase.toString());
                    String inAppPurchase = getInAppPurchase(purchase);

                    Date expirationDate = getExpirationDate(sku, purchase.getPurchaseTime());
                    // With a purchase time T, a SKU "x.1_week" expires at T plus 7 days. An
                    // unrecognised period expires at T itself, so that purchase is consumed.
                    if (new Date().after(expirationDate)) {
                        Analytics.getInstance().trackError("Consume expired purchase: " + inAppPurchase);

                        // purchase has expired - consume
                        Purchase purchaseToConsume = inv.getPurchase(sku);
                        consume(purchaseToConsume, null);
                    } else {
                        Analytics.getInstance().trackError("Unexpected active purchase found: " + inAppPurchase);
                        return purchase;
                    }
                }
            }
        }
        return null;
    }

    protected void executeInAppBilling(String sku) {
        // handleActivityResult() must forward this code so the helper can match the purchase
        // result.
        int REQUEST_CODE = 1565;
        try {
            inAppBillingHelper.launchPurchaseFlow(activity, sku, REQUEST_CODE,
                    this, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            Analytics.getInstance().trackError(
                    "IAB launch purchase flow failed " + e);
            GAFacade.trackError(activity, "IAB launch purchase flow failed "
                    + e);
            SimpleDialogFragment.show(activity, null, activity.getString(
                    R.string.inAppBillingError, ERROR_LAUNCH_PURCHASE_FLOW));
            dispose();
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: " + info);
        // The helper is released before onSuccess(). Any consume() called from onSuccess()
        // therefore does nothing.
        dispose();

        // An item the user already owns is handled as a successful purchase.
        if (result.isSuccess() || (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)) {
            String sku = info.getSku();
            // Keeps the text after the last dot for tracking, so "x.3_month" becomes "3_month". A
            // SKU with no dot, or whose only dot is its last character, is kept whole.
            int idx = sku.lastIndexOf('.');
            if (idx >= 0 && (idx + 1 < sku.length())) {
                sku = sku.substring(idx + 1);
            }
            Analytics.getInstance().trackPurchase(sku);
            GAFacade.trackEvent(activity, GAFacade.Event.Purchase, "Buy " + sku);

            onSuccess(info);
        } else {
            String message = "IAB executing in-app billing failed: " + result
                    + info;
            Analytics.getInstance().trackError(message);
            GAFacade.trackError(activity, message);
            // resonse code -1005 means user cancel purchase
            // no need to display dialog further, user has cancelled this
            // action
            if (result.getResponse() != -1005) {
                SimpleDialogFragment.show(activity, null, activity.getString(
                        R.string.inAppBillingError, info.getOrderId()));
            }
        }
    }

    /**
     * For an in-app item this gives "<package>/inapp/<sku>/purchases/<token>/<time>".
     * Subscriptions use "subscriptions" in that segment instead.
     */
    protected String getInAppPurchase(Purchase info) {
        String result = "subs".equals(info.getItemType()) ? activity.getPackageName() + "/subscriptions/"
                + info.getSku()
                + "/purchases/" + info.getToken() + "/" + info.getPurchaseTime() :
                activity.getPackageName() + "/inapp/" + info.getSku()
                + "/purchases/" + info.getToken() + "/" + info.getPurchaseTime();
        return result;
    }

    abstract protected void onSuccess(Purchase info);

    /**
     * Adds the SKU's period to the purchase time. For "x.3_month" the prefix is cut at the first
     * dot, leaving "3_month", which gives a count of 3 and the period "month", so three calendar
     * months are added. A count that is not a number stays 1, and a period that is not recognised
     * adds nothing.
     */
    @SuppressLint("DefaultLocale")
    Date getExpirationDate(String sku, long purchaseDate) {
        Locale l = Locale.US;
        // A fixed locale keeps the lowercasing independent of the device language. Every period
        // comparison below therefore ignores case.
        sku = sku.toLowerCase(l);

        // sku format: "<prefix>.[<count>_]<period>", e.g. "x.3_month"
        int idx = sku.indexOf(".");
        if (idx >= 0 && (idx + 1 < sku.length())) {
            sku = sku.substring(idx + 1);
        }
        int count = 1;
        idx = sku.indexOf('_');
        if (idx >= 0) {
            try {
                count = Integer.valueOf(sku.substring(0, idx));
            } catch (NumberFormatException e) {
                // keep the default of one unit
            }
            sku = sku.substring(idx + 1);
        }

        Calendar c = Calendar.getInstance(l);
        c.setTime(new Date(purchaseDate));
        if ("day".equalsIgnoreCase(sku)) {
            c.add(Calendar.DATE, count);
        } else if ("week".equals(sku)) {
            c.add(Calendar.DATE, 7 * count);
        } else if ("month".equals(sku)) {
            c.add(Calendar.MONTH, count);
        } else if ("quarter".equals(sku)) {
            c.add(Calendar.MONTH, 3 * count);
        } else if ("year".equals(sku)) {
            c.add(Calendar.YEAR, count);
        }
        return c.getTime();
    }

    /**
     * Failures are only tracked. No dialog is shown and the helper stays alive.
     */
    protected void consume(Purchase purchase,
                           IabHelper.OnConsumeFinishedListener onConsumeFinishedListener) {
        if (inAppBillingHelper != null) {
            try {
                inAppBillingHelper.consumeAsync(purchase,
                        onConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Analytics.getInstance().trackError("IAB consume failed: " + e);
                GAFacade.trackError(activity, "IAB consume failed: " + e);
            }
        }
    }

    /**
     * The field is cleared even when the helper's dispose throws, so a later start() begins again
     * from scratch.
     */
    public void dispose() {
        if (inAppBillingHelper != null) {
            try {
                inAppBillingHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e(LOG_TAG, "IAB dispose failed: " + e);
            }
            inAppBillingHelper = null;
        }
    }

    /**
     * Must be fed from the hosting activity's onActivityResult, or purchases started by
     * executeInAppBilling() never complete.
     */
    public void handleActivityResult(int requestCode, int resultCode,
                                     Intent data) {
        Log.d(LOG_TAG, "handleActivityResult(" + requestCode + ","
                + resultCode + ")");
        if (inAppBillingHelper != null) {
            inAppBillingHelper.handleActivityResult(requestCode, resultCode,
                    data);
        }
    }

}
