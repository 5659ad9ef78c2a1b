package com.weltadex.news.view;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.weltadex.news.R;
import com.weltadex.news.iab.Inventory;
import com.weltadex.news.iab.Purchase;
import com.weltadex.news.iab.SkuDetails;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.view.adapter.SkuDetailsAdapter;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Kauf der werbefreien Version: SKUs aus tenant.getInadskulist()
public class AdFreeProcess extends IabProcess {

    private final AppSettings appSettings;
    private final Tenant tenant;

    public AdFreeProcess(FragmentActivity activity) {
        super(activity);
        appSettings = AppSettings.getIntance(activity);
        tenant = appSettings.getTenant();
    }

    // ein noch laufender Kauf gilt, sonst Auswahl der Angebote
    @Override
    protected void showDialog(Inventory inv) {
        Purchase purchase = getUnexpectedActivePurchase(inv, getSkuList(), null);
        if (purchase != null) {
            dispose();
            onSuccess(purchase);
            return;
        }
        final List<SkuDetails> list = new ArrayList<SkuDetails>();
        for (String sku : getSkuList()) {
            SkuDetails skuDetails = inv.getSkuDetails(sku);
            if (skuDetails != null) {
                list.add(skuDetails);
            }
        }
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                executeInAppBilling(list.get(id).getSku());
            }
        };
        SimpleDialogFragment.showIabDialog(activity, tenant.getPremiumDialogImage(),
                SimpleDialogFragment.getString(activity, R.string.adFreeMore),
                new SkuDetailsAdapter(activity, list), buttonListener);
    }

    @Override
    protected List<String> getSkuList() {
        String csv = tenant.getInadskulist();
        return TextUtils.isEmpty(csv) ? null : Arrays.asList(csv.replaceAll(" ", "").split(","));
    }

    // Kauf merken (geht mit dem nächsten Laden an den Server) und neu laden
    @Override
    protected void onSuccess(Purchase info) {
        appSettings.setInAdPurchase(getInAppPurchase(info));
        appSettings.setForceReload(true);
        activity.onBackPressed();
    }
}
