/*
 * Shows the pages of one article in a horizontal flip view, filled from the content provider's
 * "pages" rows whose article id matches. Callers set the article id, feed title, feed image,
 * publication date and link before the fragment is created. onCreate restores those values from
 * saved state and builds the page adapter, onCreateView hands that adapter to the flip view, and
 * onActivityCreated starts the loader whose cursor is swapped into the adapter. Tapping close,
 * swiping up, or over-flipping on a page other than the first finishes the activity; every other
 * shown page is reported to analytics.
 */
package com.weltadex.news.view.fragment;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aphidmobile.flip.FlipViewController;
import com.weltadex.news.R;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.IOLFacade;
import com.weltadex.news.view.SwipeDetector;
import com.weltadex.news.view.SwipeGestureListener;
import com.weltadex.news.view.adapter.ArticlePageAdapter;

public class ReaderFragment extends AbstractArticleFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, SwipeGestureListener, FlipViewController.ViewFlipListener {

    private static final String STATE_ARTICLE_ID = "articleId";
    private static final String STATE_PUBLICATION_DATE = "publicationDate";
    private static final String STATE_FEED_TITLE = "feedTitle";
    private static final String STATE_FEED_IMAGE = "feedImage";
    private static final String STATE_LINK = "link";

    // Single placeholder page used when the loader is reset.
    private static final MatrixCursor EMPTY_CURSOR = new MatrixCursor(ArticlePageAdapter.PROJECTION, 1);

    static {
        // MatrixCursor.addRow throws IllegalArgumentException if the array length differs from the
        // column count of ArticlePageAdapter.PROJECTION. Because the cursor is static, every
        // instance shares this one row.
        EMPTY_CURSOR.addRow(new Object[]{0, "content", 1});
    }

    /**
     * Created in onCreateView; onResume and onPause call into it, so they rely on the view having
     * been created.
     */
    private FlipViewController flipView;
    private CursorAdapter flipAdapter;

    /**
     * Filled through the setters or restored from saved state, and written back in
     * onSaveInstanceState so they survive recreation. articleId picks the pages to query, and link
     * decides whether page clicks are handled.
     */
    private String articleId;
    private String publicationDate;
    private String feedTitle;
    private String feedImage;
    private String link;

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setPublicationDate(String publicationDate) {
        this.publicationDate = publicationDate;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    public void setFeedImage(String feedImage) {
        this.feedImage = feedImage;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.getInstance().trackView(Analytics.VIEWTYPE.READER, getActivity());

        if (savedInstanceState != null) {
            articleId = savedInstanceState.getString(STATE_ARTICLE_ID);
            publicationDate = savedInstanceState.getString(STATE_PUBLICATION_DATE);
            feedTitle = savedInstanceState.getString(STATE_FEED_TITLE);
            feedImage = savedInstanceState.getString(STATE_FEED_IMAGE);
            link = savedInstanceState.getString(STATE_LINK);
        }
        // Page clicks are routed to onClick only when there is a link to open; otherwise the
        // adapter receives null.
        View.OnClickListener clickListener = null;
        if (link != null) {
            clickListener = this;
        }
        // Built here rather than in onCreateView so the restored title, image and date are already
        // in place; onCreateView passes this same adapter to the flip view.
        flipAdapter = new ArticlePageAdapter(getActivity(), clickListener, feedTitle, feedImage, publicationDate);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.reader_fragment, container, false);
        rootView.findViewById(R.id.close).setOnClickListener(this);

        flipView = new FlipViewController(getActivity(), FlipViewController.HORIZONTAL);
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel, which halves
        // the memory of the flip animation bitmaps.
        flipView.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
        flipView.setAdapter(flipAdapter);
        flipView.setOverFlipEnabled(true);
        flipView.setOnViewFlipListener(this);
        // Touches on the flip view go through SwipeDetector, which calls back onSwipeUp and
        // onSwipeDown on this fragment.
        flipView.setOnTouchListener(new SwipeDetector(getActivity(), this));

        // Index 0 places the flip view beneath the inflated children, such as the close button, in
        // drawing order.
        rootView.addView(flipView, 0);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Id 0 is the only loader. After recreation, initLoader reuses an existing loader instead
        // of creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_ARTICLE_ID, articleId);
        outState.putString(STATE_PUBLICATION_DATE, publicationDate);
        outState.putString(STATE_FEED_TITLE, feedTitle);
        outState.putString(STATE_FEED_IMAGE, feedImage);
        outState.putString(STATE_LINK, link);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        // With no article id, no loader is created and null is returned.
        if (articleId != null) {
            Uri uri = NewsContentProvider.getUri(getActivity(), "pages");
            cursorLoader = new CursorLoader(getActivity(),
                    uri,
                    ArticlePageAdapter.PROJECTION,
                    "p_article_id = ?",
                    new String[]{articleId},
                    null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An article with no pages closes the activity instead of showing an empty flip view.
        // Otherwise page 0 is recorded as read because it is the first page shown.
        if (data.getCount() == 0) {
            getActivity().finish();
        } else {
            Analytics.getInstance().initReader("Swipe", data.getCount());
            Analytics.getInstance().readPage(0);

            IOLFacade.logIOLEvent(getActivity(), APIConstants.IOLViewType.Reader);
            GAFacade.trackScreenForCurrentArticle(getActivity(), GAFacade.Screen.Reader);

            flipAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Swaps in the shared one-row placeholder instead of null, so the adapter still has a
        // cursor to draw from once the old one is released.
        flipAdapter.swapCursor(EMPTY_CURSOR);
    }

    @Override
    public void onClick(View v) {
        // The two checks are separate ifs; a view id matches at most one of them.
        if (v.getId() == R.id.close) {
            getActivity().finish();
        }
        if (v.getId() == R.id.link) {
            BrowserFragment fragment = new BrowserFragment();
            fragment.setHeaderVisible(true);
            fragment.setLink(link);
            fragment.setTitle(feedTitle);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, "content")
                    .commit();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed.
        return false;
    }

    @Override
    public void onSwipeUp() {
        getActivity().finish();
    }

    @Override
    public void onSwipeDown() {
    }

    @Override
    public void onResume() {
        super.onResume();

        flipView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        flipView.onPause();
    }

    @Override
    public void onViewFlipped(View view, int position) {
        // An over-flip on any position except 0 closes the reader. An over-flip at position 0
        // falls through to the else branch and is counted as reading page 0 again.
        if (flipView.isOverFlipped() && position != 0) {
            getActivity().finish();
        } else {
            Analytics.getInstance().readPage(position);

            IOLFacade.logIOLEvent(getActivity(), APIConstants.IOLViewType.Reader);
            GAFacade.trackScreenForCurrentArticle(getActivity(), GAFacade.Screen.Reader);
        }
    }

}
