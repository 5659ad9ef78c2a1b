/*
 * Background pass that hyphenates stored article summaries and records their line counts. It
 * queries articles whose line count is still 0 and whose summary is longer than 240 characters,
 * runs each summary through HyphenatorFacade and collects one update per row. It writes all
 * updates in a single batch, then notifies the summary URI of each affected category. The static
 * activeTask field lets only the most recently constructed task finish: each new task replaces it
 * and stopActiveTask clears it. A running task whose reference no longer matches stops at its next
 * row without writing anything.
 */
package com.weltadex.news.tools;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.weltadex.news.data.NewsContentProvider;

import java.util.ArrayList;
import java.util.HashSet;

public class HyphenationTask extends AsyncTask<Void, Void, Void> {
    private static final String LOG_TAG = HyphenationTask.class.getSimpleName();

    private static final String[] PROJECTION = new String[]{
            "_id",
            "a_feed_language",
            "a_summary",
            "a_category_id",
            "a_summary_lines"
    };

    /**
     * Indices into PROJECTION; a_summary_lines is only selected, and no index reads it here.
     */
    private static final int COL_ID = 0;
    private static final int COL_LANGUAGE = 1;
    private static final int COL_SUMMARY = 2;
    private static final int COL_CATEGORY_ID = 3;

    /**
     * Volatile, so a change made on another thread is seen by the loop in doInBackground.
     */
    private static volatile HyphenationTask activeTask;
    public static void stopActiveTask (){
        activeTask = null;
    }

    private final FragmentActivity activity;
    private final HyphenatorFacade hyphenatorFacade;

    public HyphenationTask(final FragmentActivity activity, final HyphenatorFacade hyphenatorFacade) {
        this.activity = activity;
        this.hyphenatorFacade = hyphenatorFacade;
        // Registering in the constructor means a newer task stops an older one even before the
        // newer one is executed.
        activeTask = this;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        Log.d(LOG_TAG, "summaries update started");
        long start = System.currentTimeMillis();

        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        HashSet<String> categoryIds = new HashSet<>();
        Uri uri = NewsContentProvider.getUri(activity, "articles");
        // Picks rows not yet processed. A processed row gets its layout line count, which is at
        // least 1 for a summary this long, so it is not picked again.
        String where = "a_summary_lines = 0 AND  Length (a_summary) > 240";
        Cursor cursor = activity.getContentResolver().query(uri, PROJECTION, where, null, null);
        while (cursor.moveToNext()){
            synchronized (LOG_TAG) {
                // Checked once per row. A stopped task closes the cursor and returns before
                // applyBatch, so none of the updates built so far are written.
                if (activeTask != this) {
                    Log.d(LOG_TAG, "summaries update stopped, after " + (System.currentTimeMillis() - start) + "ms");
                    cursor.close();
                    return null;
                }
            }
            String summary = cursor.getString(COL_SUMMARY);
            HyphenatorFacade.HyphenatorResult hyphenatorResult = hyphenatorFacade.hyphenate(cursor.getString(COL_LANGUAGE), summary);
            ContentValues cv = new ContentValues();
            cv.put("a_summary", hyphenatorResult.text);
            cv.put("a_summary_lines", hyphenatorResult.lines);
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri)
                    .withSelection("_id = ?", new String[]{cursor.getString(COL_ID)})
                    .withValues(cv)
                    .build();
            operationList.add(operation);
            // Collected in a set, so a category with many updated articles gets one notification.
            categoryIds.add(cursor.getString(COL_CATEGORY_ID));
        }
        cursor.close();

        // write to db
        try {
            // All updates go through one applyBatch call. On either caught exception the
            // notifications are skipped.
            activity.getContentResolver().applyBatch(NewsContentProvider.getAuthority(activity), operationList);
            // notify UI
            for (String catId : categoryIds){
                activity.getContentResolver().notifyChange(NewsContentProvider.getUri(activity, "summary", catId), null);
            }
        } catch (final RemoteException e) {
            Log.e(LOG_TAG, "Error communicating with content provider: " + e.getMessage());
        } catch (final OperationApplicationException e) {
            Log.e(LOG_TAG, "Content operations could not be applied: " + e.getMessage());
        }
        Log.d(LOG_TAG, operationList.size() + " summaries updated, in " + (System.currentTimeMillis() - start) + "ms");
        return null;
    }
}
