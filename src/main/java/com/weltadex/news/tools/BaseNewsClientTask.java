/*
 * Turns fetched news data into batches of content provider inserts and reports the outcome to the
 * user once the background work ends. Subclasses supply doInBackground, which clears the tables
 * with clearContent and queues rows through addInsertCategory, addInsertsForArticles,
 * addInsertArticle and addInsertPages. Summary articles are packed into screen-sized content pages
 * using measured pixel heights. Loyalty points met while packing are queued and handed to later
 * rows. onPostExecute dismisses the progress dialog and calls one handler for the ReturnCode;
 * static helpers classify the network and show a retry dialog.
 */
package com.weltadex.news.tools;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weltadex.news.R;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.model.Article;
import com.weltadex.news.model.Category;
import com.weltadex.news.model.ContentElement;
import com.weltadex.news.model.Feed;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.view.fragment.CategoryListFragment;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * S is the parameter type of execute; the result is a ReturnCode that onPostExecute maps to one of
 * four handlers.
 */
public abstract class BaseNewsClientTask<S> extends AsyncTask<S, Void, BaseNewsClientTask.ReturnCode> {

    private static final String LOG_TAG = BaseNewsClientTask.class.getSimpleName();

    /**
     * Outcome that doInBackground hands back; onPostExecute maps each value to one handler, and OK
     * goes to the abstract onSuccess.
     */
    public enum ReturnCode {
        OK, OFFLINE, SERVER_ERROR, CLIENT_ERROR
    }

    /**
     * NONE skips hyphenation, SOME hyphenates only rows whose posInCategory is below 3, and ALL
     * hyphenates every summary.
     */
    public enum Hyphenate {
        NONE, SOME, ALL
    }

    private final FragmentActivity activity;
    private final Dialog progressDialog;
    protected final AppSettings appSettings;

    /**
     * Created on first use in getHyphenatorFacade and then reused for every later article of this
     * task.
     */
    private HyphenatorFacade hyphenatorFacade;
    /**
     * Content provider URIs for the four tables, resolved once in the constructor; clearContent
     * deletes from all four.
     */
    protected final Uri countryUri;
    protected final Uri categoryUri;
    protected final Uri articleUri;
    protected final Uri pageUri;

    /**
     * Screen metrics and margins read once in the constructor and used as the page size for height
     * estimates.
     */
    protected final DisplayMetrics metrics;
    protected final int marginXS;
    protected final int marginS;
    /*
     * data structure for pre-calculating content heights
     */
    private int layout1ColWidth = 300;
    private int layout2ColsWidth = 600;
    private int layout2RowsHeight = 700;
    /**
     * Filled by addArticle2Content while summaries are packed into pages, and drained from its end
     * (last in, first out) by addInsertArticleContent and addInsertArticle.
     */
    private List<String> loyaltyPointQueue = new ArrayList<String>();
    private Gson gson;
    /**
     * Chooses between the parallax height model and the plain one; set by initLayout and false
     * until then.
     */
    private boolean parallax;
    /**
     * Kept only for its paint, so every text measurement uses the same font and size without
     * building a new view each time.
     */
    private TextView textView;

    /**
     * Reads resources and provider URIs at once, so the activity must be usable when the task is
     * built, not only when it runs.
     */
    public BaseNewsClientTask(FragmentActivity activity, Dialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.appSettings = AppSettings.getIntance(activity);

        countryUri = NewsContentProvider.getUri(getActivity(), "country");
        categoryUri = NewsContentProvider.getUri(getActivity(), "categories");
        articleUri = NewsContentProvider.getUri(getActivity(), "articles");
        pageUri = NewsContentProvider.getUri(getActivity(), "pages");
        metrics = UiUtils.getDisplayMetrics(getActivity());
        marginXS = getActivity().getResources().getDimensionPixelSize(R.dimen.marginXS);
        marginS = getActivity().getResources().getDimensionPixelSize(R.dimen.marginS);
    }

    /**
     * Returns null when no network is active; callers below check for null before reading it.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkActive(Context context) {
        final NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Requires a live connection and then applies the type and subtype rules of the overload
     * below.
     */
    public static boolean isNetworkFast(Context context) {
        final NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && isNetworkFast(info.getType(), info.getSubtype());
    }

    /**
     * Wi-Fi is fast, listed slow mobile subtypes are not, and any other network type is not.
     * Example: TYPE_MOBILE with NETWORK_TYPE_EDGE gives false, TYPE_MOBILE with NETWORK_TYPE_LTE
     * hits the default branch and stays true, and TYPE_WIFI skips both branches and returns true.
     */
    public static boolean isNetworkFast(int type, int subType) {

        boolean result = true;

        if (type == ConnectivityManager.TYPE_MOBILE) {

            /*
             * slow mobile network types
             */

            switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                result = false;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                result = false;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                result = false;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                result = false;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN: // ~ 25 kbps
                result = false;
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                result = false;
                break;
            default:
                break;
            }
        } else if (type != ConnectivityManager.TYPE_WIFI) {
            /*
             * only WIFI and mobile networks may be fast
             */
            result = false;
        }
        return result;
    }

    protected FragmentActivity getActivity() {
        return activity;
    }

    protected String getAccessToken() {
        return appSettings.getAccessToken();
    }

    protected String getCountry() {
        return appSettings.getCountryCode();
    }

    /**
     * Synchronized so two callers can't create two facades. Only the first caller's
     * defaultLanguage is used; later calls get the same instance, and addInsertArticle passes its
     * language again to each hyphenate call.
     */
    public synchronized HyphenatorFacade getHyphenatorFacade(String defaultLanguage) {
        if (hyphenatorFacade == null) {
            hyphenatorFacade = HyphenatorFacade.getIntance(getActivity(), defaultLanguage);
        }
        return hyphenatorFacade;
    }

    /**
     * Deletes countries, articles, categories and pages in one applyBatch call on the provider's
     * authority; a failing provider surfaces as RemoteException or OperationApplicationException
     * to the caller.
     */
    protected void clearContent() throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newDelete(countryUri).build());
        operations.add(ContentProviderOperation.newDelete(articleUri).build());
        operations.add(ContentProviderOperation.newDelete(categoryUri).build());
        operations.add(ContentProviderOperation.newDelete(pageUri).build());
        getActivity().getContentResolver().applyBatch(NewsContentProvider.getAuthority(getActivity()), operations);
    }

    /**
     * Queues one category insert. A negative position stores the category as inactive while still
     * recording that position; booleans become 1 or 0 for the database.
     */
    protected void addInsertCategory(List<ContentProviderOperation> operationList, Category category, int position) {
        ContentValues values = new ContentValues();
        values.put("c_id", category.getId());
        values.put("c_name", category.getName());
        values.put("c_image", category.getImage());
        values.put("c_color", getColor(category));
        values.put("c_link", category.getLink());
        values.put("c_text", category.getText());
        values.put("c_language", category.getLanguage());
        values.put("c_is_local", category.isLocal() ? 1 : 0);
        values.put("c_is_input", category.isInput() ? 1 : 0);
        values.put("c_is_search", category.isSearch() ? 1 : 0);
        values.put("c_is_top", category.isTop() ? 1 : 0);
        values.put("c_is_active", position >= 0 ? 1 : 0);
        values.put("c_position", position);
        values.put("c_last_position", 1);
        values.put("c_premium", category.getPremium());
        values.put("c_more_articles", category.isMoreArticles() ? 1 : 0);
        // Subcategories are stored as one JSON array string in c_categories; the column is not set
        // when there are none.
        if (category.getCategories().size() > 0) {
            JsonArray jArray = new JsonArray();
            for (Category subCategory : category.getCategories()) {
                JsonObject jObj = new JsonObject();
                jObj.addProperty("id", subCategory.getId());
                jObj.addProperty("name", subCategory.getName());
                addJsonProperty(jObj, "image", subCategory.getImage());
                addJsonProperty(jObj, "color", subCategory.getColor());
                addJsonProperty(jObj, "text", subCategory.getText());
                addJsonProperty(jObj, "link", subCategory.getLink());
                jObj.addProperty("moreArticles", subCategory.isMoreArticles());
                addJsonProperty(jObj, "adZone", subCategory.getAdZone());
                jArray.add(jObj);
            }
            values.put("c_categories", jArray.toString());
        }
        values.put("c_loyalty_start", category.getLoyaltyStart());
        // A category counts as fixed when it is flagged fixed or is a top category.
        values.put("c_fixed", category.isFixed() || category.isTop() ? 1 : 0);
        values.put("c_ivw_code", category.getIvwCode());
        values.put("c_ad_zone", category.getAdZone());
        operationList.add(ContentProviderOperation.newInsert(categoryUri).withValues(values).build());
    }

    /**
     * Leaves the key out when the value is null, so readers of c_categories see a missing field.
     */
    private void addJsonProperty(JsonObject jObj, String property, String value) {
        if (value != null) {
            jObj.addProperty(property, value);
        }
    }

    /**
     * called before heights are estimated
     */
    private void initLayout(Tenant tenant) {

        if (tenant.getSummaryLayouts() != null) {
            String[] values = tenant.getSummaryLayouts().split(",");
            if (values.length == 3) {
                layout1ColWidth = Integer.parseInt(values[0]);
                layout2ColsWidth = Integer.parseInt(values[1]);
                layout2RowsHeight = Integer.parseInt(values[2]);
            }
            parallax = tenant.isParallax();
        }
    }

    /**
     * add insert items for all articles of category to operation list
     * 
     */
    protected void addInsertsForArticles(ArrayList<ContentProviderOperation> operations, Tenant tenant, Category category,
            List<Article> articles, Hyphenate hyphenate, int posInCategory) {

        final int posInCluster = 1;

        /*
         * only summary items may be clustered
         */

        initLayout(tenant);
        // Usable page height is the screen height minus three extra-small margins and one small
        // text height. Example: 1920 − 3·8 − 30 = 1866 pixels.
        final int pageHeight = metrics.heightPixels - marginXS * 3 - activity.getResources().getDimensionPixelSize(R.dimen.textSizeS);
        final int pageWidth = metrics.widthPixels - marginS * 2;
        final float pageRatio = (float) pageWidth / pageHeight;

        int contentHeigth = 0;
        List<ContentElement> content = new ArrayList<ContentElement>();
        // Each pass either removes an article or flushes the page; a flush resets the height to 0,
        // and at height 0 the next summary always fits, so the loop always makes progress.
        while (category.getArticles().size() > 0) {
            Article article = category.getArticles().get(0);
            if (article.getType() == 1) {
                /*
                 * summary type = 1
                 */
                int h = addArticle2Content(content, contentHeigth, pageWidth, pageHeight, pageRatio, category.getArticles(), marginXS, marginS);
                if (h > 0) {
                    /*
                     * at least one summary has been added to the current page 
                     */
                    contentHeigth += h;
                } else {
                    /*
                     *  insert clustered article content to database 
                     */
                    addInsertArticleContent(operations, category.getId(), content, posInCategory++, posInCluster);
                    content.clear();
                    contentHeigth = 0;
                }
            } else {
                /*
                 * simple articles (just need to add one insert item)
                 */
                category.getArticles().remove(0);
                // Loyalty points queued from pages are handed to plain articles only when the
                // category's loyalty start is 0.
                addInsertArticle(operations, category.getId(), article, posInCategory++, posInCluster, hyphenate, category.getLoyaltyStart() == 0);
                addInsertPages(operations, category.getId(), article.getId(), article.getHtml());
            }
        }
        // Summaries left on an unfinished page still need their own row.
        if (content.size() > 0) {
            /*
             * handle last content page
             */
            addInsertArticleContent(operations, category.getId(), content, posInCategory++, posInCluster);
        }
    }

    /**
     * Scans the whole list, not just the head, so a short summary further down can fill a gap a
     * taller one left. Heights are cached on the article, so a summary skipped now is not measured
     * again on the next page. Example: page height 1800, current height 1500; a 400-pixel summary
     * (1900 total) is skipped and a later 250-pixel one is taken, returning 250 + margin.
     */
    private int addArticle2Content(List<ContentElement> content, int contentHeigth, int pageWidth, int pageHeight, float pageRatio, List<Article> articles, int textPadding, int margin) {

        for (int i = 0; i < articles.size(); i++) {

            Article article = articles.get(i);
            if (article.getType() != 1) {
                /*
                 * only summaries (type = 1) go to content pages
                 */
                continue;
            }
            // A height of 0 means the article has not been measured yet.
            int h = article.getHeight();
            if (h == 0) {
                /*
                 * estimated height has not been saved yet, so get general metrics
                 */

                if (article.getImage() == null) {

                    if (TextUtils.isEmpty(article.getSummary())) {
                        /*
                         * ignore empty summaries
                         */
                        articles.remove(i--);
                        continue;
                    }
                    /*
                     * only text summary
                     */
                    h = getTextHeight(pageWidth - textPadding * 2, article.getSummary()) + textPadding * 2;
                } else {
                    if (TextUtils.isEmpty(article.getSummary())) {
                        /*
                         * only image, no text
                         */
                        h = getImageHeight(article, pageWidth, pageHeight);
                    } else {
                        /*
                         * Both, image and text
                         */
                        h = getImageTextHeight(article, pageWidth - textPadding * 3, pageHeight) + textPadding * 2;
                    }
                }
                article.setHeight(h);
            }
            // The first element of a page is always accepted, even when taller than the page, so
            // an oversized summary still gets a page of its own.
            if (contentHeigth != 0 && contentHeigth + h > pageHeight) {
                /*
                 * article does not fit on current content page
                 */
                continue;
            }
            /*
             * add the article to the content list and remove it from article list
             */
            articles.remove(i);
            ContentElement element = new ContentElement();
            element.setId(article.getId());
            element.setText(article.getSummary());
            element.setImage(article.getImage());
            element.setHeight(h);
            element.setLink(article.getLink());
            // Queued so the next row written (a content page or an article) can carry this loyalty
            // point.
            if (article.getLoyaltyPoint() != null) {
                loyaltyPointQueue.add(article.getLoyaltyPoint());
            }

            content.add(element);
            return h + margin;
        }
        return 0;
    }

    /**
     * Created lazily on first measurement and then shared by every getTextHeight call.
     */
    private TextView getTextView() {
        if (textView == null) {
            textView = new TextView(getActivity());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.textSize));
            textView.setTypeface(FontUtils.getNormal(getActivity()));
        }
        return textView;
    }

    /**
     * HTML in the summary is rendered first, so tags don't add width; spacing multiplier 1.0 and
     * no extra spacing match a plain text view.
     */
    private int getTextHeight(int width, String text) {
        Layout layout = new StaticLayout(Html.fromHtml(text), getTextView().getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        return layout.getHeight();
    }

    /**
     * Text goes into half the width. With parallax the result is at least width / 2, a square
     * image column; otherwise it is the larger of the text height and the image height scaled to
     * half the width.
     */
    private int getImageTextHeight(Article article, int width, int pageHeight) {

        int h;
        if (parallax) {
            h = getTextHeight(width / 2, article.getSummary());
            if (h < width / 2) {
                h = width / 2;
            }
        } else {
            h = getTextHeight(width / 2, article.getSummary());
            int imageHeight = getImageHeight(article, width / 2, pageHeight);
            if (h < imageHeight) {
                h = imageHeight;
            }
        }
        return h;
    }

    /**
     * Without parallax the image is scaled to the given width. Example: an 800×600 image at width
     * 1000 gives 750; with page height 900, 80 % is 720, and 750 ≥ 720 switches to full screen
     * height. Unknown dimensions also give full screen height.
     */
    private int getImageHeight(Article article, int width, int pageHeight) {
        int h;
        if (parallax) {
            h = getImageHeightParallax(article, width, pageHeight);
        } else {
            if (article.getImgwidth() == 0 || article.getImgheight() == 0) {
                h = metrics.heightPixels;
            } else {
                // Multiplying before dividing keeps precision in integer arithmetic.
                h = article.getImgheight() * width / article.getImgwidth();
                if (h >= pageHeight * 8 / 10) {
                    /*
                     * use full screen height
                     */
                    h = metrics.heightPixels;
                }
            }
        }
        return h;
    }

    /**
     * Parallax heights are picked by image size. Taller than the two-row limit, or unknown size,
     * gives full screen height; width up to the one-column limit is scaled and capped at page
     * height; wider images are scaled, and above the two-column limit the aspect ratio decides.
     * Example with limits 300/600/700: 1200×300 (4:1) gives pageHeight / 4, 1200×500 gives
     * pageHeight / 2, 1200×700 gives pageHeight and then full screen height.
     */
    private int getImageHeightParallax(Article article, int width, int pageHeight) {
        int h;
        if (article.getImgwidth() == 0 || article.getImgheight() == 0) {
            h = metrics.heightPixels;
        } else {
            if (article.getImgheight() > layout2RowsHeight) {
                /*
                 * layout 1c1r
                 */
                h = metrics.heightPixels;
            } else if (article.getImgwidth() <= layout1ColWidth) {
                /*
                 * layout 1c1r
                 */
                h = article.getImgheight() * width / article.getImgwidth();
                if (h > pageHeight) {
                    h = pageHeight;
                }
            } else {
                /*
                 * layout 2c1r, 3c1r, p1r
                 */
                h = article.getImgheight() * width / article.getImgwidth();
                if (article.getImgwidth() > layout2ColsWidth) {
                    /*
                     * layout 3c1r or p1r (banner or parallax)
                     */
                    if (article.getImgwidth() >= article.getImgheight() * 4) {
                        h = pageHeight / 4;
                    } else if (article.getImgwidth() > article.getImgheight() * 2) {
                        h = pageHeight / 2;
                    } else {
                        h = pageHeight;
                    }
                }
                if (h >= pageHeight) {
                    /*
                     * use full screen height
                     */
                    h = metrics.heightPixels;
                }
            }
        }
        return h;
    }

    /**
     * creates article insert for an article. May be embedded in clusters or
     * used as full article views
     * @param operationList list of operations to add this instruction to.
     * @param categoryId category id of the article to insert
     * @param article article summary (in clusters) or full article (for all other categories)
     * @param posInCategory position of the article within the category (>= 0)
     * @param posInCluster position of the article within the cluster.
     */
    protected void addInsertArticle(List<ContentProviderOperation> operationList, String categoryId, Article article, int posInCategory, int posInCluster, Hyphenate hyphenate, boolean addLoyaltyPoint) {

        /*
         * use original summary as default for hyphenation
         */
        String summary = article.getSummary();
        // The feed's language is preferred; the country's language is used when there is no feed
        // or the feed has none.
        String language = null;
        if (article.getFeed() != null) {
            language = article.getFeed().getLanguage();
        }
        if (language == null) {
            language = appSettings.getCountryLanguage();
        }

        /*
         * only hyphenate text of the first three articles summaries, unless all are requested
         */
        int lines = 0;
        // The hyphenated text replaces a_summary while the untouched text is kept in
        // a_summary_original; a_summary_lines stays 0 when nothing is hyphenated.
        if (hyphenate != Hyphenate.NONE) {
            if (posInCategory < 3 || hyphenate == Hyphenate.ALL) {
                if (summary != null) {
                    HyphenatorFacade.HyphenatorResult result = getHyphenatorFacade(language).hyphenate(language, summary);
                    summary = result.text;
                    lines = result.lines;
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put("a_id", article.getId());
        values.put("a_category_id", categoryId);
        values.put("a_title", article.getTitle());
        values.put("a_topic", article.getTopic());
        values.put("a_author", article.getAuthor());
        values.put("a_summary", summary);
        values.put("a_summary_lines", lines);
        values.put("a_summary_original", article.getSummary());
        // The publication date is dereferenced directly, so an article without one throws
        // NullPointerException here.
        values.put("a_publication_date", article.getPublicationDate().getTime());
        values.put("a_cluster_id", article.getClusterId());
        values.put("a_link", article.getLink());
        values.put("a_image", article.getImage());
        values.put("a_image_author", article.getImageAuthor());
        values.put("a_words", article.getWords());
        values.put("a_pos_in_category", posInCategory);
        values.put("a_pos_in_cluster", posInCluster);
        values.put("a_cluster_size", article.getSize());

        // Page count is the number of HTML pages, 0 when there are none, and forced to 0 for feeds
        // whose content is "html".
        int pages = 0;
        if (article.getHtml() == null) {
            pages = 0;
        } else {
            pages = article.getHtml().size();
        }

        if (article.getFeed() != null) {
            values.put("a_feed_id", article.getFeed().getId());
            values.put("a_feed_image", article.getFeed().getImage());
            values.put("a_feed_title", article.getFeed().getTitle());
            values.put("a_feed_language", article.getFeed().getLanguage());
            values.put("a_feed_show_link", article.getFeed().isShowlink() ? 1 : 0);
            values.put("a_feed_content", article.getFeed().getContent());
            if ("html".equals(article.getFeed().getContent())) {
                // html feeds have no separate pages
                pages = 0;
            }
            values.put("a_feed_track", article.getFeed().getTrack());
        }

        values.put("a_pages", pages);

        values.put("a_vote", article.getVote());
        // Vote details are written only for a non-empty vote with an end date and exactly two
        // answers; otherwise only a_vote is stored.
        if (article.getVote() != null && article.getVote().length() > 0 && article.getVoteend() != null && article.getAnswers() != null && article.getAnswers().size() == 2) {
            values.put("a_voteend", article.getVoteend().getTime());
            values.put("a_answer1", article.getAnswers().get(0));
            values.put("a_answer2", article.getAnswers().get(1));
            if (article.getVoteresult() != null && article.getVoteresult().size() == 2) {
                int r1 = article.getVoteresult().get(0);
                int r2 = article.getVoteresult().get(1);
                // When the two results sum to less than 100, the second becomes the remainder of
                // the first. Example: 40 and 50 become 40 and 60; sums of 100 or more are stored
                // as given.
                if (r1 + r2 < 100) {
                    Log.d(LOG_TAG, "yes=" + r1);
                    Log.d(LOG_TAG, "no=" + r2);
                    r2 = 100 - r1;
                }
                values.put("a_voteresult1", r1);
                values.put("a_voteresult2", r2);
            }
            values.put("a_voteart", article.getVoteart());
            values.put("a_myvote", article.getMyvote());
            values.put("a_votetotal", article.getVotetotal());
        }


        // Images of up to three similar feeds fill a_brand_image1 to a_brand_image3 in list order;
        // further feeds are ignored.
        List<Feed> similarFeeds = article.getSimilar();
        if (similarFeeds != null) {
            int numberOfSimilarFeeds = similarFeeds.size();
            if (numberOfSimilarFeeds > 2) {
                values.put("a_brand_image3", similarFeeds.get(2).getImage());
            }
            if (numberOfSimilarFeeds > 1) {
                values.put("a_brand_image2", similarFeeds.get(1).getImage());
            }
            if (numberOfSimilarFeeds > 0) {
                values.put("a_brand_image1", similarFeeds.get(0).getImage());
            }
        }

        values.put("a_summary_image", article.getSummaryimage());

        // The gallery is stored as JSON along with its size, and only when it has entries.
        if (article.getGallery() != null && article.getGallery().size() > 0) {
            values.put("a_gallery", getGson().toJson(article.getGallery()));
            values.put("a_gallery_size", article.getGallery().size());
        }

        values.put("a_vast", article.getVast());
        values.put("a_video", article.getVideo());

        // The article's own loyalty point wins; otherwise, if allowed, it takes the most recently
        // queued one, which is then removed from the queue.
        String loyaltyPoint = article.getLoyaltyPoint();
        if (loyaltyPoint == null && addLoyaltyPoint && loyaltyPointQueue.size() > 0) {
            loyaltyPoint = loyaltyPointQueue.remove(loyaltyPointQueue.size() - 1);
        }
        values.put("a_loyalty_point", loyaltyPoint);
        values.put("a_price", article.getPrice());
        values.put("a_premium", article.getPremium());
        values.put("a_comment_link", article.getCommentLink());
        values.put("a_comment_count", article.getCommentsCount());

        // Image-only articles get a content list of one full-screen element, in the same JSON form
        // as packed content pages.
        if (article.getImage() != null && TextUtils.isEmpty(article.getSummary())) {
            ContentElement element = new ContentElement();
            element.setId(article.getId());
            element.setImage(article.getImage());
            element.setHeight(metrics.heightPixels);
            element.setLink(article.getLink());

            List<ContentElement> content = new ArrayList<ContentElement>();
            content.add(element);

            values.put("a_content", getGson().toJson(content));
        }



        operationList.add(ContentProviderOperation.newInsert(articleUri).withValues(values).build());
    }

    /**
     * Writes one packed page as an article row with no a_id and an empty title; a_content holds
     * the element list as JSON. It takes only the most recently queued loyalty point; older ones
     * stay queued for later rows.
     */
    protected void addInsertArticleContent(List<ContentProviderOperation> operationList, String categoryId, List<ContentElement> content, int posInCategory, int posInCluster) {
        /*
         * create article content page with all (pre-calculated) content elements
         */
        Log.d(LOG_TAG, "add page " + posInCategory + " with " + content.size() + " content item(s)");
        ContentValues values = new ContentValues();
        values.put("a_category_id", categoryId);
        values.put("a_pos_in_category", posInCategory);
        values.put("a_pos_in_cluster", posInCluster);
        values.put("a_content", getGson().toJson(content));
        values.put("a_title", "");

        if (loyaltyPointQueue.size() > 0) {
            values.put("a_loyalty_point", loyaltyPointQueue.remove(loyaltyPointQueue.size() - 1));
        }

        operationList.add(ContentProviderOperation.newInsert(articleUri).withValues(values).build());

    }

    /**
     * Writes one row per HTML page, numbered from 0, keyed by "categoryId/articleId". Example:
     * category "top" and article "123" give "top/123". A null list writes nothing.
     */
    protected void addInsertPages(List<ContentProviderOperation> operationList, String categoryId, String articleId, List<String> pages) {
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                ContentValues pageValues = new ContentValues();
                pageValues.put("p_article_id", categoryId + "/" + articleId);
                pageValues.put("p_number", i);
                pageValues.put("p_content", pages.get(i));
                operationList.add(ContentProviderOperation.newInsert(pageUri).withValues(pageValues).build());
            }
        }
    }

    /**
     * A parsable category color wins, e.g. "#FF0000". Otherwise the tenant's search, local or vote
     * color applies in that order, and 0, which is fully transparent, for any other category.
     */
    protected int getColor(Category category) {
        String color = category.getColor();
        if (color != null) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                // fall back to tenant colors
            }
        }
        Tenant tenant = appSettings.getTenant();
        return category.isSearch() ? tenant.getSearchColor() : category.isLocal() ? tenant.getLocalColor() : APIConstants.isVoteCategory(category.getId()) ? tenant.getVoteColor() : 0;
    }

    /**
     * Created on first use and reused for all JSON written by this task.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }

    @Override
    protected void onPostExecute(ReturnCode rc) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "progress dialog not attached to window manager.");
            }
        }
        switch (rc) {
        case OK:
            onSuccess();
            break;
        case OFFLINE:
            onOffline();
            break;
        case SERVER_ERROR:
            onServerError();
            break;
        case CLIENT_ERROR:
            onClientError();
            break;
        }
    }

    /**
     * With nothing ever loaded the user gets a retry dialog; with older content present only an
     * offline notice is shown.
     */
    protected void onOffline() {
        if (isNoData()) {
            showRetryDialog(activity);
        } else {
            SimpleDialogFragment.showOffline(activity, R.string.offlineTitle, R.string.offlineMessage);
        }
    }

    /**
     * Same choice as onOffline, but with server-error texts in the notice.
     */
    protected void onServerError() {
        if (isNoData()) {
            showRetryDialog(activity);
        } else {
            SimpleDialogFragment.showOffline(activity, R.string.serverErrorTitle, R.string.serverErrorMessage);
        }
    }

    /**
     * Records the error with analytics and always shows the client-error dialog, whatever data is
     * present.
     */
    protected void onClientError() {
        Analytics.getInstance().trackError("Client database error");
        SimpleDialogFragment.show(activity, R.string.clientErrorTitle, R.string.clientErrorMessage);
    }

    /**
     * A last article access of 0 is taken to mean no article data has been loaded yet.
     */
    protected boolean isNoData() {
        return appSettings.getLastArticleAccess() == 0;
    }

    abstract protected void onSuccess();

    /**
     * Static so callers without a task can show it. Pressing retry sets the force-reload flag and
     * replaces the activity's root content with a new CategoryListFragment.
     */
    public static void showRetryDialog(final FragmentActivity activity) {
        Log.d(LOG_TAG, "showRetryDialog()");

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Log.d(LOG_TAG, "restart CategoryListFragment");
                AppSettings.getIntance(activity).setForceReload(true);

                FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
                trans.replace(android.R.id.content, new CategoryListFragment());
                trans.commit();
            }
        };
        SimpleDialogFragment.showRetry(activity, R.string.noDataTitle, R.string.noDataMessage, R.string.retry, listener);
    }

    /**
     * The user setting alone is not enough: an active Wi-Fi connection is also required at call
     * time.
     */
    protected boolean isPreloadImages() {
        /*
         * do image preloading over WLAN only
         */
        boolean preload = appSettings.isWlanPreloadImages();
        if (preload) {
            NetworkInfo info = getNetworkInfo(getActivity());
            preload = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return preload;
    }

    /**
     * Collects feed icons and article images from every category into separate queues and hands
     * both to the preloaders; duplicate URLs are not removed.
     */
    protected void preloadImages(List<Category> categories) {
        /*
         * do image preloading background tasks
         */
        Queue<String> icons = new ConcurrentLinkedQueue<String>();
        Queue<String> images = new ConcurrentLinkedQueue<String>();

        for (Category category : categories) {
            collectImages(category.getArticles(), icons, images);
        }
        runPreloading(icons, images);
    }

    protected void preloadArticleImages(List<Article> articles) {
        Queue<String> icons = new ConcurrentLinkedQueue<String>();
        Queue<String> images = new ConcurrentLinkedQueue<String>();
        collectImages(articles, icons, images);
        runPreloading(icons, images);
    }

    /**
     * Icons come from each article's feed and its similar feeds; only the article's main image
     * goes to the image queue. Null URLs are skipped.
     */
    private void collectImages(List<Article> articles, Queue<String> icons, Queue<String> images) {

        for (Article article : articles) {

            if (article.getFeed() != null && article.getFeed().getImage() != null) {
                icons.add(article.getFeed().getImage());
            }
            if (article.getSimilar() != null) {
                for (Feed feed : article.getSimilar()) {
                    if (feed.getImage() != null) {
                        icons.add(feed.getImage());
                    }
                }
            }
            if (article.getImage() != null) {
                images.add(article.getImage());
            }
        }
    }

    /**
     * Images are loaded into the image cache limited to the maximum image width; icons go into the
     * icon cache with 0 as the width.
     */
    private void runPreloading(Queue<String> icons, Queue<String> images) {
        /*
         * do image preloading
         */
        int maxWidth = UiUtils.getMaxImageWidth(getActivity());

        ImagePreloader imagePreloader = new ImagePreloader(BitmapLru.getImageLoader(getActivity()).getCache(), images, maxWidth);
        imagePreloader.start();
        ImagePreloader iconPreloader = new ImagePreloader(BitmapLru.getIconLoader(getActivity()).getCache(), icons, 0);
        iconPreloader.start();

    }

}
