package com.weltadex.news.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.weltadex.news.R;
import com.weltadex.news.iab.IabResult;
import com.weltadex.news.iab.Inventory;
import com.weltadex.news.iab.Purchase;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.SetPremiumTask;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

import java.util.List;

/**
 * Grants premium for sharing the app, not for a purchase, while reusing the IabProcess callbacks.
 * start() skips billing setup and shows a recommend-sharing dialog at once, and choosing yes
 * launches the share client. Setup and dispose are no-ops here. Any activity result forwarded to
 * this object calls onSuccess(null), which sets premium and runs SetPremiumTask at most once per
 * instance.
 */
public abstract class SetPremiumProcess extends IabProcess {
    private static final String LOG_TAG = SetPremiumProcess.class.getSimpleName();

    private final AppSettings appSettings;
    private final Tenant tenant;
    private final int messageTitleId;
    /**
     * Stops a second activity result from setting premium and running the task again.
     */
    private boolean isPremiumSet = false;

    public SetPremiumProcess(FragmentActivity activity, int messageTitleId) {
        super(activity);
        this.activity = activity;
        this.messageTitleId = messageTitleId;
        appSettings = AppSettings.getIntance(activity);
        tenant = appSettings.getTenant();
    }

    @Override
    public void start() {
        // No helper is built. The dialog gets a null inventory, which it does not use.
        showDialog(null);
    }

    @Override
    protected void showDialog(final Inventory inv) {
        Log.d(LOG_TAG, "showDialog()");

        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.positiveButton) {
                    startSharing();
                }
            }
        };

        // The formal text replaces the default only for formal tenants. If that resource is
        // missing, the default text stays.
        String description = SimpleDialogFragment.getString(activity, R.string.premium_description_recommend);
        if (tenant.isFormal()) {
            try {
                description = SimpleDialogFragment.getString(activity, R.string.premium_description_recommendFormal);
            } catch (Resources.NotFoundException nfe) {
                // nothing to do - base description will be used
            }
        }
        // Title and description are joined into one centred HTML block, separated by a blank line.
        String message = "<center>"
                + SimpleDialogFragment.getString(activity, messageTitleId) + "<br/><br/>"
                + description + "</center>";
        SimpleDialogFragment.showCustom(activity, String.valueOf(R.drawable.dialog_recommend), message, buttonListener,
                activity.getString(R.string.yes), null, activity.getString(R.string.no));
    }

    private void startSharing() {
        Analytics.getInstance().trackSharing("Undefined", "OK", Analytics.SHARETYPE.PREMIUM);
        GAFacade.trackEvent(activity, GAFacade.Event.Sharing, "ShareApp");

        UiUtils.startAppShareClient(activity, appSettings, tenant);
    }


    @Override
    public void onIabSetupFinished(IabResult result) {
        // inforced do nothing
    }

    @Override
    public void dispose() {
        // intentionally does not dispose anything
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // override - intentionally do not call super at all
        Log.d(LOG_TAG, "handleActivityResult(" + requestCode + "," + resultCode + ")");
        // Calls the no-op dispose() above, so nothing is released.
        dispose();
        // Every result is handled as success, whatever the request code, the result code or the
        // data.
        onSuccess(null);
    }

    @Override
    protected List<String> getSkuList() {
        return null;
    }

    @Override
    protected void onSuccess(Purchase info) {
        // set access
        if (!isPremiumSet) {
            // force premium set
            isPremiumSet = true;
            // Set before the task starts, so the local settings change even if the task fails.
            appSettings.setPremium(3);

            SetPremiumTask task = new SetPremiumTask(activity, null) {
                @Override
                protected void onSuccess() {
                }
            };
            // The cast passes null as the whole varargs array, not as an array holding one null
            // element.
            task.execute((String[]) null);
        }
    }
}
