/*
 * Sends one string to the server, together with the access token, when the network is active. Any
 * parameter count other than one is tracked as an error and yields CLIENT_ERROR. The offline and
 * success callbacks are both empty, so the user sees no feedback either way.
 */
package com.weltadex.news.tools;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

public class SendNotificationInfoTask extends BaseNewsClientTask<String> {

    public SendNotificationInfoTask(FragmentActivity activity, Dialog progressDialog) {
        super(activity, progressDialog);
    }

    @Override
    protected BaseNewsClientTask.ReturnCode doInBackground(String... params) {
        BaseNewsClientTask.ReturnCode rc;
        if (!isNetworkActive(getActivity())) {
            rc = BaseNewsClientTask.ReturnCode.OFFLINE;
        } else if (params == null || params.length != 1) {
            Analytics.getInstance().trackError("SendNotificationInfoTask wrong number of parameters");
            rc = ReturnCode.CLIENT_ERROR;
        } else {
            NewsClient client = new NewsClient(getActivity());
            client.sendNotificationInfo(getAccessToken(), params[0]);
            // The client result is not checked, so reaching this point always gives OK.
            rc = ReturnCode.OK;
        }
        return rc;
    }

    @Override
    protected void onOffline() {
        // does nothing
    }

    @Override
    protected void onSuccess() {
        // does nothing
    }
}
