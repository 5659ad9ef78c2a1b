/*
 * Asks the server, with the access token, to set premium status whenever the network is active;
 * the parameters are ignored. Because the class is abstract, it is only used through subclasses.
 */
package com.weltadex.news.tools;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

public abstract class SetPremiumTask extends BaseNewsClientTask<String> {

    public SetPremiumTask(FragmentActivity activity, Dialog progressDialog) {
        super(activity, progressDialog);
    }

    @Override
    protected BaseNewsClientTask.ReturnCode doInBackground(String... params) {
        BaseNewsClientTask.ReturnCode rc;
        if (!isNetworkActive(getActivity())) {
            rc = BaseNewsClientTask.ReturnCode.OFFLINE;
        } else {
            NewsClient client = new NewsClient(getActivity());
            client.setPremium(getAccessToken());
            // OK follows any completed setPremium call, because its result is not inspected.
            rc = ReturnCode.OK;
        }
        return rc;
    }
}
