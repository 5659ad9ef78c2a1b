/*
 * Background task that loads further articles for a category from the news server and appends them
 * to the local articles table. doInBackground returns OFFLINE without a network, and CLIENT_ERROR
 * when no category id is given or the batch write fails. It returns SERVER_ERROR when the response
 * has no category list, and OK otherwise, in which case it notifies the summary URI of the first
 * id. Only the first returned category is written, its articles numbered after those already
 * stored. That category and its article count stay readable through the getters once the task has
 * run. Cancelling aborts the client's load.
 */
package com.weltadex.news.tools;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.weltadex.news.R;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.model.Category;
import com.weltadex.news.model.ServerResponse;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

import java.util.ArrayList;

public abstract class MoreArticlesTask extends BaseNewsClientTask<String> {

    private static String LOG_TAG = MoreArticlesTask.class.getSimpleName();

    /**
     * Kept in a field so onCancelled can abort a load in progress.
     */
    private NewsClient client;
    private Category category;
    /**
     * Article count from the response. It is set only when the response has at least one category
     * and stays 0 otherwise.
     */
    private int numOfArticles;

    public MoreArticlesTask(FragmentActivity activity, final Dialog progressDialog) {
        super(activity, progressDialog);
    }

    @Override
    protected ReturnCode doInBackground(String... catId) {
        ReturnCode rc;
        // Checked before the ids, so an offline call without ids still returns OFFLINE.
        if (!isNetworkActive(getActivity())) {
            rc = ReturnCode.OFFLINE;
        } else if (catId == null || catId.length == 0){
            // Missing ids are also reported through Analytics.
            Analytics.getInstance().trackError("MoreArticlesTask CATID is missing");
            rc = ReturnCode.CLIENT_ERROR;
        } else {
            // call server
            client = new NewsClient(getActivity());
            ServerResponse serverResponse = client.loadMoreArticles(getAccessToken(), catId);
            if (serverResponse != null && serverResponse.getCategories() != null) {
                // Images are preloaded before the database write.
                if (isPreloadImages()) {
                    preloadImages(serverResponse.getCategories());
                }
                ArrayList<ContentProviderOperation> ops = createOperations(serverResponse);
                try {
                    getActivity().getContentResolver().applyBatch(NewsContentProvider.getAuthority(getActivity()), ops);
                    Uri uri = NewsContentProvider.getUri(getActivity(), "summary", catId[0]);
                    // The notification uses the first requested id, not the id of the category in
                    // the response.
                    getActivity().getContentResolver().notifyChange(uri, null);
                    rc = ReturnCode.OK;
                    Log.d(LOG_TAG, "More articles written to db.");
                } catch (final RemoteException e) {
                    rc = ReturnCode.CLIENT_ERROR;
                    Log.e(LOG_TAG, "Error communicating with content provider: " + e.getMessage());
                } catch (final OperationApplicationException e) {
                    rc = ReturnCode.CLIENT_ERROR;
                    Log.e(LOG_TAG, "Content operations could not be applied: " + e.getMessage());
                }
            } else {
                // A null response or one without a category list counts as a server error. An
                // empty list still ends with OK and writes nothing.
                rc = ReturnCode.SERVER_ERROR;
            }
        }
        return rc;
    }

    private ArrayList<ContentProviderOperation> createOperations(final ServerResponse serverResponse) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (serverResponse.getCategories().size() > 0) {
            category = serverResponse.getCategories().get(0);
            numOfArticles = category.getArticles().size();
            // Positions start one past the existing count: with 20 stored rows at cluster position
            // 1, the new articles begin at 21.
            addInsertsForArticles(ops, appSettings.getTenant(), category, category.getArticles(), Hyphenate.ALL,
                    readNumberOfExistingArticles(category.getId()) + 1);
        }
        return ops;
    }

    /**
     * Counts the category's rows whose a_pos_in_cluster is 1. A cursor without a row leaves 0.
     */
    private int readNumberOfExistingArticles(final String catId) {
        int num = 0;
        Uri count = NewsContentProvider.getUri(getActivity(), "articles");
        Cursor cursor = getActivity().getContentResolver().query(count, new String[]{"count(*)"},
                "a_category_id = ? AND a_pos_in_cluster = 1", new String[]{catId}, null);
        if (cursor.moveToFirst()) {
            num = cursor.getInt(0);
        }
        cursor.close();
        return num;
    }

    @Override
    protected void onOffline(){
        SimpleDialogFragment.show(getActivity(), R.string.offlineTitle, R.string.offlineMessageMoreArticles);
    }

    @Override
    protected void onCancelled(final ReturnCode rc) {
        // client is null if the server call never started; nothing is aborted then.
        if (client != null) {
            client.abortLoad();
        }
    }

    public Category getCategory() {
        return category;
    }

    public int getNumOfArticles(){
        return numOfArticles;
    }

}
