package com.weltadex.news.view;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.weltadex.news.R;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.view.adapter.ArticleSummaryAdapter;
import com.weltadex.news.view.fragment.AbstractArticleFragment;
import com.weltadex.news.view.fragment.BrowserFragment;
import com.weltadex.news.view.fragment.GalleryFragment;
import com.weltadex.news.view.fragment.ReaderFragment;
import com.weltadex.news.view.fragment.VideoFragment;

/**
 * Zeigt den Artikel aus den Intent-Daten (articles/_id) als Video, Galerie, Reader oder Webseite.
 */
public class ArticleViewActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Fragment fragment = null;
            Cursor cursor = getContentResolver().query(getIntent().getData(), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fragment = createFragment(cursor);
                }
                cursor.close();
            }
            if (fragment == null) {
                finish();
            } else {
                // ReaderFragment ersetzt "content" durch den Browser
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment, "content")
                        .commit();
            }
        }
    }

    // Reihenfolge wie Analytics.getAnalyticsViewType
    private Fragment createFragment(Cursor cursor) {
        String video = cursor.getString(cursor.getColumnIndex("a_video"));
        if (video != null) {
            VideoFragment fragment = new VideoFragment();
            fragment.setLink(video);
            fragment.setVast(cursor.getString(cursor.getColumnIndex("a_vast")));
            return fragment;
        }
        if (cursor.getInt(cursor.getColumnIndex("a_gallery_size")) > 0) {
            GalleryFragment fragment = new GalleryFragment();
            Bundle args = new Bundle();
            args.putString(GalleryFragment.ARG_GALLERY, cursor.getString(cursor.getColumnIndex("a_gallery")));
            fragment.setArguments(args);
            return fragment;
        }
        String feedTitle = cursor.getString(cursor.getColumnIndex("a_feed_title"));
        String link = cursor.getString(cursor.getColumnIndex("a_link"));
        if (cursor.getInt(cursor.getColumnIndex("a_pages")) > 0) {
            AbstractArticleFragment fragment = new ReaderFragment();
            // Seiten sind unter <Kategorie>/<Artikel> gespeichert
            fragment.setArticleId(cursor.getString(cursor.getColumnIndex("a_category_id")) + "/"
                    + cursor.getString(cursor.getColumnIndex("a_id")));
            fragment.setPublicationDate(ArticleSummaryAdapter.getTimeString(this, getResources(),
                    cursor.getLong(cursor.getColumnIndex("a_publication_date"))));
            fragment.setFeedTitle(feedTitle);
            fragment.setFeedImage(cursor.getString(cursor.getColumnIndex("a_feed_image")));
            if (cursor.getInt(cursor.getColumnIndex("a_feed_show_link")) > 0) {
                fragment.setLink(link);
            }
            return fragment;
        }
        String extraLink = getIntent().getStringExtra("link");
        BrowserFragment fragment = new BrowserFragment();
        fragment.setHeaderVisible(true);
        fragment.setTitle(feedTitle);
        fragment.setLink(TextUtils.isEmpty(extraLink) ? link : extraLink);
        Analytics.getInstance().trackView(Analytics.VIEWTYPE.BROWSER, this);
        GAFacade.trackScreenForCurrentArticle(this, GAFacade.Screen.Browser);
        return fragment;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.up_enter, R.anim.up_exit);
    }
}
