/*
 * Loads a tenant configuration on a background thread through NewsClient, using the first
 * parameter as the tenant code. doInBackground maps each outcome to a ReturnCode: OFFLINE without
 * a network, CLIENT_ERROR when the code is missing or the response has no config, SERVER_ERROR
 * when there is no response, and OK once the tenant is stored. The onClientError and onCancelled
 * overrides of BaseNewsClientTask show a message dialog and abort the load. getTenant stays null
 * until a run returns OK.
 */
package com.weltadex.news.tools;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.weltadex.news.R;
import com.weltadex.news.model.ServerResponse;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

/**
 * Long running task in the background thread to load tenant configuration.
 */
public abstract class ConfigTask extends BaseNewsClientTask<String> {


    /**
     * Set on the background thread only when the result is OK, then read through getTenant.
     */
    private Tenant       tenant;
    /**
     * Kept in a field so onCancelled can abort the load in progress.
     */
    private NewsClient   client;

    /**
     * Constructor
     * 
     * @param activity associated activity
     * @param progressDialog associated progressDialog
     */
    public ConfigTask(FragmentActivity activity, Dialog progressDialog) {
        super(activity, progressDialog);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected ReturnCode doInBackground(String... params) {

        if (!isNetworkActive(getActivity())) {
            return ReturnCode.OFFLINE;
        }

        // A missing tenant code is reported to analytics before CLIENT_ERROR is returned.
        if (params == null || params.length == 0) {
            Analytics.getInstance().trackError("ConfigTask tenant code is missing");
            return ReturnCode.CLIENT_ERROR;
        }

        client = new NewsClient(getActivity());
        // Only params[0] is used; any further parameters are ignored.
        ServerResponse response = client.loadConfig(getAccessToken(), params[0]);

        if (response != null) {
            if (response.getConfig() != null) {
                tenant = response.getConfig();
                // The tenant gets the activity context before OK is returned.
                tenant.setContext(getActivity());
                return ReturnCode.OK;
            } else {
                return ReturnCode.CLIENT_ERROR;
            }
        } else {

            return ReturnCode.SERVER_ERROR;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.weltadex.news.tools.BaseNewsClientTask#onClientError()
     */
    @Override
    protected void onClientError() {
        // The same unknownShortname message is shown for every client error.
        SimpleDialogFragment.show(getActivity(), R.string.messageTitle, R.string.unknownShortname);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.weltadex.news.tools.BaseNewsClientTask#onCancelled(com.weltadex.news.tools.BaseNewsClientTask.ReturnCode)
     */
    @Override
    protected void onCancelled(ReturnCode rc) {
        // client is still null if the task is cancelled before doInBackground creates it.
        if (client != null) {
            client.abortLoad();
        }
    }

    /**
     * Gets tenant
     * 
     * @return tenant
     */
    public Tenant getTenant() {
        return tenant;
    }

}
