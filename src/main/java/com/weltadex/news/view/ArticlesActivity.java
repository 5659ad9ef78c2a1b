package com.weltadex.news.view;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weltadex.news.R;
import com.weltadex.news.data.ArticlesTable;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.BaseNewsClientTask;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.adapter.ArticleCursorAdapter;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

/**
 * Ähnliche Artikel eines Clusters (Extra "clusterId").
 */
public class ArticlesActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private ArticleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.list_default, null);
        setContentView(rootView);

        int backgroundColor = AppSettings.backgroundColor;
        rootView.setBackgroundColor(backgroundColor);
        UiUtils.setBackgroundDrawable(rootView.findViewById(R.id.divider), UiUtils.getDivider(backgroundColor));
        rootView.findViewById(R.id.close).setOnClickListener(this);
        FontUtils.findBoldTextView(rootView, R.id.title).setText(R.string.similar_articles_title);

        adapter = new ArticleCursorAdapter(this);
        ListView listView = UiUtils.getListView(rootView, backgroundColor);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        if (savedInstanceState == null) {
            Analytics.getInstance().trackSimilar();
            Analytics.getInstance().trackView(Analytics.VIEWTYPE.SIMILAR, this);
            GAFacade.trackScreenForCurrentArticle(this, GAFacade.Screen.SimilarArticles);
        }
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this,
                NewsContentProvider.getUri(this, NewsContentProvider.PATH_SEGMENT_SIMILAR, getIntent().getStringExtra("clusterId")),
                ArticlesTable.DEFAULT_PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticleCursorAdapter.ArticlesRowHolder holder = (ArticleCursorAdapter.ArticlesRowHolder) view.getTag();
        Cursor cursor = (Cursor) adapter.getItem(position);
        AppSettings appSettings = AppSettings.getIntance(this);

        // dieselben Prüfungen wie in der Zusammenfassung
        if (cursor.getInt(cursor.getColumnIndex("a_premium")) > 0 && !appSettings.isPremiumContent()) {
            SimpleDialogFragment.show(this, null, appSettings.getTenant().getPremiumCategory(
                    getString(R.string.premium_content_description_this_article)));
        } else if (!holder.startReader && !BaseNewsClientTask.isNetworkActive(this)) {
            SimpleDialogFragment.showOffline(this, R.string.offlineTitle, R.string.offlineMessageContent);
        } else {
            Intent intent = new Intent(this, holder.startReader ? ReaderActivity.class : ArticleViewActivity.class);
            intent.setData(ContentUris.withAppendedId(NewsContentProvider.getUri(this, "articles"), holder.id));
            startActivity(intent);
            overridePendingTransition(R.anim.down_enter, R.anim.down_exit);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.wait, R.anim.down_exit);
    }
}
