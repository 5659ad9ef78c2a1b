/*
 * Makes sure the local database holds the articles similar to a given one. It first queries the
 * similar URI for the tag's cluster id. Only if nothing is stored yet and the network is up does
 * it download the similar articles and write them in one batch. Each fetched article other than
 * the source is tagged with the cluster id and inserted, with its pages, under the source's
 * category and category position. The client is kept in a field so that a cancel can abort a
 * running download.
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
import com.weltadex.news.model.Article;
import com.weltadex.news.model.ServerResponse;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

import java.util.ArrayList;

public abstract class SimilarArticlesTask extends BaseNewsClientTask<ArticleTag> {

    private static String LOG_TAG = SimilarArticlesTask.class.getSimpleName();

    /**
     * Set only when a download starts; it stays null on the cached and offline paths, which
     * onCancelled relies on.
     */
    private NewsClient client;

    public SimilarArticlesTask(FragmentActivity activity, Dialog progressDialog) {
        super(activity, progressDialog);
    }

    @Override
    protected BaseNewsClientTask.ReturnCode doInBackground(ArticleTag... params) {
        // First check if the DB already contains more than one article with the given cluster id.
        Uri uri = Uri.withAppendedPath(NewsContentProvider.getUri(getActivity(),
                "similar"), params[0].clusterId);
        // Only the row count matters, so a single column is projected and the cursor is closed
        // straight after counting.
        Cursor c = getActivity().getContentResolver().query(uri, new String[]{"a_id"}, null, null, null);
        int count = c.getCount();
        c.close();

        ReturnCode rc;
        // Any stored row, even just one, skips the download and reports OK without touching the
        // network.
        if (count > 0) {
            rc = ReturnCode.OK;
        } else if (!isNetworkActive(getActivity())) {
            rc = ReturnCode.OFFLINE;
        } else {
            client = new NewsClient(getActivity());
            ServerResponse response = client.loadSimilarArticles(getAccessToken(), params[0].articleId);

            // A missing response or a missing article list counts as a server error, and nothing
            // is written.
            if (response == null || response.getArticles() == null) {
                rc = ReturnCode.SERVER_ERROR;
            } else {
                if (isPreloadImages()) {
                    preloadArticleImages(response.getArticles());
                }
                final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                // positions in the cluster for similar articles start at 2
                int posInCluster = 2;
                // The source article is skipped by id, so its own row is left alone. For example,
                // if the server returns [source, X, Y], X gets cluster position 2 and Y gets 3.
                for (Article a : response.getArticles()) {
                    a.setClusterId(params[0].clusterId);
                    if (!a.getId().equals(params[0].articleId)) {
                        addInsertArticle(operations, params[0].categoryId, a,
                                params[0].posInCategory, posInCluster++, Hyphenate.ALL, false);
                        addInsertPages(operations, params[0].categoryId, a.getId(), a.getHtml());
                    }
                }
                try {
                    // All inserts go through one applyBatch call, and either exception maps to
                    // CLIENT_ERROR.
                    getActivity().getContentResolver().applyBatch(NewsContentProvider.getAuthority(getActivity()), operations);
                    Log.d(LOG_TAG, "Similar articles written to db.");
                    rc = ReturnCode.OK;
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "Error communicating with content provider: " + e.getMessage());
                    rc = ReturnCode.CLIENT_ERROR;
                } catch (OperationApplicationException e) {
                    Log.e(LOG_TAG, "Content operations could not be applied: " + e.getMessage());
                    rc = ReturnCode.CLIENT_ERROR;
                }
            }
        }
        return rc;
    }

    @Override
    protected void onOffline() {
        SimpleDialogFragment.show(getActivity(), R.string.offlineTitle,
                R.string.offlineMessageSimilarArticles);
    }

    @Override
    protected void onCancelled(ReturnCode rc) {
        // A cancel before any download began does nothing, because client is still null.
        if (client != null) {
            client.abortLoad();
        }
    }
}
