/*
 * Collects usage statistics for the news app and reports them as Mixpanel events and people
 * properties. One lazily created instance keeps the current view and the time it was entered;
 * callers report screen changes through trackView, and trackViewInt charges the seconds since the
 * last change to the view being left, sending per-article events (reader, browser, gallery, video)
 * and a summary-run event along the way. Running totals live in an AnalyticsSessionData object
 * that is written back to AppSettings after many updates, so a session survives a process restart.
 * resumeSession must run first: it loads that data through init, and until then most tracking
 * methods return early and set a missing-data flag that init later reports as an error event.
 * stopSession, or a resume after the timeout, sends the aggregated session event.
 */
package com.weltadex.news.tools;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.weltadex.news.R;
import com.weltadex.news.ad.AdAdapter;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.model.AdSettings;
import com.weltadex.news.model.AnalyticsSessionData;
import com.weltadex.news.view.adapter.ArticleSummaryAdapter;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state sits in instance fields of one shared object; only getInstance is synchronized, so the
 * other methods have no lock of their own.
 */
public class Analytics {
    private static final String LOG_TAG = Analytics.class.getSimpleName();
    /**
     * Idle gap, measured from the last view change, after which resumeSession closes a started
     * session and opens a new one.
     */
    public static final long SESSION_TIMEOUT = 60 * 60 * 1000; // in ms => 60 Minuten
    /**
     * Upper bound in seconds for a single time value; putTime drops larger values, and
     * trackSession uses it to decide whether the measured session length is plausible.
     */
    public static final long MAX_TIME = 60 * 60; // in s => 60 Minuten

    /**
     * Event names, property keys and property values sent to Mixpanel; several are also joined
     * with an ad server type or a bucket name to form keys, e.g. ADS plus a type "X" gives "AdsX".
     */
    public static final String NONE = "None";
    public static final String LASTSTART = "Last Start";
    public static final String STARTSESSION = "StartSession";
    public static final String SESSIONSTART = "Session Start";

    public static final String CATEGORY = "Category";
    public static final String SUMMARY = "Summary";
    public static final String TOPIC = "Topic";
    public static final String TITLE = "Title";
    public static final String PUBLISHER = "Publisher";
    public static final String OPEN = "Open";
    public static final String TIME = "Time";
    public static final String LOADTIME = "LoadTime";
    public static final String PAGES = "Pages";
    public static final String CLOSE = "Close";

    public static final String BACK = "Back";
    public static final String SWIPE = "Swipe";
    public static final String MENU = "Menu";
    public static final String CONTEXTMENU = "ContextMenu";

    public static final String OPTION = "Option";
    public static final String OK = "OK";
    public static final String LATER = "Later";
    public static final String NO = "No";
    public static final String YES = "Yes";

    public static final String PLATFORM = "Platform";
    public static final String STATUS = "Status";
    public static final String TYPE = "Type";
    public static final String EMAIL = "Email";
    public static final String SHARE = "Share";
    public static final String ERROR = "Error";

    public static final String CREATED = "Created";
    public static final String DELAYED = "Delayed";
    public static final String TIME4ADS = "TimeForAds";
    public static final String TIME4SUMMARIES = "TimeForSummaries";
    public static final String TIME4SUMMARYLIST = "TimeForSummaryList";
    public static final String TIME4SIMILAR = "TimeForSimilar";
    public static final String TIME4READERS = "TimeForReaders";
    public static final String TIME4BROWSERS = "TimeForBrowsers";
    public static final String TIME4GALLERIES = "TimeForGalleries";
    public static final String TIME4VIDEOS = "TimeForVideos";
    public static final String TIME4CATLIST = "TimeForCategoryList";
    public static final String TOTALTIME = "TotalTime";
    public static final String SUMMARYPAGES = "SummaryPages";
    public static final String READERPAGES = "ReaderPages";
    public static final String READERS = "Readers";
    public static final String BROWSERS = "Browsers";
    public static final String CATEGORIES = "Categories";
    public static final String VOTES = "Votes";
    public static final String GALLERYPAGES = "GalleryPages";
    public static final String GALLERIES = "Galleries";
    public static final String IGNOREDGALLERIES = "IgnoredGalleries";
    public static final String VIDEOS = "Videos";
    public static final String IGNOREDVIDEOS = "IgnoredVideos";
    public static final String ADFETCH = "AdFetch";
    public static final String ADS = "Ads";
    public static final String ADCLICKS = "AdClicks";
    public static final String LOYALTYPOINTS = "LoyaltyPoints";
    public static final String ACCEPTPROMO = "AcceptPromo";
    public static final String SIMILAR = "Similar";
    public static final String TEASERLINK = "TeaserLink";
    public static final String PUSH = "Push";
    public static final String PREMIUM = "Premium";

    public static final String VOTENOTIFICATION = "SetVoteNotification";
    public static final String VOTESKIP = "SkipVoting";

    public static final String STARTED = "Started";
    public static final String PREMIUMCONTENT = "PremiumContent";
    public static final String INSTALLAPP = "InstallApp";
    public static final String NEWSCOUNTRY = "NewsCountry";
    public static final String AVERAGETIME = "AverageTime";
    public static final String SUMMARYLIST = "SummaryList";
    public static final String LOADMORE = "LoadMore";
    public static final String OTHERPAGES = "OtherPages";
    public static final String PIS = "PIs";
    public static final String EXITPAGE = "ExitPage";
    public static final String PRODUCT = "Product";

    public static final String REFRESHHCATEGORIES = "RefreshCategories";
    public static final String VIEWSUMMARIES = "ViewSummaries";
    public static final String VIEWREADER = "ViewReader";
    public static final String VIEWVIDEO = "ViewVideo";
    public static final String VIEWGALLERY = "ViewGallery";
    public static final String VIEWBROWSER = "ViewBrowser";

    public static final String SKIPPED = "Skipped";
    public static final String WIDGETS = "Widgets";
    public static final String WIDGETSSTACK = "WidgetsStack";
    public static final String LANGUAGE = "Language";
    public static final String EVENT = "Event";
    public static final String ACTION = "Action";

    public static final String EXIT = "Exit";
    public static final String ADDBOOKMARK = "AddBookmark";
    public static final String NOTIFICATION = "Notification";
    public static final String CHANGESETTINGS = "ChangeSettings";

    public static final String UNDEFINED = "Undefined";

    public static final String FACEBOOK = "Facebook";
    public static final String TWITTER = "Twitter";

    /**
     * Mixpanel's reserved people-profile key for the last name; setAccessToken stores the access
     * token there.
     */
    public static final String LASTNAME = "$last_name";

    public static final String PURCHASE = "Purchase";

    /**
     * Extra impression bucket: when non-empty, each page impression is also counted under this
     * name with spaces replaced by underscores. trackSimilar clears it.
     */
    private String piName;

    /**
     * Null until init runs with a non-empty Mixpanel id; isSessionDataMissing treats null as not
     * initialized.
     */
    private AnalyticsSessionData sessionData;

    private static Analytics instance = null;

    /**
     * INIT means no view has been entered yet; EXIT only closes the current view and is never
     * stored in the view field.
     */
    public enum VIEWTYPE { INIT, CATEGORY, SUMMARY, LIST, SIMILAR, READER, BROWSER, LOADBROWSER, EXIT, GALLERY, VIDEO, AD };

    /**
     * The ordinal is sent as the Premium property of share events, so reordering the constants
     * changes the reported numbers.
     */
    public enum SHARETYPE { UNDEFINED, PREMIUM, RECOMMEND, VOTE, VOTERESULT };

    /**
     * Content type of the summary on screen, set by setSummary. When the next summary replaces a
     * video or gallery that was not opened, it is counted as ignored; leaving an opened content
     * view resets this to INIT, so opened content is not counted.
     */
    private VIEWTYPE currentContent;

    private AppSettings appSettings;

    private MixpanelAPI mixpanel;

    /**
     * Context of the last summary shown, copied into the per-article and share events.
     */
    private String category;
    private String topic;
    private String title;
    private String publisher;
    /**
     * Open mode passed to initReader and reported as the Open property of content events.
     */
    private String open;

    // timestamp of the last view change
    private long timestamp;

    // a count variable for the summary swipe analysis
    private int readSummaries;
    /**
     * Counters reported in the ViewSummaries event; initSummaries and resumeSession reset them.
     */
    private int numSummaryList;
    private int numSimilar;
    private int numLoadMore;
    private int numContextMenus;

    // a time value for browser loads
    private int time4LoadBrowser;
    /**
     * Seconds spent in each view during the current run of summaries; trackViewSummary moves
     * time4Summaries into the session and reports the others only in the detail event.
     */
    private int time4SummaryList;
    private int time4Similar;
    private int time4Summaries;

    // page counter for reader
    private int readerPages;

    // detail analytics
    private boolean isDetailstats;

    // set when the session data was needed before it was initialized
    private boolean sessionDataMissing;

    // the current view
    private VIEWTYPE view = VIEWTYPE.INIT;

    /**
     * Passed with category to APIConstants.getCategoryName to choose the impression bucket.
     */
    private boolean isLocal = false;

    private boolean isSearch = false;

    /**
     * Only getInstance creates the object.
     */
    private Analytics() {
    }

    /**
     * A new instance has no session data and no Mixpanel client until resumeSession calls init.
     */
    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Loads settings and, only when the mixpanelid resource is non-empty, creates the Mixpanel
     * client and restores session data. With an empty id both stay null, so every call guarded by
     * isSessionDataMissing or a client check returns early for the rest of the process.
     */
    private void init(Context ctx) {
        appSettings = AppSettings.getIntance(ctx);

        String mixpanelid = ctx.getResources().getString(R.string.mixpanelid);

        if (mixpanelid.length() != 0) {
            Log.d(LOG_TAG, "mixpanelid=" + mixpanelid);
            mixpanel = MixpanelAPI.getInstance(ctx, mixpanelid);
            // This runs after the client is assigned because trackError returns early while it is
            // null. The flag is reported once and then cleared.
            if(sessionDataMissing) {
                trackError("Missing sessionData");
                sessionDataMissing = false;
            }

            // restore data from shared preferences
            sessionData = appSettings.getSessionData();
            // Stored session data may have no country yet; the configured country code fills it
            // in.
            if (sessionData.getCountry() == null) {
                sessionData.setCountry(appSettings.getCountryCode());
            }
            isDetailstats = appSettings.isDetailStats();

            // Passing false means restoring an existing identity never sends the InstallApp event.
            setAccessToken(appSettings.getAccessToken(), false);
            mixpanel.getPeople().set(LANGUAGE, Locale.getDefault().getLanguage());
            mixpanel.getPeople().set(NEWSCOUNTRY, sessionData.getCountry());

            // Runs last because it reads the creation date from sessionData.
            registerSuperProperties(sessionData.getCountry());
        }
    }

    /**
     * Makes the access token the Mixpanel distinct id and people identity, skipping identify when
     * it already matches, then stores it as the last name and saves it if it differs from the
     * stored token. Does nothing for a null token or before init has created the client.
     * isFirstLogin also sends InstallApp.
     */
    public void setAccessToken(String accessToken, boolean isFirstLogin) {
        if(accessToken != null && mixpanel != null) {
            if(!accessToken.equals(mixpanel.getDistinctId())) {
                mixpanel.identify(accessToken);
                mixpanel.getPeople().identify(accessToken);
            }
            mixpanel.getPeople().set(LASTNAME, accessToken);
            if (isFirstLogin) {
                track(INSTALLAPP, new JSONObject());
            }
            if (!accessToken.equals(appSettings.getAccessToken())) {
                appSettings.setAccessToken(accessToken);
            }
        }
    }

    /**
     * Switches the reported news country. The running session is saved first because init reloads
     * sessionData from settings; the new country is then set, saved and pushed as a super property
     * and people property. Ignored before the first init, for null, or when the country is
     * unchanged.
     */
    public void setCountry(Activity ctx, String country) {
        if(!isSessionDataMissing() && country != null && !country.equals(sessionData.getCountry())) {
            // save the running session, init reads it back
            appSettings.setSessionData(sessionData);
            init(ctx);
            sessionData.setCountry(country);
            appSettings.setSessionData(sessionData);
            registerSuperProperties(country);
            mixpanel.getPeople().set(NEWSCOUNTRY, country);
        }
    }

    /**
     * Entry point for each app start or resume. The first call runs init, and without a Mixpanel
     * client it returns, leaving the instance inert. A started session continues when the last
     * view change lies within SESSION_TIMEOUT; otherwise it is reported as delayed and cleared
     * before a new session starts. Example: a last change 30 minutes ago keeps the session, 61
     * minutes ago closes it.
     */
    public void resumeSession(Activity ctx) {
        if (sessionData == null) {
            init(ctx);
            if (mixpanel == null) {
                return;
            }
        }
        if (sessionData.isSessionStarted()) {
            // calculate the difference between now and the last saved analytics query
            if (timestamp > 0 && System.currentTimeMillis() - timestamp < SESSION_TIMEOUT) {
                return;
            }

            // Registers the per-type ad event keys of the configured ad servers in sessionData
            // before the session event is built from it.
            initUndefinedAdEvents();

            // this "delayed" session entry is a session which was suspended rather than killed
            trackSession(true);

            // clear the session data
            sessionData.clear();
        }

        Log.d(LOG_TAG, "Start session");

        sessionData.startSession();
        // This time is the reference for both the timeout check and the dwell time of the first
        // view.
        timestamp = System.currentTimeMillis();

        // set the summary count for tracking to zero;
        readSummaries = 0;
        // These per-run counters exist only in memory, so each new session starts them from zero.
        numSummaryList = 0;
        numSimilar = 0;
        numLoadMore = 0;
        numContextMenus = 0;

        time4LoadBrowser = 0;
        time4SummaryList = 0;
        time4Similar = 0;
        time4Summaries = 0;

        readerPages = 0;
        time4LoadBrowser = 0;
    }

    /**
     * Closes the session: an EXIT transition charges the time of the current view, then the
     * session event is sent, the data is cleared and saved, and timestamp is zeroed. Does nothing
     * before init or when no session was started.
     */
    public void stopSession(Activity ctx) {
        if(mixpanel != null && sessionData.isSessionStarted()) {

            initUndefinedAdEvents();

            // We need to track the exit, cause we were already in a view
            trackView(VIEWTYPE.EXIT, EXIT);
            // Must come after the EXIT transition, which adds the last view's time and counts to
            // sessionData.
            trackSession(false);

            // we flush for tracking instantly
            mixpanel.flush();

            // clear the session data
            sessionData.clear();
            // Saving the cleared data keeps init in a new process from restoring totals that were
            // just reported.
            appSettings.setSessionData(sessionData);

            // set the timestamp to zero for next session detection
            timestamp = 0;
        }
    }

    /**
     * Only runs when the ad settings list further ad servers in getMore(); the primary settings
     * object is handled along with each entry. trackSession sends the per-type keys under the same
     * condition.
     */
    private void initUndefinedAdEvents() {
        AdSettings adSettings = appSettings.getAdSettings();
        if (adSettings != null) {
            List<AdSettings> more = adSettings.getMore();
            if (more != null && more.size() > 0) {
                initUndefinedAdEvents(AdAdapter.getAdservertype(adSettings));
                for (AdSettings adSetting : more) {
                    initUndefinedAdEvents(AdAdapter.getAdservertype(adSetting));
                }
            }
        }
    }

    /**
     * Builds the three per-type keys by suffixing the ad server type; a type "X" gives AdFetchX,
     * AdsX and AdClicksX.
     */
    private void initUndefinedAdEvents(String adServerType) {
        sessionData.initUndefinedAdEvent(ADFETCH + adServerType);
        sessionData.initUndefinedAdEvent(ADS + adServerType);
        sessionData.initUndefinedAdEvent(ADCLICKS + adServerType);
    }

    /**
     * Starts a new run of summaries for a category. A non-zero time4Summaries means the previous
     * run was never closed by trackViewSummary, so its time and page count are added to the
     * session first instead of being lost. The counters then reset, and currentContent returns to
     * INIT so the first summary of the run counts nothing as ignored.
     */
    public void initSummaries(String category, boolean local, boolean isSearch) {
        if (isSessionDataMissing()) {
            return;
        }

        if (time4Summaries != 0) {
            Log.d(LOG_TAG, "Missing trackViewSummary()");
            sessionData.addTime4Summaries(time4Summaries);
            sessionData.addSummaryPages(readSummaries);
        }

        // set the summary count for tracking to zero
        readSummaries = 0;
        numSummaryList = 0;
        numSimilar = 0;
        numLoadMore = 0;
        numContextMenus = 0;

        time4SummaryList = 0;
        time4Similar = 0;
        time4Summaries = 0;

        this.category = category;
        isLocal = local;
        this.isSearch = isSearch;

        currentContent = VIEWTYPE.INIT;
    }

    /**
     * Called for each summary shown; viewType is the content type of that summary, and INIT leaves
     * currentContent unchanged. Leaving an ad or arriving from the category list charges the
     * elapsed seconds and switches the view to SUMMARY. A negative visibleItem only updates the
     * context fields.
     */
    public void setSummary(int visibleItem, String title, String topic, String publisher, String pi, VIEWTYPE viewType) {
        if (isSessionDataMissing()) {
            return;
        }

        // A video or gallery still held in currentContent was not opened before this summary
        // replaced it, so it counts as ignored and the session is saved.
        if (viewType != VIEWTYPE.INIT) {
            // First check, if a content article was ignored
            if (currentContent == VIEWTYPE.VIDEO) {
                sessionData.incIgnoredVideos();
                appSettings.setSessionData(sessionData);
            } else if (currentContent == VIEWTYPE.GALLERY) {
                sessionData.incIgnoredGalleries();
                appSettings.setSessionData(sessionData);
            }

            // save the current viewType
            currentContent = viewType;
        }

        // take care of ad time
        if (view == VIEWTYPE.AD) {
            // Integer division truncates, e.g. 7900 ms since the ad appeared gives 7 seconds.
            long now = System.currentTimeMillis();
            long timediff = (now - timestamp) / 1000;

            // add the timediff to the time for ads
            sessionData.addTime4Ads(timediff);
            view = VIEWTYPE.SUMMARY;
            timestamp = now;
        } else {
            // When arriving from the category list, the elapsed seconds are added to the summary
            // run, not to the category list.
            if (view == VIEWTYPE.CATEGORY) {
                long now = System.currentTimeMillis();
                long timediff = (now - timestamp) / 1000;

                time4Summaries += timediff;
                view = VIEWTYPE.SUMMARY;
                timestamp = now;
            }
        }

        // scrolling down?
        if (visibleItem >= 0) {
            // increment swipe count
            readSummaries++;
            incPageImpression();
        }

        this.title = title;

        // A null topic keeps the previous one.
        if(topic != null) {
            this.topic = topic;
        }

        this.publisher = publisher;
        this.piName = pi;
    }

    public void setPiName(String piName) {
        this.piName = piName;
    }

    /**
     * Counts one impression in the bucket for the current category, resolved with the local and
     * search flags, and one more under piName when it is set.
     */
    private void incPageImpression() {
        sessionData.incCategory(APIConstants.getCategoryName(category, isLocal, isSearch));
        if (!TextUtils.isEmpty(piName)) {
            sessionData.incCategory(piName.replace(' ', '_'));
        }
    }

    public void incLoyaltyPoints() {
        if (isSessionDataMissing()) {
            return;
        }
        sessionData.incLoyaltyPoints();
    }

    /**
     * Resets the page counter and buffered load time so the next reader, browser, gallery or video
     * event covers only this article.
     */
    public void initReader(String openMode, int pages) {
        Log.d(LOG_TAG, "initReader()");

        if (isSessionDataMissing()) {
            return;
        }
        open = openMode;
        readerPages = 0;
        time4LoadBrowser = 0;
    }

    /**
     * Each page counts as a page impression; readerPages becomes the page count of readers and
     * galleries.
     */
    public void readPage(int position) {
        Log.d(LOG_TAG, "readPage(" + position + ")");

        if (isSessionDataMissing()) {
            return;
        }
        readerPages++;
        incPageImpression();
    }

    /**
     * Classifies a summary row in priority order: a non-null video column wins, then a positive
     * gallery size, then a positive page count, otherwise BROWSER. Any cursor error gives INIT,
     * which setSummary treats as leaving currentContent unchanged.
     */
    public static VIEWTYPE getAnalyticsViewType(Cursor cursor) {
        VIEWTYPE viewType = VIEWTYPE.BROWSER;
        try {
            if (cursor.getString(ArticleSummaryAdapter.COL_VIDEO) != null) {
                viewType = VIEWTYPE.VIDEO;
            } else if (cursor.getInt(ArticleSummaryAdapter.COL_GALLERY_SIZE) > 0) {
                viewType = VIEWTYPE.GALLERY;
            } else if (cursor.getInt(ArticleSummaryAdapter.COL_PAGES) > 0) {
                viewType = VIEWTYPE.READER;
            }
        } catch (Exception e) {
            viewType = VIEWTYPE.INIT;
        }
        return viewType;
    }

    /**
     * Counts the click per type and in total, then saves the session.
     */
    public void adClick(String adServerType) {
        if (isSessionDataMissing()) {
            return;
        }
        sessionData.incAdEvents(ADCLICKS, adServerType);
        sessionData.incAdClicks();
        appSettings.setSessionData(sessionData);
        Log.d(LOG_TAG, ADCLICKS + " adServerType=" + adServerType);
    }

    /**
     * Showing an ad is treated as a view change to AD, so its dwell time is measured, before the
     * per-type and total counts rise. trackViewInt is called directly here, without the error
     * wrapper of trackView.
     */
    public void adTrack(String adServerType) {
        if (isSessionDataMissing()) {
            return;
        }
        trackViewInt(VIEWTYPE.AD, SWIPE);
        sessionData.incAdEvents(ADS, adServerType);
        sessionData.incAds();
        appSettings.setSessionData(sessionData);
        Log.d(LOG_TAG, ADS + " adServerType=" + adServerType);
    }

    public void adFetch(String adServerType){
        if (isSessionDataMissing()) {
            return;
        }
        sessionData.incAdEvents(ADFETCH, adServerType);
        sessionData.incAdFetch();
        appSettings.setSessionData(sessionData);
        Log.d(LOG_TAG, ADFETCH + ": adServerType=" + adServerType);
    }

    /**
     * No session check is needed because only an in-memory field changes.
     */
    public void showMenu() {
        numContextMenus++;
    }

    public void otherPages() {
        if (isSessionDataMissing()) {
            return;
        }
        sessionData.incOtherPages();
    }

    public void setPush() {
        if (isSessionDataMissing()) {
            return;
        }
        sessionData.setPush(true);
    }

    public void setTeaserLink() {
        if (isSessionDataMissing()) {
            return;
        }
        sessionData.setTeaserLink(1);
    }

    /**
     * Same as trackView with SWIPE as the closing action.
     */
    public void trackView(VIEWTYPE viewtype, Context ctx) {
        trackView(viewtype, SWIPE);
    }

    /**
     * A failure inside the state machine is reported as an error event instead of reaching the
     * caller.
     */
    public void trackView(VIEWTYPE viewtype, String action) {
        if (isSessionDataMissing()) {
            return;
        }
        try {
            trackViewInt(viewtype, action);
        } catch (Exception e) {
            trackError("Exception in trackView() " + e.getLocalizedMessage());
        }
    }

    /**
     * Core state machine. A call is processed when the target view differs, more than 3 seconds
     * have passed, or no view was entered yet; a repeat of the same view within 3 seconds changes
     * nothing, not even the timestamp. The seconds since the last change go to the view being
     * left, content views send their detail event, and a later repeat of the same content view
     * sends it again. EXIT leaves the view field as is, but the timestamp still moves.
     */
    private void trackViewInt(VIEWTYPE viewtype, String action) {
        long now = System.currentTimeMillis();
        // Example: last change at 10000 ms and now 14500 ms gives 4 s, enough to pass the
        // threshold; now 13900 ms gives 3 s and is ignored unless the view differs.
        long timediff = (now - timestamp) / 1000;

        if (view != viewtype || timediff > 3 || view == VIEWTYPE.INIT) {

            // take care of time values
            switch (view) {
                // Category list time goes straight into the session.
                case CATEGORY:
                    sessionData.addTime4Categories(timediff);
                    break;

                // Summary time stays in the run until a return to the category list or an exit
                // closes it; moving on to content does not close it.
                case SUMMARY:
                    time4Summaries += timediff;
                    if (viewtype == VIEWTYPE.CATEGORY || viewtype == VIEWTYPE.EXIT) {
                        trackViewSummary(action);
                    }
                    break;

                // Only an exit closes the run from here.
                case LIST:
                    time4SummaryList += timediff;
                    if (viewtype == VIEWTYPE.EXIT) {
                        trackViewSummary(EXIT);
                    }
                    break;

                // Each departure from the similar list counts one visit.
                case SIMILAR:
                    numSimilar++;
                    time4Similar += timediff;
                    if (viewtype == VIEWTYPE.EXIT) {
                        trackViewSummary(EXIT);
                    }
                    break;

                // Resetting currentContent keeps setSummary from counting opened content as
                // ignored; the article is then reported with its dwell time.
                case READER:
                    currentContent = VIEWTYPE.INIT;
                    trackReader(timediff, action);
                    if (viewtype == VIEWTYPE.EXIT) {
                        trackViewSummary(EXIT);
                    }
                    break;

                case BROWSER:
                    currentContent = VIEWTYPE.INIT;
                    trackBrowser(timediff, action);
                    if (viewtype == VIEWTYPE.EXIT) {
                        trackViewSummary(EXIT);
                    }
                    break;

                // Load time is buffered and added to the browser or video time once that view is
                // left.
                case LOADBROWSER:
                    time4LoadBrowser += timediff;
                    if(viewtype == VIEWTYPE.EXIT) {
                        trackViewSummary(EXIT);
                    }
                    break;

                case GALLERY:
                    currentContent = VIEWTYPE.INIT;
                    trackGallery(timediff, action);
                    if(viewtype == VIEWTYPE.EXIT) {
                        trackViewSummary(EXIT);
                    }
                    break;

                case VIDEO:
                    currentContent = VIEWTYPE.INIT;
                    trackVideo(timediff, action);
                    if(viewtype == VIEWTYPE.EXIT) {
                        trackViewSummary(EXIT);
                    }
                    break;

                // Moving from the ad to a browser, a loading browser or a summary returns without
                // touching the view or the timestamp, so the ad keeps collecting time until
                // setSummary charges it to ads and switches to SUMMARY.
                case AD:
                    if(viewtype != VIEWTYPE.BROWSER &&
                            viewtype != VIEWTYPE.LOADBROWSER &&
                            viewtype != VIEWTYPE.SUMMARY) {
                        sessionData.addTime4Ads(timediff);
                        if(viewtype == VIEWTYPE.EXIT) {
                            trackViewSummary(EXIT);
                        }
                    } else {
                        // keep the ad view and its timestamp
                        return;
                    }
                    break;
            }
            // Keeping the last real view lets getExitPage name where the user left.
            if (viewtype != VIEWTYPE.EXIT) {
                view = viewtype;
            }
            timestamp = now;
        }
    }

    /**
     * Sends a bare event only with detail statistics enabled and session data loaded.
     */
    public void track(String tracker) {
        if (isDetailstats && !isSessionDataMissing()) {
            track(tracker, new JSONObject());
        }
    }

    /**
     * Sends the event under the tracker name with an empty property object.
     */
    private void track(String tracker, JSONObject action) {
        JSONObject properties = new JSONObject();
        Log.d(LOG_TAG, "Track " + tracker + ": " + properties.toString());
        mixpanel.track(tracker, properties);
    }

    /**
     * Closes a run of summaries: adds its time, one category visit and the page count to the
     * session, updates category usage, saves, and with detail statistics sends ViewSummaries.
     * readSummaries and time4Summaries are zeroed on both paths, so a run is never counted twice;
     * initSummaries relies on that zero to spot an unclosed run.
     */
    private void trackViewSummary(String action) {
        if (isSessionDataMissing()) {
            return;
        }

        sessionData.addTime4Summaries(time4Summaries);
        sessionData.addSummaries(1);
        sessionData.addSummaryPages(readSummaries);

        addCategoryUsage(readSummaries);

        appSettings.setSessionData(sessionData);

        if (!isDetailstats) {
            readSummaries = 0;
            time4Summaries = 0;
            return;
        }

        // Whole seconds per page, guarded against division by zero; e.g. 50 s over 4 pages gives
        // 12.
        int averageTime = readSummaries == 0 ? 0 : time4Summaries / readSummaries;

        JSONObject properties = new JSONObject();
        try {
            properties.put(CATEGORY, category);
            // putTime leaves out values above MAX_TIME.
            putTime(properties, SUMMARYPAGES, readSummaries);
            putTime(properties, AVERAGETIME, averageTime);
            properties.put(SUMMARYLIST, numSummaryList);
            properties.put(SIMILAR, numSimilar);
            properties.put(TIME4SUMMARYLIST, time4SummaryList);
            putTime(properties, TIME4SIMILAR, time4Similar);
            properties.put(CONTEXTMENU, numContextMenus);
            properties.put(LOADMORE, numLoadMore);
            properties.put(CLOSE, action);
        } catch(JSONException e) {
            Log.d(LOG_TAG, "Failed to add mixpanel property " + e);
        }
        Log.d(LOG_TAG, "Track view summaries: " + properties.toString());
        mixpanel.track(VIEWSUMMARIES, properties);

        readSummaries = 0;
        time4Summaries = 0;
    }

    /**
     * Adds the run's page count to the stored total for the current category, e.g. a stored 10
     * plus 4 gives 14; a missing entry starts from the run's count.
     */
    private void addCategoryUsage(int numSummaries) {
        Map<String, Integer> map = appSettings.getCategoryUsage();
        Integer num = map.get(category);
        if(num != null) {
            numSummaries = numSummaries + num;
        }
        map.put(category, numSummaries);
        appSettings.setCategoryUsage(map);
    }

    /**
     * Builds the session event from the totals. Each time bucket passes through putTime, which
     * drops values above MAX_TIME and returns what it kept, so sum covers only plausible buckets.
     * delayed is true when resumeSession closes a stale session.
     */
    private void trackSession (boolean delayed) {
        if (isSessionDataMissing()) {
            return;
        }

        long now = System.currentTimeMillis();
        // Wall-clock session length in seconds since the session start.
        long totaltime = (now - sessionData.getStart()) / 1000;
        long sum = 0;

        JSONObject properties = new JSONObject();
        try {
            properties.put(DELAYED, delayed);
            sum += putTime(properties, TIME4SUMMARIES, sessionData.getTime4Summaries());
            sum += putTime(properties, TIME4READERS, sessionData.getTime4Readers());
            sum += putTime(properties, TIME4BROWSERS, sessionData.getTime4Browsers());
            sum += putTime(properties, TIME4GALLERIES, sessionData.getTime4Galleries());
            sum += putTime(properties, TIME4VIDEOS, sessionData.getTime4Videos());
            sum += putTime(properties, TIME4ADS, sessionData.getTime4Ads());

            // Category list time is sent as measured, with TotalTime as the sum of buckets, when
            // the session or the measured category time exceeds an hour or the other buckets leave
            // no more than it; otherwise it is the remainder of the wall-clock time. Example:
            // totaltime 600 and sum 400 with a measured 150 give 200 and TotalTime 600; with a
            // measured 250 they give 250 and TotalTime 650.
            if (totaltime > MAX_TIME || sessionData.getTime4Categories() > MAX_TIME ||
                    (totaltime - sum) <= sessionData.getTime4Categories()) {
                sum += putTime(properties, TIME4CATLIST, sessionData.getTime4Categories());
                properties.put(TOTALTIME, sum);
            } else {
                properties.put(TIME4CATLIST, totaltime - sum);
                properties.put(TOTALTIME, totaltime);
            }

            properties.put(STARTED, sessionData.getStarted());
            properties.put(SUMMARYPAGES, sessionData.getSummaryPages());
            properties.put(READERPAGES, sessionData.getReaderPages());
            properties.put(READERS, sessionData.getReaders());
            properties.put(BROWSERS, sessionData.getBrowsers());

            properties.put(CATEGORIES, sessionData.getSummaries());
            properties.put(VOTES, sessionData.getVotes());

            properties.put(GALLERIES, sessionData.getGalleries());
            properties.put(GALLERYPAGES, sessionData.getGalleryPages());
            properties.put(IGNOREDGALLERIES, sessionData.getIgnoredGalleries());

            properties.put(VIDEOS, sessionData.getVideos());
            properties.put(IGNOREDVIDEOS, sessionData.getIgnoredVideos());

            properties.put(ADFETCH, sessionData.getAdFetch());
            properties.put(ADS, sessionData.getAds());
            properties.put(ADCLICKS, sessionData.getAdClicks());

            // Per-type ad keys are only sent when at least one extra ad server is configured, the
            // same condition initUndefinedAdEvents uses.
            AdSettings settings = appSettings.getAdSettings();
            if (settings != null && settings.getMore() != null && settings.getMore().size() > 0) {
                for (Map.Entry<String, Integer> e : sessionData.getAdEvents().entrySet()) {
                    properties.put(e.getKey(), e.getValue());
                }
            }

            properties.put(SIMILAR, sessionData.getSimilar());
            properties.put(OTHERPAGES, sessionData.getOtherPages());

            // Total page impressions as the sum of the counted page types.
            properties.put(PIS, sessionData.getSummaryPages()
                    + sessionData.getReaderPages()
                    + sessionData.getVideos()
                    + sessionData.getBrowsers()
                    + sessionData.getGalleryPages()
                    + sessionData.getOtherPages()
                    + sessionData.getSimilar()
                    + sessionData.getVotes()
            );

            // Each category seen in the session is removed from this set, so the second loop
            // reports the remaining names with 0.
            Set<String> categorynames = appSettings.getCategoryNames();

            // Per-category impressions, keyed as PIs plus the bucket name (a bucket "X" with 3
            // impressions gives PIsX = 3), are only sent under this isSimply / isSimplyApp
            // condition.
            if (appSettings.isSimply() || !appSettings.isSimplyApp()) {
                for (Map.Entry<String, Integer> e : sessionData.getCategories().entrySet()) {
                    categorynames.remove(e.getKey());
                    properties.put(PIS + e.getKey(), e.getValue());
                }

                // add the categories which were not clicked with value 0
                for (String cat : categorynames) {
                    properties.put(PIS + cat, 0);
                }
            }

            properties.put(EXITPAGE, getExitPage());

            properties.put(PUSH, sessionData.isPush() ? "true" : "false");

            // Loyalty points are only sent while a loyalty program end is set.
            if (appSettings.getLoyaltyProgramEnd() > 0) {
                properties.put(LOYALTYPOINTS, sessionData.getLoyaltypoints());
            }

            properties.put(TEASERLINK, sessionData.getTeaserLink());

            // Widgets counts both widget kinds together; WidgetsStack repeats the stack count
            // alone.
            properties.put(WIDGETS, appSettings.getAppWidgetsSimply() + appSettings.getAppWidgetsStack());
            properties.put(WIDGETSSTACK, appSettings.getAppWidgetsStack());

            // premium status
            properties.put(PREMIUMCONTENT, appSettings.isPremiumContent());

            // settings
            if (appSettings.isWlanOnly()) {
                properties.put("OptionWiFiTexts", "on");
            }
            if (appSettings.isWlanPreloadImages()) {
                properties.put("OptionLoadImages", "on");
            }
            if (!appSettings.isIvwActive()) {
                properties.put("OptionNoSZMnG", "on");
            }

        } catch(JSONException e) {
            Log.e(LOG_TAG, "Failed to add mixpanel property " + e);
        }

        Log.d(LOG_TAG, "Track session: " + properties.toString());
        // The session start is also stored on the people profile under two keys, and flush sends
        // the queued events right away.
        mixpanel.track(STARTSESSION, properties);
        mixpanel.getPeople().set(LASTSTART, sessionData.getStart());
        mixpanel.getPeople().set(STARTSESSION, sessionData.getStart());
        mixpanel.flush();
    }

    /**
     * Maps the view left at exit to a page name: LIST and SIMILAR fold into Summary and
     * LOADBROWSER into Browser, while INIT and CATEGORY both mean the category list. EXIT cannot
     * occur here because trackViewInt never stores it.
     */
    private String getExitPage() {
        switch (view) {
            case INIT:
                return "CategoryList";
            case CATEGORY:
                return "CategoryList";
            case SUMMARY:
                return toCamelCase(VIEWTYPE.SUMMARY);
            case LIST:
                return toCamelCase(VIEWTYPE.SUMMARY);
            case SIMILAR:
                return toCamelCase(VIEWTYPE.SUMMARY);
            case READER:
                return toCamelCase(VIEWTYPE.READER);
            case BROWSER:
                return toCamelCase(VIEWTYPE.BROWSER);
            case LOADBROWSER:
                return toCamelCase(VIEWTYPE.BROWSER);
            case GALLERY:
                return toCamelCase(VIEWTYPE.GALLERY);
            case VIDEO:
                return toCamelCase(VIEWTYPE.VIDEO);
            case AD:
                return toCamelCase(VIEWTYPE.AD);
            case EXIT:
                return "";
        }
        return "";
    }

    /**
     * Example: READER becomes "Reader". Locale.US keeps the case mapping independent of the device
     * locale.
     */
    private String toCamelCase(VIEWTYPE view) {
        String s = view.toString();
        return s.substring(0,1).toUpperCase(Locale.US) + s.substring(1).toLowerCase(Locale.US);
    }

    /**
     * Adds reader time, one reader and the counted pages to the session and saves it; the detail
     * event carries the context from setSummary and initReader.
     */
    private void trackReader(long time, String close) {
        if (isSessionDataMissing()) {
            return;
        }

        sessionData.addTime4Readers(time);
        sessionData.incReaders();
        sessionData.addReaderPages(readerPages);
        appSettings.setSessionData(sessionData);

        if (!isDetailstats) {
            return;
        }

        JSONObject properties = new JSONObject();
        try {
            properties.put(CATEGORY, category);
            properties.put(TOPIC, topic);
            properties.put(TITLE, title);
            properties.put(PUBLISHER, publisher);
            properties.put(OPEN, open);
            putTime(properties, TIME, time);
            properties.put(PAGES, readerPages);
            properties.put(CLOSE, close);
        } catch(JSONException e) {
            Log.d(LOG_TAG, "Failed to add mixpanel property " + e);
        }

        Log.d(LOG_TAG, "Track reader: " + properties.toString());
        mixpanel.track(VIEWREADER, properties);
    }

    /**
     * Browser time includes the buffered load time, e.g. 20 s viewing plus 5 s loading adds 25;
     * the detail event reports the two separately. Each browser view also counts one page
     * impression.
     */
    private void trackBrowser(long time, String close) {
        if (isSessionDataMissing()) {
            return;
        }

        sessionData.addTime4Browsers(time + time4LoadBrowser);
        sessionData.incBrowsers();
        incPageImpression();
        appSettings.setSessionData(sessionData);

        if (!isDetailstats) {
            return;
        }

        JSONObject properties = new JSONObject();
        try {
            properties.put(CATEGORY, category);
            properties.put(TOPIC, topic);
            properties.put(TITLE, title);
            properties.put(PUBLISHER, publisher);
            properties.put(OPEN, open);
            putTime(properties, TIME, time);
            putTime(properties, LOADTIME, time4LoadBrowser);
            properties.put(CLOSE, close);
        } catch(JSONException e) {
            Log.d(LOG_TAG, "Failed to add mixpanel property " + e);
        }

        Log.d(LOG_TAG, "Track browser: " + properties.toString());
        mixpanel.track(VIEWBROWSER, properties);
    }

    /**
     * Gallery pages come from readerPages, counted by readPage since initReader.
     */
    private void trackGallery(long time, String close) {
        if (isSessionDataMissing()) {
            return;
        }

        sessionData.addTime4Galleries(time);
        sessionData.incGalleries();
        sessionData.addGalleryPages(readerPages);
        appSettings.setSessionData(sessionData);

        if (!isDetailstats) {
            return;
        }

        JSONObject properties = new JSONObject();
        try {
            properties.put(CATEGORY, category);
            properties.put(TOPIC, topic);
            properties.put(TITLE, title);
            properties.put(PUBLISHER, publisher);
            properties.put(OPEN, open);
            putTime(properties, TIME, time);
            properties.put(PAGES, readerPages);
            properties.put(CLOSE, close);
        } catch(JSONException e) {
            Log.d(LOG_TAG, "Failed to add mixpanel property " + e);
        }

        Log.d(LOG_TAG, "Track gallery: " + properties.toString());
        mixpanel.track(VIEWGALLERY, properties);
    }

    /**
     * Like a browser view, video time includes the buffered load time and counts one page
     * impression.
     */
    private void trackVideo(long time, String close) {
        if (isSessionDataMissing()) {
            return;
        }

        sessionData.addTime4Videos(time + time4LoadBrowser);
        sessionData.incVideos();

        incPageImpression();

        appSettings.setSessionData(sessionData);

        if (!isDetailstats) {
            return;
        }

        JSONObject properties = new JSONObject();
        try {
            properties.put(CATEGORY, category);
            properties.put(TOPIC, topic);
            properties.put(TITLE, title);
            properties.put(PUBLISHER, publisher);
            properties.put(OPEN, open);
            putTime(properties, TIME, time);
            putTime(properties, LOADTIME, time4LoadBrowser);
            properties.put(CLOSE, close);
        } catch(JSONException e) {
            Log.d(LOG_TAG, "Failed to add mixpanel property " + e);
        }

        Log.d(LOG_TAG, "Track video: " + properties.toString());
        mixpanel.track(VIEWVIDEO, properties);
    }

    /**
     * A vote counts as a page impression and enters the PIs total through getVotes.
     */
    public void trackVote() {
        if (isSessionDataMissing()) {
            return;
        }

        sessionData.incVotes();
        incPageImpression();

        appSettings.setSessionData(sessionData);
    }

    /**
     * Sent only with detail statistics enabled.
     */
    public void trackVoteNotification(String opinion) {
        if (!isDetailstats || isSessionDataMissing()) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put(TYPE, opinion);
        } catch(JSONException e) {
            Log.d(LOG_TAG, "Failed to add mixpanel property " + e);
        }

        Log.d(LOG_TAG, "Track vote notification: " + properties.toString());
        mixpanel.track(VOTENOTIFICATION, properties);
    }

    /**
     * piName is cleared before counting, so this impression goes only to the category bucket.
     */
    public void trackSimilar() {
        if (isSessionDataMissing()) {
            return;
        }

        sessionData.incSimilar();
        piName = null;

        incPageImpression();

        appSettings.setSessionData(sessionData);
    }

    /**
     * Reports the totals stored in settings, not counts from the session.
     */
    public void trackSkipVoting(Context ctx) {
        if (!isDetailstats || isSessionDataMissing()) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put(SKIPPED, appSettings.getTotalSkippedVotes());
            properties.put(VOTES, appSettings.getVotes());
        } catch(JSONException e) {
            Log.d(LOG_TAG, "Failed to add mixpanel property " + e);
        }

        Log.d(LOG_TAG, "Track skip voting: " + properties.toString());
        mixpanel.track(VOTESKIP, properties);
    }

    /**
     * Checks only the client, not sessionData, so init can report missing session data; the event
     * is flushed at once.
     */
    public void trackError(String error) {
        if (mixpanel == null) {
            return;
        }

        JSONObject properties = new JSONObject();
        try {
            properties.put(ERROR, error);
        } catch(JSONException e) {
            Log.d(LOG_TAG, "Failed to add mixpanel property " + e);
        }

        Log.d(LOG_TAG, "Track error: " + properties.toString());
        mixpanel.track(ERROR, properties);
        mixpanel.flush();
    }

    /**
     * Article context is attached only while a summary is the current view.
     */
    public void trackSharing(String platform, String status, SHARETYPE type) {
        if (isSessionDataMissing()) {
            return;
        }

        JSONObject properties = new JSONObject();
        try {
            properties.put(PLATFORM, platform);
            properties.put(STATUS, status);
            properties.put(PREMIUM, type.ordinal());
            if (view == VIEWTYPE.SUMMARY) {
                properties.put(CATEGORY, category);
                properties.put(TOPIC, topic);
                properties.put(TITLE, title);
                properties.put(PUBLISHER, publisher);
            }
        } catch(JSONException e) {
            Log.d(LOG_TAG, "Failed to add mixpanel property " + e);
        }

        Log.d(LOG_TAG, "Track Share: " + properties.toString());
        mixpanel.track(SHARE, properties);
    }

    /**
     * Guarded only by the client, so it works whether or not session data is loaded.
     */
    public void trackAcceptPromo(String event, String action) {
        if (mixpanel == null) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put(EVENT, event);
            properties.put(ACTION, action);
        } catch(JSONException e) {
            Log.d(LOG_TAG, "Failed to add mixpanel property " + e);
        }

        Log.d(LOG_TAG, "Track HandlePromo: " + properties.toString());
        mixpanel.track(ACCEPTPROMO, properties);
    }

    /**
     * Guarded only by the client, like trackAcceptPromo.
     */
    public void trackPurchase(String product) {
        if (mixpanel == null) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put(PRODUCT, product);
        } catch(JSONException e) {
            Log.d(LOG_TAG, "Failed to add mixpanel property " + e);
        }

        Log.d(LOG_TAG, "Track purchase: " + properties.toString());
        mixpanel.track(PURCHASE, properties);
    }

    /**
     * Before init appSettings is null and only the field changes; when Mixpanel is configured,
     * init then overwrites the field with the stored setting.
     */
    public void setDetailStats(boolean isDetailStats) {
        this.isDetailstats = isDetailStats;

        if (appSettings != null) {
            appSettings.setDetailStats(isDetailstats);
        }
    }

    /**
     * Returns the value kept: above MAX_TIME the key is removed and 0 is returned, e.g. 4000 gives
     * no property and 0, while 120 is stored and returned.
     */
    private long putTime(JSONObject properties, String property, long time) throws JSONException {
        if(time > MAX_TIME) {
            properties.remove(property);
            time = 0;
        } else {
            properties.put(property, time);
        }
        return time;
    }

    /**
     * Besides the check, a null result sets the flag that init later reports once as an error
     * event.
     */
    private boolean isSessionDataMissing() {
        if(sessionData == null) {
            sessionDataMissing = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces all super properties, which Mixpanel attaches to every later event; clearing first
     * drops values of a previous country.
     */
    private void registerSuperProperties(String country) {
        JSONObject superProperties = new JSONObject();
        try {
            superProperties.put(CREATED, new Date(sessionData.getCreated()));
            superProperties.put(NEWSCOUNTRY, country);
            superProperties.put(LANGUAGE, Locale.getDefault().getLanguage());
        } catch(JSONException e) {
            Log.d(LOG_TAG, "Failed to add mixpanel property " + e);
        }
        mixpanel.clearSuperProperties();
        mixpanel.registerSuperProperties(superProperties);
    }
}
