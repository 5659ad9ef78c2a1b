/*
 * Gates premium content behind either a login or an in-app purchase, with SKUs taken from the app
 * settings. When billing is unavailable and login text exists, setup shows a login-only dialog and
 * skips the inventory query. Otherwise, once the inventory is loaded, an active purchase grants
 * access at once. Without one, a dialog offers login or purchase. Choosing purchase lists the SKU
 * details the inventory returned, and picking one launches the purchase flow.
 */
package com.weltadex.news.view;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.weltadex.news.R;
import com.weltadex.news.iab.IabHelper;
import com.weltadex.news.iab.IabResult;
import com.weltadex.news.iab.Inventory;
import com.weltadex.news.iab.Purchase;
import com.weltadex.news.iab.SkuDetails;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.view.adapter.SkuDetailsAdapter;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class PremiumContentProcess extends IabProcess {
  private static final String LOG_TAG = PremiumContentProcess.class
      .getSimpleName();

  private AppSettings appSettings;
  private String image;
  private String message;
  private String loginText;
  private String buyText;

  public PremiumContentProcess(FragmentActivity activity, String image,
      String message, String loginText, String buyText) {
    super(activity);
    this.activity = activity;
    appSettings = AppSettings.getIntance(activity);
    this.image = image;
    this.message = message;
    this.loginText = loginText;
    this.buyText = buyText;
  }

  @Override
  public void onIabSetupFinished(IabResult result) {
    // handle BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE error
    // by showing a simplified dialog with login button only
    if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
        && !TextUtils.isEmpty(loginText)) {
      // This dialog uses the tenant's premium image, not the image passed to the constructor.
      String image = appSettings.getTenant().getPremiumDialogImage();
      SimpleDialogFragment.showPremiumContentDialogWithoutIab(activity, image,
          result.getMessage(), loginText);
    } else {
      super.onIabSetupFinished(result);
   }
  }

  // grants access for an already active purchase, otherwise offers login or purchase
  @Override
  protected void showDialog(final Inventory inv) {
    // The inAppConsume SKU is excluded from the search, and any expired purchases are consumed on
    // the way.
    Purchase purchase = getUnexpectedActivePurchase(inv, getSkuList(),
            appSettings.getInAppConsume());
    if (purchase != null) {
      // Releases the helper before access is granted, because no purchase flow follows.
      dispose();
      onSuccess(purchase);
    } else {
      DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // A click on positiveButton opens the login and a click on neutralButton opens the SKU
          // list. Any other button only closes the dialog.
          if (which == R.id.positiveButton) {
            BrowserActivity.showLogin(activity,
                appSettings.getAccessToken());
          } else if (which == R.id.neutralButton) {
            showSkuSelectionDialog(inv);
          }
        }
      };

      SimpleDialogFragment.showCustom(activity, image, message, buttonListener,
          R.drawable.dialogb_yes, loginText, R.drawable.dialogb_subscribe,
          buyText, 0, activity.getString(R.string.premium_content_no));
    }
  }

  /**
   * SKUs the inventory has no details for are left out. Positions in the dialog therefore follow
   * this filtered list, not skuList.
   */
  protected void showSkuSelectionDialog(Inventory inv) {
    Log.d(LOG_TAG, "showDialog()");
    final List<SkuDetails> list = new ArrayList<SkuDetails>();
    List<String> skuList = getSkuList();
    if (inv != null && skuList != null) {
      for (String sku : skuList) {
        SkuDetails skuDetails = inv.getSkuDetails(sku);
        if (skuDetails != null) {
          list.add(skuDetails);
        }
      }
    }
    SkuDetailsAdapter adapter = new SkuDetailsAdapter(activity, list);
    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // id is the clicked row's position in the filtered list.
        executeInAppBilling(list.get(id).getSku());
      }
    };

    Tenant tenant = appSettings.getTenant();

    SimpleDialogFragment.showIabDialog(activity,
            tenant.getPremiumDialogImage(), tenant.getPremiumInapp(), adapter,
        buttonListener);
  }

  @Override
  protected List<String> getSkuList() {
    return appSettings.getInAppSkuList();
  }
}
