/*
 * Feeds a flip view with one page per article row of a cursor, and slots ad pages and an optional
 * closing "page11" page in among them. Adapter positions map to cursor rows by subtracting the
 * inline ad views already placed before them (getAdViewsBefore), and getCount reserves extra pages
 * for ads still expected. One ad at a time moves through AdViewState: createAdView prefetches it,
 * getView places it inline or onViewFlipped shows it as a popup, and then newAdViewIndex moves on
 * by the configured distance. Each row is shown either as a summary page (SummaryItemHolder) or,
 * when it carries JSON content elements, as a content page (ContentHolder), and getViewFor swaps
 * recycled views between the two kinds through a one-view buffer. getLoader must run before
 * loyalty point clicks can notify the content URI, and the owner forwards onResume, onPause and
 * onDestroy to the sensor images and ad views.
 */
package com.weltadex.news.view.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.aphidmobile.flip.FlipViewController;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.weltadex.news.R;
import com.weltadex.news.ad.AdAdapter;
import com.weltadex.news.ad.AdView;
import com.weltadex.news.model.AdSettings;
import com.weltadex.news.model.ContentElement;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.ArticleTag;
import com.weltadex.news.tools.BaseNewsClientTask;
import com.weltadex.news.tools.BitmapLru;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.IOLFacade;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.BaseFragmentActivity;
import com.weltadex.news.view.LoyaltyPointAnimator;
import com.weltadex.news.view.fragment.SummaryFlipFragment;
import com.weltadex.news.view.ui.SensorImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Works on the superclass fields mContext, mCursor and mDataValid and on its getImageLoader().
 * Outside callers reach this adapter mostly through getView, getCount and onViewFlipped.
 */
public class ArticleSummaryAdapter extends ImageLoaderCursorAdapter {
    private static final String LOG_TAG = ArticleSummaryAdapter.class.getSimpleName();
    /**
     * Column order here must match the COL_ constants below: each constant is the index of its
     * name in this array, so inserting or reordering a name without changing the constants makes
     * every cursor read return the wrong column.
     */
    public static final String[] SUMMARY_PROJECTION = new String[] {
            "_id",
            "a_id",
            "a_category_id",
            "a_title",
            "a_topic",
            "a_summary",
            "a_summary_lines",
            "a_summary_original",
            "a_image",
            "a_image_author",
            "a_publication_date",
            "a_feed_title",
            "a_feed_image",
            "a_feed_track",
            "a_words",
            "a_pages",
            "a_pos_in_category",
            "a_cluster_id",
            "a_cluster_size",
            "a_vote",
            "a_voteend",
            "a_answer1",
            "a_answer2",
            "a_voteresult1",
            "a_voteresult2",
            "a_voteart",
            "a_myvote",
            "a_votetotal",
            "a_brand_image1",
            "a_brand_image2",
            "a_brand_image3",
            "a_summary_image",
            "a_gallery_size",
            "a_video",
            "a_content",
            "a_link",
            "a_loyalty_point",
            "a_price",
            "a_premium",
            "a_comment_link",
            "a_comment_count",
    };
    /**
     * Static counter that runs during class initialisation. Each COL_ constant takes the next
     * index in declaration order, so COL_ID is 0, COL_TITLE is 3 and COL_COMMENT_COUNT is 40,
     * matching the 41 names of SUMMARY_PROJECTION.
     */
    private static int col = 0;
    public static final int COL_ID = col++;
    public static final int COL_REMOTE_ID = col++;
    public static final int COL_CATEGORY_ID = col++;
    public static final int COL_TITLE = col++;
    public static final int COL_TOPIC = col++;
    public static final int COL_SUMMARY = col++;
    public static final int COL_SUMMARY_LINES = col++;
    public static final int COL_SUMMARY_ORIGINAL = col++;
    public static final int COL_IMAGE = col++;
    private static final int COL_IMAGE_AUTHOR = col++;
    private static final int COL_PUBLICATION = col++;
    public static final int COL_FEED_TITLE = col++;
    private static final int COL_FEED_IMAGE = col++;
    public static final int COL_FEED_TRACK = col++;
    private static final int COL_WORDS = col++;
    public static final int COL_PAGES = col++;
    public static final int COL_POS_IN_CATEGORY = col++;
    public static final int COL_CLUSTER_ID = col++;
    private static final int COL_CLUSTER_SIZE = col++;
    public static final int COL_VOTE = col++;
    public static final int COL_VOTEEND = col++;
    public static final int COL_ANSWER1 = col++;
    public static final int COL_ANSWER2 = col++;
    public static final int COL_VOTERESULT1 = col++;
    public static final int COL_VOTERESULT2 = col++;
    public static final int COL_VOTEART = col++;
    public static final int COL_MYVOTE = col++;
    public static final int COL_VOTETOTAL = col++;
    public static final int COL_BRAND_IMAGE1 = col++;
    public static final int COL_BRAND_IMAGE2 = col++;
    public static final int COL_BRAND_IMAGE3 = col++;
    public static final int COL_SUMMARY_IMAGE = col++;
    public static final int COL_GALLERY_SIZE = col++;
    public static final int COL_VIDEO = col++;
    public static final int COL_CONTENT = col++;
    public static final int COL_LINK = col++;
    public static final int COL_LOYALTY_POINT = col++;
    public static final int COL_PRICE = col++;
    public static final int COL_PREMIUM = col++;
    public static final int COL_COMMENT_LINK = col++;
    public static final int COL_COMMENT_COUNT = col++;

    /**
     * Picks the random on-screen spot of each loyalty point in showLoyaltyPoint.
     */
    private final Random rand = new Random();
    private final View.OnClickListener onClickListener;
    private final int marginXS;
    private final int marginS;
    private final int textSize;
    private final int loyaltyPointSize;
    private final DisplayMetrics metrics;
    /**
     * Target size for every summary image load: full display width and 35% of display height, so a
     * 1080x1920 display loads at 1080x672.
     */
    private final int imgWidth;
    private final int imgHeight;
    private final ImageLoader iconLoader;
    private final int bgColorContent;
    /**
     * Box drawable whose inner shape gets a one-pixel stroke in a lightened category colour during
     * construction.
     */
    private final LayerDrawable bgTextContent;
    private final AppSettings appSettings;
    private final Tenant tenant;
    private final AdAdapter adAdapter;
    private Handler handler;
    private int contentTypeWidth;
    private int contentTypeHeight;
    private float defaultLineSpacingMultiplier = 1;
    private Gson gson;
    /**
     * Counts finished bindView calls. Because it is incremented after binding, it reads 0 while
     * the first view binds and 1 while the second binds; image loading code checks it to postpone
     * loads.
     */
    private int bindViewCount;
    /**
     * Whether a page11 page follows the last article; it changes getCount, isPage11 and
     * setNewAdViewIndex.
     */
    private boolean page11 = true;
    private int startPosition = 0;
    /**
     * When greater than zero, summary pages show loyalty program text in the time line in place of
     * the publication age.
     */
    private long loyaltyStart = 0;
    /**
     * At most one recycled view of the other page kind, kept by getBufferdView until a row of that
     * kind needs it.
     */
    private View bufferedView;
    /**
     * Ad currently being prefetched or waiting for newAdViewIndex; null after it is placed inline
     * or shown as a popup.
     */
    private AdView newAdView;
    /**
     * Last inline ad handed out by getView. onViewFlipped clears it when the user lands on its
     * page, which lets the next prefetch start.
     */
    private AdView trackAdView;
    /**
     * Adapter position where the next ad should appear; -1 turns ad placement off.
     */
    private int newAdViewIndex;
    /**
     * Ad pages that getCount reserves ahead of time. onViewFlipped cuts it down to the number
     * actually loaded once the end is reached.
     */
    private int adViewCount;
    private int loadedAdPopups;
    /**
     * Ad pipeline state, moved by createAdView, the prefetch listener, getView and onViewFlipped.
     */
    private AdViewState newAdViewState = AdViewState.INIT;
    /**
     * Inline ads already placed, each remembering its adapter position; getAdViewsBefore and
     * findLoadedAdView use them to map positions.
     */
    private List<AdView> loadedAdViews = new ArrayList<AdView>();
    /**
     * Set by getLoader; loyalty point animations notify this URI when they end.
     */
    private Uri contentUri;
    /**
     * Parallax images that need onResume/onPause forwarding. createLayoutWithImage adds to it and
     * deactivateSensorImages removes from it.
     */
    private List<SensorImageView> activeSensorImageViews = new ArrayList<SensorImageView>();

    public ArticleSummaryAdapter(Context context, View.OnClickListener onClickListener, int startPosition, String categoryName, int categoryColor, String adZone) {
        super(context);
        this.onClickListener = onClickListener;
        this.startPosition = startPosition;

        Resources res = context.getResources();
        marginXS = res.getDimensionPixelSize(R.dimen.marginXS);
        marginS = res.getDimensionPixelSize(R.dimen.marginS);
        textSize = res.getDimensionPixelSize(R.dimen.textSize);
        loyaltyPointSize = res.getDimensionPixelSize(R.dimen.loyaltyPointSize);
        metrics = UiUtils.getDisplayMetrics(context);
        imgWidth = metrics.widthPixels;
        // Integer arithmetic: a 1920-pixel-high display gives 1920 * 35 / 100 = 672.
        imgHeight = metrics.heightPixels * 35 / 100;
        iconLoader = BitmapLru.getIconLoader(context);
        bgColorContent = UiUtils.getBrighterColor(categoryColor, 0.6f);
        bgTextContent = (LayerDrawable) res.getDrawable(R.drawable.box_white);

        GradientDrawable shape = (GradientDrawable)bgTextContent.findDrawableByLayerId(R.id.box_white);
        final int lineColor = UiUtils.getBrighterColor(categoryColor, 0.2f);
        shape.setStroke(1, lineColor);

        this.handler = new Handler();
        appSettings = AppSettings.getIntance(context);
        tenant = appSettings.getTenant();
        AdSettings adSettings = appSettings.getAdSettings();
        // AdSettings may be null here; the later lookups of adpos and the summary ad count are
        // guarded against that.
        adAdapter = AdAdapter.create(adSettings, categoryName, adZone);

        // Without ad settings the first ad offset stays 0 and adViewCount stays at its default of
        // 0.
        int adpos = 0;
        if(adSettings!=null) {
            adpos = adSettings.getAdsummarypos();
            adViewCount = adSettings.getAdsummary();
        }

        Log.d(LOG_TAG, "adpos=" + adpos);
        // The first ad goes adpos pages after the start page, moved one further if that slot is
        // the page11 page.
        setNewAdViewIndex(startPosition + adpos);
        // With summary ads off or no network, disabling the index and the reserved count keeps
        // createAdView from running and keeps getCount from adding empty ad pages.
        if(!adAdapter.isSummaryAdActive() || !BaseNewsClientTask.isNetworkActive(context)) {
            newAdViewIndex = -1;
            adViewCount = 0;
        }

        // Only for an offset of 2: prefetching starts 2.1 s after construction instead of waiting
        // for getView or onViewFlipped, and is skipped if an ad view already exists by then.
        if(newAdViewIndex > -1 && adpos == 2) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (newAdView==null) {
                        createAdView();
                    }
                }
            }, 2100L);
        }
    }

    /**
     * Starts one prefetch when nothing is loading or ready, the target slot lies before the last
     * page, settings are known and the inline ads plus shown popups are still below the configured
     * summary ad count. With getCount() of 10, an index of 9 is refused. If an earlier prefetch
     * failed, the listener has put the state back to INIT and the existing newAdView is prefetched
     * again rather than rebuilt.
     */
    private void createAdView() {
        if(newAdViewState == AdViewState.INIT
                && newAdViewIndex >= 0
                && newAdViewIndex < getCount() - 1 // load ad view only if there are still enough articles
                && adAdapter.getAdSettings() != null // ad settings have been loaded
                && loadedAdViews.size() + loadedAdPopups < adAdapter.getAdSettings().getAdsummary()) { // ad view count is not exceeded
            Log.d(LOG_TAG, "createAdView()");
            if(newAdView==null) {
                Log.d(LOG_TAG, adAdapter.toString());
                newAdView = adAdapter.createSummaryAdView(mContext);
                // The ad adapter may produce no view. The state stays INIT, so a later getView or
                // onViewFlipped call tries again.
                if(newAdView == null) {
                    return;
                }

                newAdView.setContentListener(new AdView.ContentListener() {
                    @Override
                    public void onPrefetchResponse(AdView adView, boolean isError, String message) {
                        // An error puts the state back to INIT so the next createAdView call
                        // retries; success moves it to READY, which getView and onViewFlipped wait
                        // for.
                        if (isError) {
                            newAdViewState = AdViewState.INIT;
                            Log.d(LOG_TAG, "onPrefetchRespose() error response.message=" + message);
                        } else {
                            newAdViewState = AdViewState.READY;
                            Log.d(LOG_TAG, "onPrefetchRespose()");
                        }
                    }

                    @Override
                    public void onLoad(AdView adView) {
                        Log.d(LOG_TAG, "AdView.ContentListener.onLoad()");
                    }
                });
            }

            // LOADING blocks further createAdView calls until the listener answers.
            newAdViewState = AdViewState.LOADING;
            Log.d(LOG_TAG, "prefetch()");
            newAdView.prefetch();
            Analytics.getInstance().adFetch(newAdView.getAdservertype());
            if(tenant.isTrackAdFetch()) {
                GAFacade.trackScreenForCurrentCategory(mContext, GAFacade.Screen.AdFetch);
            }
        }
    }


    /**
     * Example: 20 rows with page11 gives 21. From start position 5 the reserved adViewCount (say
     * 3) is added, giving 24. From start position 19, 19 + 1 >= 20, so only the ads already loaded
     * are added. An empty cursor gives 0, with neither page11 nor ad pages.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        if(count != 0) {
            if(page11) count++;
            if(startPosition + 1 >= count - 1) {
                count += loadedAdViews.size(); // at the end only the loaded ad views are counted
            } else {
                count += adViewCount; // otherwise reserve pages for the expected ad views
            }
        }

        return count;
    }

    /**
     * Linear scan, newest first; null when no inline ad sits at this position.
     */
    private AdView findLoadedAdView(int position) {
        for(int i = loadedAdViews.size() - 1; i >= 0; i--) {
            AdView item = loadedAdViews.get(i);
            if(item.getPosition() == position) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null for the page11 page and for inline ad pages. For article pages it returns the
     * cursor row shifted back by the ads placed before it. At newAdViewIndex it falls through to
     * an article while the ad is not ready or is a popup.
     */
    @Override
    public Object getItem(int position) {
        if(isPage11(position)) return null;

        if (newAdViewIndex == position) {
            if (newAdViewState == AdViewState.READY && !newAdView.isPopup()) {
                return null;
            }
        } else {
            AdView loadedAdView = findLoadedAdView(position);
            if(loadedAdView != null) {
                return null;
            }
        }

        return super.getItem(position - getAdViewsBefore(position));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Log.d(LOG_TAG, "getView(" + position + ") adViewCount=" + adViewCount + " newAdViewIndex=" + newAdViewIndex + " newAdViewState=" + newAdViewState);
        if(isPage11(position)) { // page 11
            // The page11 page is inflated fresh each time and the recycled view is ignored. It
            // gets no tag, so isArticle rejects it later.
            view = LayoutInflater.from(mContext).inflate(R.layout.page11, parent, false);
            int visibility = View.GONE;
            if (appSettings.getAdSettings() != null && tenant.getInadskulist() != null && tenant.getInadskulist().trim().length() > 0) { // offer the ad-free version
                visibility = View.VISIBLE;
            }
            TextView textView = (TextView) view.findViewById(R.id.adFreeText);
            textView.setText(mContext.getString(R.string.adFreeMore, tenant.getName()));
            textView.setVisibility(visibility);
            view.findViewById(R.id.adFree).setVisibility(visibility);
            view.findViewById(R.id.adFreeSpacer).setVisibility(visibility);
            // Vertical gradient from 10% brighter to 10% darker than the app background colour.
            final GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                    UiUtils.getBrighterColor(AppSettings.backgroundColor, 0.1f),
                    UiUtils.getDarkerColor(AppSettings.backgroundColor, 0.1f) });
            gd.setCornerRadius(0f);
            UiUtils.setBackgroundDrawable(view, gd);
        } else { // article or ad view
            if (newAdViewIndex == position) {
                // Until the ad is ready, this slot shows the article that would otherwise be here
                // and prefetching is started. Popups are never placed inline; onViewFlipped shows
                // them.
                if (newAdView==null || newAdViewState != AdViewState.READY) { // ad view not ready
                    createAdView();
                } else if(!newAdView.isPopup()) { // ad view is ready and not popup
                    // The ad keeps this position so that findLoadedAdView and getAdViewsBefore can
                    // shift all later article positions by one.
                    newAdView.setPosition(position);
                    loadedAdViews.add(newAdView);
                    trackAdView = newAdView;
                    newAdView = null;
                    // Sets the next slot adsummarydis + 1 pages further on, as in
                    // incrementNewAdViewIndex.
                    incrementNewAdViewIndex(newAdViewIndex);
                    return trackAdView.getView();
                }
            } else { // ad view already loaded for this position
                AdView loadedAdView = findLoadedAdView(position);
                if(loadedAdView != null) {
                    return loadedAdView.getView();
                }
            }

            // scrolled past the new ad view position
            if(newAdViewIndex >= 0 && newAdViewIndex <= position && (newAdView == null || !newAdView.isPopup())) { // new ad view has not been loaded yet
                // If the ad slot is at or behind this page and no popup is waiting, it moves to
                // the next page. An index of 4 with the ad not ready while page 4 is rendered
                // becomes 5.
                setNewAdViewIndex(position + 1); // look for the next ad view
            }

            // Views with no tag, such as the page11 page, are discarded so that only holder-tagged
            // views get rebound.
            if(!isArticle(view)) {
                view = null;
            }
            view = getViewFor(position - getAdViewsBefore(position), view, parent);
        }
        return view;
    }
    /**
     * Works in cursor positions, not adapter positions. A row with null COL_CONTENT gets a summary
     * page, any other row a content page. A recycled view of the wrong kind is swapped through
     * getBufferdView: a content row arriving with a summary view takes the buffered content view
     * if there is one, and otherwise stores the summary view and inflates a new content view.
     */
    private View getViewFor(int position, View view, ViewGroup viewGroup) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        String content = mCursor.getString(COL_CONTENT);
        if(view != null) {
            Object tag = view.getTag();
            if(content == null && tag instanceof ContentHolder) {
                view = getBufferdView(view, SummaryItemHolder.class);
            } else if (content != null && tag instanceof SummaryItemHolder) {
                view = getBufferdView(view, ContentHolder.class);
            }
        }

        if(view == null) {
            if(content == null) {
                view = newArticleView(mContext, mCursor, viewGroup);
            } else {
                view = newContentView(mContext, mCursor, viewGroup);
            }
        }
        bindView(view, mContext, mCursor);
        return view;
    }

    /**
     * existingType is the holder type that is wanted. A buffered view with that tag type is
     * returned and the buffer cleared; otherwise the passed view takes the buffer slot, replacing
     * any earlier one, and null is returned so the caller inflates.
     */
    private View getBufferdView(View view, Class<?> existingType) {
        View ret;
        if (bufferedView != null && existingType.isInstance(bufferedView.getTag())) {
            ret = bufferedView;
            bufferedView = null;
        } else {
            ret = null;
            bufferedView = view;
        }
        return ret;
    }

    /**
     * Called for each page the flip view settles on. Returns the cursor row for the position, e.g.
     * position 10 with inline ads at 3 and 8 gives row 8. The steps run in a fixed order: trim the
     * count at the end, record page11, try a prefetch, record a landed-on inline ad, release the
     * pipeline after an inline ad, show a due popup, and show the tutorial hint.
     */
    public int onViewFlipped(final FlipViewController flipView, final int position) {
        // Once the next page is the last one, ad pages that were reserved but never filled are
        // dropped and the flip view is told to recount.
        if(isLastPage(position + 1)) { // reached the end - count only the loaded ad views
            adViewCount = loadedAdViews.size();
            flipView.updateAdapterCount();
        }

        Log.d(LOG_TAG, "onViewFlipped() position=" + position + " newAdViewIndex=" + newAdViewIndex);

        if (isPage11(position)) {
            Analytics.getInstance().otherPages();
            IOLFacade.logIOLEvent(flipView.getContext(), tenant.getIvwPage11Code());
            GAFacade.trackScreen(flipView.getContext(), GAFacade.Screen.Page11);
        }

        createAdView();

        // An inline ad is tracked every time its page becomes selected, not only the first time.
        AdView loadedAdView = findLoadedAdView(position);
        if(loadedAdView != null) {
            Analytics.getInstance().adTrack(loadedAdView.getAdservertype());
            GAFacade.trackScreenForCurrentCategory(flipView.getContext(), GAFacade.Screen.Ad);
            loadedAdView.track();
        }

        // Landing on the inline ad just placed puts the pipeline back to INIT so the next ad can
        // prefetch, and redraws the page after 100 ms.
        if(trackAdView != null && trackAdView.getPosition() == position) {
            trackAdView = null;
            newAdViewState = AdViewState.INIT;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flipView.refreshPage(position);
                }
            }, 100);
        }
        // A ready popup is shown once the user reaches or passes its slot. It counts against the
        // summary ad quota through loadedAdPopups, and the next slot is measured from the current
        // position.
        if(newAdViewState == AdViewState.READY && newAdViewIndex <= position && newAdView.isPopup()) {
            Log.d(LOG_TAG, "show ad view");
            Analytics.getInstance().adTrack(newAdView.getAdservertype());
            BaseFragmentActivity.continueSession = true;
            newAdView.show();
            newAdView.track();
            newAdView = null;
            newAdViewState = AdViewState.INIT;
            loadedAdPopups++;
            incrementNewAdViewIndex(position);
        }

        View selectedView = flipView.getSelectedView();
        if(selectedView != null) {
            Object tag = selectedView.getTag();
            if (tag instanceof SummaryItemHolder) {
                SummaryItemHolder holder = (SummaryItemHolder) tag;
                // not displaying for content view
                if (holder.contentType2.getVisibility() == View.GONE) {
                    if (appSettings.isShowTutorialSwipeDown()) {
                        showTutorialSwipeDown(selectedView, holder.tutorial);
                        appSettings.resetShowTutorialSwipeDown();
                    }
                }
            }
        }

        return position - getAdViewsBefore(position);
    }

    /**
     * Fades the hint in from 0.1 alpha over 800 ms, holds it for 4.2 s, then fades it out over 500
     * ms and hides it. The fadeOut animator stored as the view's tag marks that the fade-out is
     * still wanted; bindArticleView clears the tag when the view is rebound, and the delayed
     * runnable then skips the fade-out.
     */
    private void showTutorialSwipeDown(View selectedView, final TextView view) {
        String text = appSettings.getTenant().getString(R.string.tutorialSwipeText, R.string.tutorialSwipeTextFormal);
        view.setText(text);
        view.setVisibility(View.VISIBLE);

        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTag(null);
                view.setVisibility(View.GONE);
            }
        });
        view.setTag(fadeOut);

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 1f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(800);

        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(view.getTag() != null) {
                            fadeOut.start();
                        }
                    }
                }, 4200);
            }
        });
        fadeIn.start();
    }

    /**
     * Besides toggling page11, restores the reserved ad count to the summary quota minus popups
     * already shown. With a quota of 3, 1 popup and no inline ads, adViewCount becomes 2.
     */
    public void setPage11Active(boolean page11Active) {
        page11 = page11Active;
        if(adAdapter.getAdSettings() != null && loadedAdViews.size() < adAdapter.getAdSettings().getAdsummary() - loadedAdPopups) {
            adViewCount = adAdapter.getAdSettings().getAdsummary() - loadedAdPopups;
        }
    }

    public void setLoyaltyStart(long loyaltyStart) {
        this.loyaltyStart = loyaltyStart;
    }

    public boolean isContentView(View view) {
        return view.getTag() instanceof ContentHolder;
    }

    public boolean hasMultipleContentElements(View view) {
        return isContentView(view) && ((ContentHolder) view.getTag()).content.getChildCount() > 1;
    }

    /**
     * x and y must be screen coordinates, since they are tested against getLocationOnScreen
     * bounds. A content page with one element returns it without bounds whatever the touch point.
     * With several elements it returns the element hit with its bounds, or null when none is hit.
     * Any other view gets an empty MenuInfo.
     */
    public SummaryFlipFragment.MenuInfo getMenuInfo(View view, int x, int y) {
        SummaryFlipFragment.MenuInfo ret = new SummaryFlipFragment.MenuInfo();
        if(isContentView(view)) {
            ContentHolder holder = (ContentHolder) view.getTag();
            int count = holder.content.getChildCount();
            if(count == 1) {
                ContentElement element = (ContentElement) holder.content.getChildAt(0).getTag();
                ret.data = element;
            } else {
                for (int i = 0; i < count; i++) {
                    View childView = holder.content.getChildAt(i);
                    int[] location = new int[2];
                    childView.getLocationOnScreen(location);
                    Rect bounds = new Rect(location[0], location[1], location[0] + childView.getWidth(), location[1] + childView.getHeight());
                    if(bounds.contains(x, y)) {
                        ret = new SummaryFlipFragment.MenuInfo();
                        ret.bounds = bounds;
                        ret.data = (ContentElement) childView.getTag();
                        return ret;
                    }
                }
                return null;
            }
        }
        return ret;
    }

    public boolean isArticle(View view) {
        return view != null && view.getTag() != null;
    }

    /**
     * The page11 page sits right after all cursor rows and placed inline ads, so it moves back one
     * page each time an ad is placed. With 20 rows and 2 inline ads it is position 22; reserved
     * but unfilled ad pages are not counted.
     */
    public boolean isPage11(int position) {
        return page11 && position == super.getCount() + loadedAdViews.size(); // page 11 is the last page if it is found
    }

    /**
     * True for the page11 position and for the position just before it, so onViewFlipped trims the
     * count one page early.
     */
    private boolean isLastPage(int position) {
        return isPage11(position) || position == super.getCount() + loadedAdViews.size() - 1; // page 11 is the last page if it is found or the last article
    }

    /**
     * With an ad distance of 4 and position 3 the next slot is 8, leaving four article pages in
     * between. Without ad settings, ad placement is turned off.
     */
    private void incrementNewAdViewIndex(int position) {
        if(this.adAdapter.getAdSettings() != null) {
            int adInterval = this.adAdapter.getAdSettings().getAdsummarydis();
            setNewAdViewIndex(position + adInterval + 1);
        } else {
            newAdViewIndex = -1;
        }
    }

    private void setNewAdViewIndex(int index) {
        newAdViewIndex = index;
        if(isPage11(newAdViewIndex)) {
            newAdViewIndex++;
        }
    }

    /**
     * Counts inline ads strictly before the position. With ads at 3 and 8, position 10 gives 2 and
     * maps to cursor row 8, while position 8 gives 1.
     */
    private int getAdViewsBefore(int position) {
        int ret = 0;
        for(int i = loadedAdViews.size() - 1; i >= 0; i--) {
            AdView item = loadedAdViews.get(i);
            if(item.getPosition() < position) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Looks only at direct children of the element layout, which is where createLayoutWithImage
     * puts its image view.
     */
    private void deactivateSensorImages(RelativeLayout root) {
        for(int i = 0, n = root.getChildCount(); i < n; i++) {
            View child = root.getChildAt(i);
            if(child instanceof SensorImageView) {
                ((SensorImageView) child).onPause();
                activeSensorImageViews.remove(child);
            }
        }
    }

    public void onResume() {
        for(SensorImageView sensorImageView : activeSensorImageViews) {
            sensorImageView.onResume();
        }

        if(newAdView != null) {
            newAdView.onResume();
        }

        for(AdView adView : loadedAdViews) {
            adView.onResume();
        }
    }

    public void onPause() {
        for (SensorImageView sensorImage : activeSensorImageViews) {
            sensorImage.onPause();
        }

        if (newAdView != null) {
            newAdView.onPause();
        }

        for (AdView adView : loadedAdViews) {
            adView.onPause();
        }
    }

    public void onDestroy() {
        if (newAdView != null) {
            newAdView.onDestroy();
        }

        for (AdView adView : loadedAdViews) {
            adView.onDestroy();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Views are built by getViewFor, which picks between newArticleView and newContentView by
        // row type.
        return null; // not used
    }

    /**
     * The holder tag is set last; isContentView and bindView decide the page kind from it.
     */
    public View newContentView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.article_content, parent, false);
        view.setBackgroundColor(bgColorContent);
        ContentHolder holder = new ContentHolder();
        holder.content = (LinearLayout) view.findViewById(R.id.content);
        holder.content.setBackgroundResource(R.drawable.bg_content);
        holder.contentType2 = (ImageView) view.findViewById(R.id.contentType2);
        holder.contentType2.setOnClickListener(onClickListener);
        holder.publisherName = FontUtils.findNormalTextView(view, R.id.publisherName);
        holder.page = FontUtils.findNormalTextView(view, R.id.page);
        initLoyaltyPointHolder(context, view, holder);
        view.setTag(holder);
        return view;
    }

    public View newArticleView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.summary, parent, false);
        SummaryItemHolder holder = new SummaryItemHolder();
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.contentType = (ImageView) view.findViewById(R.id.contentType);
        holder.contentType.setOnClickListener(onClickListener);
        // The original contentType size is saved so bindArticleView can restore it after a premium
        // row shrank the shared params.
        ViewGroup.LayoutParams params = holder.contentType.getLayoutParams();
        contentTypeWidth = params.width;
        contentTypeHeight = params.height;
        holder.contentLength = FontUtils.findNormalTextView(view, R.id.contentLen);
        holder.contentType2 = (ImageView) view.findViewById(R.id.contentType2);
        holder.contentType2.setOnClickListener(onClickListener);
        holder.title = FontUtils.findBoldTextView(view, R.id.title);
        holder.titlePaddingBottom = holder.title.getPaddingBottom();
        holder.imgauthor = FontUtils.findNormalTextView(view, R.id.imgauthor);
        holder.text = FontUtils.findNormalTextView(view, R.id.text);
        // Result is shared by all summary pages and used as the base line spacing in
        // bindArticleView.
        defaultLineSpacingMultiplier = UiUtils.fitSummaryViewToScreen(holder.text, metrics);
        holder.publisherName = FontUtils.findBoldTextView(view, R.id.publisherName);
        holder.publisherIcon = (ImageView) view.findViewById(R.id.publisherIcon);

        holder.brandsButton = view.findViewById(R.id.brandsButton);
        holder.brandsButton.setOnClickListener(onClickListener);
        holder.brand1 = (ImageView) view.findViewById(R.id.brand1);
        holder.brand2 = (ImageView) view.findViewById(R.id.brand2);
        holder.brand3 = (ImageView) view.findViewById(R.id.brand3);

        holder.time = FontUtils.findNormalTextView(view, R.id.time);
        holder.similarArticles = FontUtils.findNormalTextView(view, R.id.similarArticles);
        holder.similarArticles.setOnClickListener(onClickListener);
        holder.page = FontUtils.findNormalTextView(view, R.id.page);

        holder.summaryImage = (ImageView) view.findViewById(R.id.summaryImage);
        holder.imageContainer = view.findViewById(R.id.imageContainer);
        holder.imageContainer.setBackgroundColor(AppSettings.backgroundColor);
        holder.tutorial = FontUtils.findNormalTextView(view, R.id.tutorial);
        holder.redeem = FontUtils.findNormalTextView(view, R.id.redeem);
        holder.redeem.setText(tenant.getLoyaltyPointRedeem());
        holder.redeem.setOnClickListener(onClickListener);
        if(!TextUtils.isEmpty(tenant.getMoreButton())) {
            TextView moreButton = FontUtils.findNormalTextView(view, R.id.moreButton);
            moreButton.setText(tenant.getMoreButton());
            moreButton.setOnClickListener(onClickListener);
            moreButton.setVisibility(View.VISIBLE);
        }

        initLoyaltyPointHolder(context, view, holder);

        view.setTag(holder);
        return view;
    }

    /**
     * Shared by both page kinds through LoyaltyPointHolder. The found panel is 3.5 loyalty point
     * sizes wide (a size of 40 gives 140) and starts hidden. On click the shared listener receives
     * the found panel, whose tag holds the loyalty point name, and then the icon and text are
     * updated and the animation runs.
     */
    private void initLoyaltyPointHolder(final Context context, final View view, final LoyaltyPointHolder holder) {
        holder.loyaltyPoint = (ImageView) view.findViewById(R.id.loyaltyPoint);
        UiUtils.loadImage(context, holder.loyaltyPoint, holder.loyaltyPoint.getWidth(), holder.loyaltyPoint.getHeight(), appSettings.getLoyaltyPointIcon());
        holder.loyaltyPointFound = view.findViewById(R.id.loyaltyPointFound);
        holder.loyaltyPointFound.setBackgroundColor(AppSettings.backgroundColor);
        holder.loyaltyPointFound.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = holder.loyaltyPointFound.getLayoutParams();
        layoutParams.width = loyaltyPointSize * 7 / 2;
        holder.loyaltyPointIcon = (ImageView) view.findViewById(R.id.loyaltyPointIcon);
        holder.loyaltyPointText = FontUtils.findBoldTextView(view, R.id.loyaltyPointText);
        holder.loyaltyPointText.setText(tenant.getLoyaltyPointFountText(appSettings.getLoyaltyPointsMissing() - 1));

        holder.loyaltyPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(holder.loyaltyPointFound);
                holder.loyaltyPointIcon.setImageDrawable(holder.loyaltyPoint.getDrawable());
                holder.loyaltyPointText.setText(tenant.getLoyaltyPointFountText(appSettings.getLoyaltyPointsMissing()));

                LoyaltyPointAnimator animator = new LoyaltyPointAnimator(holder.loyaltyPoint, holder.loyaltyPointFound);
                animator.setAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the animation ends and the page is still on screen, observers of
                        // the content URI are notified, so a CursorLoader made by getLoader
                        // reloads the rows.
                        if(contentUri != null && view.isShown()) {
                            context.getContentResolver().notifyChange(contentUri, null);
                        }
                    }
                });
                animator.goForward();
            }
        });
    }

    /**
     * Picks the binding by holder tag. bindViewCount rises only after binding finishes, which the
     * delayed image loads below rely on.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if(isContentView(view)) {
            bindContentView(view, context, cursor);
        } else {
            bindArticleView(view, context, cursor);
        }
        bindViewCount++;
    }

    private void bindContentView(View view, final Context context, Cursor cursor) {
        // Vertical space for content elements: display height minus marginS and one small text
        // size.
        int maxHeight = metrics.heightPixels - marginS - context.getResources().getDimensionPixelSize(R.dimen.textSizeS);

        ContentHolder holder = (ContentHolder) view.getTag();

        // Parallax images of the old children are paused and taken off the active list before
        // removal, so onResume does not wake detached views.
        int count = holder.content.getChildCount();
        for(int i = 0; i < count; i++) {
            View childView = holder.content.getChildAt(i);
            if(childView instanceof RelativeLayout) {
                deactivateSensorImages((RelativeLayout) childView);
            }
        }
        holder.content.removeAllViews();

        setLoyaltyPointVisibility(holder, cursor);

        // Gson is created on first use and reused. COL_CONTENT holds a JSON array of
        // ContentElement.
        if(gson == null) gson = new GsonBuilder().create();
        List<ContentElement> contentElements = gson.fromJson(cursor.getString(COL_CONTENT), new TypeToken<List<ContentElement>>() {
        }.getType());

        // Publisher name and page label styles are reset on every bind because recycled views keep
        // whatever a previous row set.
        holder.publisherName.setVisibility(View.GONE);
        holder.page.setBackgroundColor(Color.TRANSPARENT);
        holder.page.setTextColor(Color.BLACK);
        holder.page.setShadowLayer(0, 0, 0, Color.BLACK);
        ((RelativeLayout.LayoutParams) holder.page.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

        // spaceHeight is what remains after all element heights. The gap is that space divided
        // evenly, plus one. When the gap exceeds one text size plus marginS it is capped, and half
        // of the rest becomes the top margin of the first element. Example: 1800 px with two 600
        // px elements leaves 600, gap 301; with textSize 40 and marginS 16 the gap becomes 56 and
        // the first margin (600 - 56) / 2 = 272. An empty list adds no children.
        int spaceHeight = maxHeight;
        int spaceHeightDefault = 0;
        int spaceHeightMax = 0;
        if(contentElements.size() > 0) {
            for(ContentElement element: contentElements) {
                spaceHeight -= element.getHeight();
            }
            spaceHeightDefault = spaceHeight / contentElements.size() + 1;
            spaceHeightMax = spaceHeightDefault;
            if(spaceHeightDefault > textSize + marginS) { // limit the gap between the elements
                spaceHeightDefault = textSize + marginS;
                spaceHeightMax = (spaceHeight - ((contentElements.size() - 1) * spaceHeightDefault)) / 2; // the remaining space goes above the first element
            }
        }

        for(ContentElement element : contentElements) {
            View elementView;
            if(element.getImage() == null) {
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textView.setTypeface(FontUtils.getNormal(context));
                textView.setBackgroundResource(R.drawable.box_white);
                textView.setText(UiUtils.fromHtml(element.getText()));
                textView.setPadding(marginXS, marginXS, marginXS, marginXS);
                elementView = textView;
            } else if(contentElements.size() == 1 && cursor.getString(COL_IMAGE) != null) { // only one content element with image and the overall article has an image
                elementView = createLayoutWithImage(context, holder, element, true, cursor.getString(COL_TITLE));
                String publisherName = cursor.getString(COL_IMAGE_AUTHOR);
                if(TextUtils.isEmpty(publisherName)) {
                    publisherName = cursor.getString(COL_FEED_TITLE);
                }
                holder.publisherName.setVisibility(View.VISIBLE);
                holder.publisherName.setText(UiUtils.fromHtml(publisherName));
                holder.publisherName.setTextColor(Color.WHITE);
                holder.publisherName.setShadowLayer(1, 1, 1, Color.BLACK);
                ((RelativeLayout.LayoutParams) holder.page.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                elementView = createLayoutWithImage(context, holder, element, tenant.isParallax(), null);
            }

            elementView.setTag(element);
            // Full-screen elements get a translucent dark label so the white page number stays
            // readable over the image.
            if(isFullScreen(element)) {
                holder.page.setBackgroundColor(0x66000000);
                holder.page.setTextColor(Color.WHITE);
                holder.page.setShadowLayer(1, 1, 1, Color.BLACK);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, element.getHeight());
            // Full-screen elements do not use up the first-element margin, so the first element
            // that is not full screen still receives it.
            if(isFullScreen(element)) {
                params.setMargins(0, 0, 0, 0); // full screen
            } else {
                params.setMargins(marginS, spaceHeightMax, marginS, 0);
                spaceHeightMax = spaceHeightDefault;
            }
            holder.content.addView(elementView, params);
        }

        String video = cursor.getString(COL_VIDEO);
        int gallerySize = cursor.getInt(COL_GALLERY_SIZE);
        // Video takes precedence over gallery for the secondary icon.
        if(video != null) {
            holder.contentType2.setVisibility(View.VISIBLE);
            holder.contentType2.setImageResource(R.drawable.content_movie2);
        } else if(gallerySize > 0) {
            holder.contentType2.setVisibility(View.VISIBLE);
            holder.contentType2.setImageResource(R.drawable.content_gallery2);
        } else {
            holder.contentType2.setVisibility(View.GONE);
        }

        int posInCategory = cursor.getInt(COL_POS_IN_CATEGORY);
        // Shows the row's position in its category against the total row count of the cursor.
        String text = String.format(context.getString(R.string.summary_num), posInCategory, cursor.getCount());
        holder.page.setText(text);
    }

    /**
     * With parallax, a SensorImageView is registered for lifecycle forwarding and passed the
     * spinner to manage. Otherwise a plain ImageView hides the spinner when loading finishes. An
     * element with text splits the width: image on the left, text on the right, each (displayWidth
     * - marginXS) / 2 - marginS wide, so 1080 px with margins 8 and 16 gives 520.
     */
    private View createLayoutWithImage(Context context, ContentHolder holder, ContentElement element, boolean parallax, String title) {
        RelativeLayout rootView = new RelativeLayout(context);
        View imageView;
        ImageView imageViewSingle = null;
        SensorImageView imageViewParallax = null;
        if(parallax) {
            imageView = imageViewParallax = new SensorImageView(context);
            imageViewParallax.setScalingSmall(false);
            activeSensorImageViews.add(imageViewParallax);
            imageViewParallax.setBackgroundColor(0);
            if(!TextUtils.isEmpty(title)) {
                imageViewParallax.setTitle(UiUtils.fromHtml(title));
            }
        } else {
            imageView = imageViewSingle = new ImageView(context);
        }
        if(TextUtils.isEmpty(element.getText())) {
            rootView.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            int width = (metrics.widthPixels - marginXS) / 2 - marginS;
            rootView.addView(imageView, width, ViewGroup.LayoutParams.MATCH_PARENT);

            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTypeface(FontUtils.getNormal(context));
            textView.setText(UiUtils.fromHtml(element.getText()));
            textView.setPadding(0, marginXS, marginXS / 2, marginXS);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rootView.addView(textView, params);

            rootView.setBackgroundResource(R.drawable.box_white);
        }

        // add spinner on top
        final ProgressBar progress = new ProgressBar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textSize, textSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootView.addView(progress, params);

        if(imageViewSingle == null) {
            imageViewParallax.setImageUrl(element.getImage(), BitmapLru.getImageLoader(context), progress);
        } else {
            // A full-width image is fitted whole; a half-width image next to text is cropped to
            // fill.
            if(TextUtils.isEmpty(element.getText())) {
                imageViewSingle.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageViewSingle.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            UiUtils.loadImage(BitmapLru.getImageLoader(context), imageViewSingle, 0, 0, element.getImage(), new Runnable() {
                @Override
                public void run() {
                    // loading has finished
                    progress.setVisibility(View.GONE);
                }
            }, false, false, 0);
        }

        return rootView;
    }

    private void bindArticleView(View view, Context context, Cursor cursor) {
        SummaryItemHolder holder = (SummaryItemHolder) view.getTag();
        Resources res = view.getResources();

        setLoyaltyPointVisibility(holder, cursor);

        // Rows without an image pass the key "default_image" to the loader along with the
        // default_image placeholder.
        String imageUrl = cursor.getString(COL_IMAGE);
        if(imageUrl == null) {
            imageUrl = "default_image";
        }
        String title = cursor.getString(COL_TITLE);
        String summaryImageUrl = cursor.getString(COL_SUMMARY_IMAGE);
        String summary = cursor.getString(COL_SUMMARY);

        // the images of the first bound view are loaded delayed
        if(bindViewCount == 1) {
            loadImageDelayed(getImageLoader(), view, imageUrl, holder.image);
            loadImageDelayed(getImageLoader(), view, summaryImageUrl, holder.summaryImage);
        } else {
            loadImage(getImageLoader(), view, imageUrl, holder.image, R.drawable.default_image);
            loadImage(getImageLoader(), view, summaryImageUrl, holder.summaryImage, 0);
        }

        // Clearing the tag stops a pending tutorial fade-out meant for the row this view showed
        // before.
        holder.tutorial.setVisibility(View.GONE);
        holder.tutorial.setTag(null);

        if(summaryImageUrl == null) {
            holder.summaryImage.setVisibility(View.GONE);
        } else {
            holder.summaryImage.setVisibility(View.VISIBLE);
            int top = 0;
            // The summary image gets the extra top margin only when there is no summary text above
            // it.
            if(TextUtils.isEmpty(summary)) {
                top = context.getResources().getDimensionPixelSize(R.dimen.summaryMarginTop); // add top margin if there is no text
            }
            holder.summaryImage.setPadding(0, top, 0, 0);
        }

        ViewGroup.LayoutParams params = holder.contentType.getLayoutParams();
        // Premium rows show the tenant's premium image in contentType, squared at 60% of the
        // original width (100 becomes 60), and hide the length text. Other rows restore the
        // original size, because the params object is changed in place and the view is recycled.
        if(cursor.getInt(COL_PREMIUM) > 0) {
            holder.contentType.setVisibility(View.VISIBLE);
            holder.contentType.setImageResource(0);
            params.width = contentTypeWidth * 6 / 10;
            params.height = params.width;
            holder.contentLength.setVisibility(View.GONE);
            UiUtils.loadImage(context, holder.contentType, params.width, params.width, tenant.getPremiumImage());
        } else {

            params.width = contentTypeWidth;
            params.height = contentTypeHeight;
            String video = cursor.getString(COL_VIDEO);
            int gallerySize = cursor.getInt(COL_GALLERY_SIZE);
            int pages = cursor.getInt(COL_PAGES);
            // Order of precedence: video, then gallery, then page count, else no type icon.
            if (video != null) {
                holder.contentType.setVisibility(View.VISIBLE);
                holder.contentType.setImageResource(R.drawable.content_movie);
                holder.contentLength.setVisibility(View.VISIBLE);
                holder.contentLength.setText(res.getString(R.string.video) + " ");
                holder.contentType2.setVisibility(View.VISIBLE);
                holder.contentType2.setImageResource(R.drawable.content_movie2);
            } else if (gallerySize > 0) {
                holder.contentType.setVisibility(View.VISIBLE);
                holder.contentType.setImageResource(R.drawable.content_gallery);
                holder.contentLength.setVisibility(View.VISIBLE);
                holder.contentLength.setText(res.getQuantityString(R.plurals.pictures, gallerySize, gallerySize));
                holder.contentType2.setVisibility(View.VISIBLE);
                holder.contentType2.setImageResource(R.drawable.content_gallery2);
            } else if (pages > 0) {
                holder.contentType.setVisibility(View.VISIBLE);
                holder.contentType.setImageResource(R.drawable.content_top);
                holder.contentLength.setVisibility(View.VISIBLE);
                holder.contentLength.setText(res.getQuantityString(R.plurals.pages, pages, pages));
                holder.contentType2.setVisibility(View.GONE);
            } else {
                holder.contentType.setVisibility(View.GONE);
                holder.contentLength.setVisibility(View.GONE);
                holder.contentType2.setVisibility(View.GONE);
            }
        }

        holder.title.setText(UiUtils.fromHtml(title));

        String imgauthor = cursor.getString(COL_IMAGE_AUTHOR);
        if(imgauthor == null || imgauthor.length() == 0) {
            holder.imgauthor.setVisibility(View.GONE);
            // Title padding is only adjusted when the summary text has no top padding. Without an
            // author it returns to the padding saved at inflate time; with an author it reserves
            // one author line height below the title.
            if (isNormalScreen(holder))
                holder.title.setPadding(holder.title.getPaddingLeft(), holder.title.getPaddingTop(), holder.title.getPaddingRight(), holder.titlePaddingBottom);
        } else {
            holder.imgauthor.setVisibility(View.VISIBLE);
            holder.imgauthor.setText(imgauthor);
            if(isNormalScreen(holder))
                holder.title.setPadding(holder.title.getPaddingLeft(), holder.title.getPaddingTop(), holder.title.getPaddingRight(), holder.imgauthor.getLineHeight());
        }

        if(TextUtils.isEmpty(summary)) {
            holder.text.setVisibility(View.GONE);
        } else {
            int summaryLines = cursor.getInt(COL_SUMMARY_LINES);
            // Long summaries (over 10 lines) get 0.1 less line spacing, provided the base
            // multiplier is above 0.95. A base of 1.2 becomes 1.1.
            if(summaryLines > 10 && defaultLineSpacingMultiplier > 1 - 0.05f) {
                holder.text.setLineSpacing(0, defaultLineSpacingMultiplier - 0.1f);
            } else {
                holder.text.setLineSpacing(0, defaultLineSpacingMultiplier);
            }
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(Html.fromHtml(summary));
        }

        loadOrHideIcons(view, cursor, holder);

        holder.publisherName.setText(UiUtils.fromHtml(cursor.getString(COL_FEED_TITLE)));
        holder.redeem.setVisibility(View.GONE);
        // With a loyalty program running, priced rows show the current point total and offer
        // redeem once enough points are found; unpriced rows show how long the program lasts.
        // Otherwise the publication age is shown.
        if(loyaltyStart > 0) {
            int price = cursor.getInt(COL_PRICE);
            if(price > 0) {
                holder.time.setText(tenant.getLoyaltyPointsCurrent(appSettings.getLoyaltyPointsFound()));
                if(price <= appSettings.getLoyaltyPointsFound()) {
                    holder.redeem.setVisibility(View.VISIBLE);
                }
            } else {
                holder.time.setText(tenant.getLoyaltyProgramEnd(getFutureTimeString(context, res, appSettings.getLoyaltyProgramEnd())));
            }
        } else {
            holder.time.setText(getTimeString(context, res, cursor.getLong(COL_PUBLICATION)));
        }

        int clusterSize = cursor.getInt(COL_CLUSTER_SIZE);
        String clusterId = cursor.getString(COL_CLUSTER_ID);
        int posInCategory = cursor.getInt(COL_POS_IN_CATEGORY);
        String commentLink = cursor.getString(COL_COMMENT_LINK);
        // The same ArticleTag is stored under the similarArticles key on every clickable element
        // below, so the shared click listener can find the article from any of them.
        ArticleTag tag = new ArticleTag(cursor.getString(COL_REMOTE_ID), cursor.getString(COL_CATEGORY_ID), clusterId, posInCategory, commentLink);
        int commentCount = cursor.getInt(COL_COMMENT_COUNT);
        // Without a comment link the label counts the other articles in the cluster (a cluster of
        // 4 shows 3) and is shown only when there is at least one. With a comment link it always
        // shows, either inviting a comment or giving the comment count.
        if(TextUtils.isEmpty(commentLink)) {
            holder.similarArticles.setText(res.getQuantityString(R.plurals.similar_articles, clusterSize - 1, clusterSize - 1));
            holder.similarArticles.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.textSizeXS));
            if (clusterSize > 1) {
                holder.similarArticles.setVisibility(View.VISIBLE);
            } else {
                holder.similarArticles.setVisibility(View.GONE);
            }
        } else {
            if(commentCount == 0) {
                holder.similarArticles.setText(R.string.addComment);
            } else {
                holder.similarArticles.setText(res.getQuantityString(R.plurals.comments, commentCount, commentCount));
            }
            holder.similarArticles.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.textSizeS));
            holder.similarArticles.setVisibility(View.VISIBLE);
        }
        holder.similarArticles.setTag(R.id.similarArticles, tag);
        holder.brand1.setTag(R.id.similarArticles, tag);
        holder.brand2.setTag(R.id.similarArticles, tag);
        holder.brand3.setTag(R.id.similarArticles, tag);
        holder.brandsButton.setTag(R.id.similarArticles, tag);

        String text = String.format(res.getString(R.string.summary_num), posInCategory, cursor.getCount());
        holder.page.setText(text);
    }

    /**
     * Rows with a loyalty point name get the point placed at random and the name stored on the
     * found panel for the click handler. The panel is INVISIBLE, not GONE, until the animation
     * shows it.
     */
    private void setLoyaltyPointVisibility(LoyaltyPointHolder holder, Cursor cursor) {
        String loyaltyPointName = cursor.getString(COL_LOYALTY_POINT);
        if(loyaltyPointName == null) {
            holder.loyaltyPoint.setVisibility(View.GONE);
            holder.loyaltyPointFound.setVisibility(View.GONE);
        } else {
            showLoyaltyPoint(holder.loyaltyPoint);
            holder.loyaltyPointFound.setTag(loyaltyPointName);
            holder.loyaltyPointFound.setVisibility(View.INVISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showLoyaltyPoint(ImageView image) {
        // The product is computed in int before becoming a float: with a width of 1080, marginXS
        // 8, size 40 and a random 50, (1080 - 16 - 40) * 50 / 100 = 512, so x = 520. Values stay
        // inside the margins because rand.nextInt(100) is at most 99.
        final float xShift = (metrics.widthPixels - marginXS * 2 - loyaltyPointSize)  * rand.nextInt(100) / 100;
        final float x = marginXS + xShift;
        final float yShift = (metrics.heightPixels - marginXS * 2 - loyaltyPointSize)  * rand.nextInt(100) / 100;
        final float y = marginXS + yShift;

        image.setVisibility(View.VISIBLE);
        // On old Android a zero-duration animator set applies the translation and alpha; newer
        // versions set translation directly through the View API.
        if(UiUtils.isOldAndroid()) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(image, "translationX", x, x),
                    ObjectAnimator.ofFloat(image, "translationY", y, y),
                    ObjectAnimator.ofFloat(image, "alpha", 1f, 1f)
            );
            animatorSet.setDuration(0);
            animatorSet.start();
        } else {
            image.setTranslationX(x);
            image.setTranslationY(y);
        }
    }

    /**
     * A zero top padding on the summary text is used as the test for the normal screen layout.
     */
    private boolean isNormalScreen(SummaryItemHolder holder) {
        return holder.text.getPaddingTop() == 0;
    }

    private void loadOrHideIcons(final View view, Cursor cursor, SummaryItemHolder holder) {
        loadOrHideImage(iconLoader, view, cursor.getString(COL_FEED_IMAGE), holder.publisherIcon, false);
        loadOrHideImage(iconLoader, view, cursor.getString(COL_BRAND_IMAGE1), holder.brand1, true);
        loadOrHideImage(iconLoader, view, cursor.getString(COL_BRAND_IMAGE2), holder.brand2, true);
        loadOrHideImage(iconLoader, view, cursor.getString(COL_BRAND_IMAGE3), holder.brand3, true);
    }

    private void loadOrHideImage(final ImageLoader imageLoader, final View view, final String imageUrl, final ImageView imageView, final boolean brand) {
        if(imageUrl == null) {
            imageView.setVisibility(View.GONE);
            imageView.setTag(null);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // Brand icons are postponed while the first two views bind (counter 0 or 1); the
            // publisher icon only during the second.
            if(brand && bindViewCount <= 1) {
                loadImageDelayed(imageLoader, view, imageUrl, imageView);
            } else if(!brand && bindViewCount == 1) {
                loadImageDelayed(imageLoader, view, imageUrl, imageView);
            } else {
                loadImage(imageLoader, view, imageUrl, imageView, 0);
            }
        }
    }

    /**
     * Loads after 1050 ms on the main thread handler, capturing the view and URL as they are now.
     */
    private void loadImageDelayed(final ImageLoader imageLoader, final View view, final String imageUrl, final ImageView imageView) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadImage(imageLoader, view, imageUrl, imageView, 0);
            }
        }, 1050);
    }

    /**
     * Every load uses the shared imgWidth by imgHeight target size; the view parameter is not used
     * here.
     */
    private void loadImage(ImageLoader imageLoader, final View view, String imageUrl, final ImageView imageView, int placeholderResource) {
        UiUtils.loadImage(imageLoader, imageView, imgWidth, imgHeight, imageUrl, null, false, false, placeholderResource);
    }

    /**
     * Base for both holder kinds so the loyalty point setup and visibility code works on either
     * page.
     */
    private static class LoyaltyPointHolder {
        ImageView loyaltyPoint;
        ImageView loyaltyPointIcon;
        View loyaltyPointFound;
        TextView loyaltyPointText;
    }

    private static final class SummaryItemHolder extends LoyaltyPointHolder {
        ImageView image;
        ImageView contentType;
        TextView contentLength;
        ImageView contentType2;
        TextView title;
        /**
         * Bottom padding of the title as inflated, restored when a row has no image author.
         */
        int titlePaddingBottom;
        TextView imgauthor;
        TextView text;
        TextView similarArticles;
        TextView time;
        TextView publisherName;
        ImageView publisherIcon;
        ImageView brand1;
        ImageView brand2;
        ImageView brand3;
        View brandsButton;
        TextView page;
        TextView tutorial;
        ImageView summaryImage;
        View imageContainer;
        TextView redeem;
    }

    private static final class ContentHolder extends LoyaltyPointHolder {
        LinearLayout content;
        ImageView contentType2;
        TextView page;
        TextView publisherName;
    }

    public interface ImageReadyListener {
        void onImageReady(View source);
    }

    /**
     * Counts down to a future time in whole units, truncating. It uses minutes under an hour,
     * hours under a day, days under a week, and weeks under 10 weeks, after which it gives the
     * long date; a time now or past gives "". Three hours twenty minutes ahead is 200 minutes,
     * which becomes 3 hours.
     */
    public static String getFutureTimeString(Context context, Resources res, long timestamp) {
        long dt = timestamp - System.currentTimeMillis();
        String ret = "";
        if (dt <= 0) {
            // do nothing
        } else {
            dt /= 1000 * 60;
            if (dt < 60) {
                ret = getTimeString(res, R.plurals.more_minutes, dt);
            } else {
                dt /= 60;
                if (dt < 24) {
                    ret = getTimeString(res, R.plurals.more_hours, dt);
                } else {
                    dt /= 24;
                    if (dt < 7) {
                        ret = getTimeString(res, R.plurals.more_days, dt);
                    } else {
                        dt /= 7;
                        if (dt < 10) {
                            ret = getTimeString(res, R.plurals.more_weeks, dt);
                        } else {
                            ret = DateFormat.getLongDateFormat(context).format(new Date(timestamp));
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Same scheme for past times: minutes under an hour, hours under a day, days under 30, then
     * the long date. A time now or in the future gives "".
     */
    public static String getTimeString(Context context, Resources res, long timestamp) {
        long dt = System.currentTimeMillis() - timestamp;
        String ret = "";
        if (dt <= 0) {
            // do nothing
        } else {
            dt /= 1000 * 60;
            if (dt < 60) {
                ret = getTimeString(res, R.plurals.before_minutes, dt);
            } else {
                dt /= 60;
                if (dt < 24) {
                    ret = getTimeString(res, R.plurals.before_hours, dt);
                } else {
                    dt /= 24;
                    if (dt < 30) {
                        ret = getTimeString(res, R.plurals.before_days, dt);
                    } else {
                        ret = DateFormat.getLongDateFormat(context).format(new Date(timestamp));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * dt selects the plural form and is also its format argument, both cast to int.
     */
    public static String getTimeString(Resources res, int idRes, long dt) {
        return String.format(res.getQuantityString(idRes, (int) dt, (int) dt));
    }

    /**
     * INIT: no prefetch running, or the last one failed. LOADING: prefetch issued. READY: prefetch
     * succeeded and the ad waits for its slot.
     */
    private enum AdViewState {
        INIT,
        LOADING,
        READY
    }

    /**
     * Must be called for loyalty point animations to notify anything. Loads the projection columns
     * with no selection or sort order.
     */
    public Loader<Cursor> getLoader(Context context, Uri contentUri) {
        this.contentUri = contentUri;
        return new CursorLoader(context, contentUri, SUMMARY_PROJECTION, null, null, null);
    }

    /**
     * Exact match with the display height; an element only one pixel shorter is laid out with
     * margins.
     */
    private boolean isFullScreen(ContentElement element) {
        return element.getHeight() == metrics.heightPixels;
    }
}
