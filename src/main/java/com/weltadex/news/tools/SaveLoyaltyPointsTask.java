/*
 * Background task that posts the loyalty points stored in AppSettings to the server and, when a
 * reply comes back, stores the points and missing points the server returns. The string parameters
 * are not used. A null response, which NewsClient returns for any failure, maps to SERVER_ERROR.
 */
package com.weltadex.news.tools;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.weltadex.news.model.ServerResponse;

public class SaveLoyaltyPointsTask extends BaseNewsClientTask<String> {

  public SaveLoyaltyPointsTask(FragmentActivity activity, final Dialog progressDialog) {
    super(activity, progressDialog);
  }

  @Override
  protected ReturnCode doInBackground(String... parameters) {

    NewsClient newsClient = new NewsClient(getActivity());
    final ServerResponse response = newsClient.saveLoyaltyPoints(appSettings.getAccessToken(), appSettings.getLoyaltyPoints());

    ReturnCode code;
    if (response != null) {
        appSettings.setLoyaltyPoints(response.getLoyaltyPoints(), response.getMissingPoints());
      code = ReturnCode.OK;
    } else {
      code = ReturnCode.SERVER_ERROR;
    }

    return code;

  }
  
  /**
   * Nothing more is needed on success, because the points were already saved in doInBackground.
   */
  @Override
    protected void onSuccess() {
        
    }

}
