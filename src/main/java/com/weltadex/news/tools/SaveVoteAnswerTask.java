/*
 * Stores a vote locally and then sends it to the server. doInBackground expects exactly four
 * string parameters. The first is matched against a_id when the local articles row is updated, and
 * the second must parse as an integer for that update. All four go to the server with the access
 * token. When offline, a dialog is shown; on success, nothing happens.
 */
package com.weltadex.news.tools;

import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.weltadex.news.R;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

public class SaveVoteAnswerTask extends BaseNewsClientTask<String> {

    public SaveVoteAnswerTask(FragmentActivity activity, Dialog progressDialog) {
        super(activity, progressDialog);
    }

    @Override
    protected BaseNewsClientTask.ReturnCode doInBackground(String... params) {
        BaseNewsClientTask.ReturnCode rc;
        // The offline check runs first, so an offline call with bad parameters returns OFFLINE
        // rather than CLIENT_ERROR.
        if (!isNetworkActive(getActivity())) {
            rc = BaseNewsClientTask.ReturnCode.OFFLINE;
        } else if (params == null || params.length != 4) {
            Analytics.getInstance().trackError("SaveVoteAnswerTask wrong number of parameters");
            rc = ReturnCode.CLIENT_ERROR;
        } else {
            Analytics.getInstance().trackVote();
            // Any failure of the local update, including a non-numeric second parameter, is
            // swallowed so that the server call still runs.
            try {
                ContentValues values = new ContentValues();
                values.put("a_myvote", Integer.parseInt(params[1]));
                Uri uri = NewsContentProvider.getUri(getActivity(), "articles");
                getActivity().getContentResolver().update(uri, values,
                        "a_id=?", new String[]{params[0]});
            } catch (Exception ignored) {
            }
            NewsClient client = new NewsClient(getActivity());
            client.saveVoteAnswer(getAccessToken(), params[0], params[1], params[2], params[3]);
            // OK follows any completed call, because the result of saveVoteAnswer is not
            // inspected.
            rc = ReturnCode.OK;
        }
        return rc;
    }

    @Override
    protected void onSuccess() {
        // does nothing
    }

    @Override
    protected void onOffline() {
        SimpleDialogFragment.show(getActivity(), R.string.offlineTitle,
                R.string.offlineMessage);
    }
}
