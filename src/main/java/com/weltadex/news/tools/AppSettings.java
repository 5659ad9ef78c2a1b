/*
 * Keeps the app's settings in the context's default SharedPreferences, reached through one
 * instance held by a soft reference. Getters read straight from the preferences with a fallback
 * default. Setters go through setString, setInt, setLong and setBoolean, which commit
 * synchronously; setString and setBoolean skip the write when nothing would change. Lists and maps
 * are packed into pipe- or comma-delimited strings, while ad settings and the tenant are stored as
 * Gson JSON. The tenant is also cached in a field, and setTenant derives the refresh period that
 * isArticleCacheExpired measures against.
 */
package com.weltadex.news.tools;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.weltadex.news.R;
import com.weltadex.news.data.NewsDbHelper;
import com.weltadex.news.model.AdSettings;
import com.weltadex.news.model.AnalyticsSessionData;
import com.weltadex.news.model.Tenant;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

/**
 * Apart from the tenant, no value is cached in the instance: every getter reads the preferences
 * again, so a new instance built after the soft reference is cleared sees the same data.
 */
public class AppSettings {

	/**
	 * The four NOTIFY_ values are strings stored under the notify key, so "false" and "true" are
	 * compared as text, not as booleans.
	 */
	public static final String NOTIFY_OFF = "false";

	public static final String NOTIFY_ALL = "true";

	public static final String NOTIFY_BREAKING_NEWS = "breaking";

	public static final String NOTIFY_VOTE = "vote";

	/**
	 * A static value shared by every instance; it is neither read nor written in this class.
	 */
	public static int backgroundColor;

	/**
	 * The garbage collector may clear a soft reference under memory pressure, after which
	 * getIntance builds a fresh instance and the tenant has to be loaded again from the
	 * preferences.
	 */
	private static SoftReference<AppSettings> instanceRef;

	private static final String LOG_TAG = AppSettings.class.getSimpleName();

	private Resources resources;

	/**
	 * Used for the content resolver, string and boolean resources and Tenant construction for as
	 * long as this instance lives.
	 */
	private Context context;

	/**
	 * Each key string is the name under which a value lives in the preferences file, so changing
	 * one makes the values already stored under the old name unreachable.
	 */
	private static final String PREF_KEY_ACCESSTOKEN = "accesstoken";

	private static final String PREF_KEY_COUNTRY = "country";

	private static final String PREF_KEY_TUTORIAL_SWIPE = "tutorialSwipe";

	private static final String PREF_KEY_TUTORIAL_CATEGORIES = "tutorialCategories";

	private static final String PREF_KEY_TUTORIAL_SWIPE_DOWN = "tutorialSwipeDown";

	private static final String PREF_KEY_DETAIL_STATS = "detailStats";

	private static final String PREF_KEY_RATING = "rating";

	private static final String PREF_KEY_REFRESH_PERIOD = "refreshPeriod";

	private static final String PREF_KEY_NUM_LOGIN = "numLogin";

	private static final String PREF_KEY_SESSION = "session";

	private static final String PREF_KEY_GCM_ID = "gcmId";

	private static final String PREF_KEY_APP_VERSION = "appVersion";

	private static final String PREF_KEY_EMAIL = "email";

	private static final String PREF_KEY_READIDS = "readids";

	private static final String PREF_KEY_NOTIFY = "notify";

	private static final String PREF_KEY_SEND_NOTITY = "sendNotify";

	private static final String PREF_KEY_PREMIUM = "premium";

	private static final String PREF_KEY_NOTIFICATION_DEFAULTS = "notificationDefaults";

	private static final String PREF_KEY_VOTES = "votes";

	private static final String PREF_KEY_SKIPPED_VOTES = "skippedVotes";

	private static final String PREF_KEY_TOTAL_SKIPPED_VOTES = "totalSkippedVotes";

	private static final String PREF_KEY_SKIP_VOTES_UNTIL = "skipVotesUntil";

	private static final String PREF_KEY_FORCE_RELOAD = "forceReload";

	private static final String PREF_KEY_AD_SETTINGS = "adSettings";

	private static final String PREF_KEY_DATABASE_VERSION = "databaseVersion";

	private static final String PREF_KEY_LAST_ARTICLE_ACCESS = "lastArticleAccess";

	private static final String PREF_KEY_REMOVE_SEARCH = "removeSearch";

	private static final String PREF_KEY_REMOVE_LOCAL = "removeLocal";

	private static final String PREF_KEY_REMOVE_CATEGORIES = "removeCategories";

	private static final String PREF_KEY_ADD_CATEGORIES = "addCategories";

	private static final String PREF_KEY_SEARCH_ACTIVE = "searchActive";

	private static final String PREF_KEY_SUGGEST_URL = "suggestUrl";

	private static final String PREF_KEY_WIKICOUNTRY = "wikiCountry";

	private static final String PREF_KEY_COUNTRY_LANGUAGE = "countryLanguage";

	private static final String PREF_KEY_CATEGORY_USAGE = "categoryUsage";

	private static final String PREF_KEY_CATEGORY_NAMES = "categoryNames";

	private static final String PREF_KEY_CATEGORY_POSITIONS = "categoryPositions";

	private static final String PREF_KEY_USES_REGIONS = "usesRegions";

	private static final String PREF_KEY_LOCAL_CATEGORIES = "localCategories";

	private static final String PREF_KEY_LOCAL_INPUT_NAME = "localInputName";

	private static final String PREF_KEY_EVENT_SUBSCRIPTION = "eventSubscription";

	private static final String PREF_KEY_GALLERY_SMALL = "gallerySmall";

	private static final String PREF_KEY_OAUTH = "oauth";

	private static final String PREF_KEY_PREMIUM_CONTENT = "premiumConent";

	private static final String PREF_KEY_IN_APP_CONSUME = "inAppConsume";

	private static final String PREF_KEY_IN_APP_PURCHASE = "inAppPurchase";

	private static final String PREF_KEY_IN_AD_PURCHASE = "inAdPurchase";

	private static final String PREF_KEY_SHARE_SERVER = "shareServer";

	private static final String PREF_KEY_NEWS_SERVER = "newsServer";

	private static final String PREF_KEY_AD_SERVER = "adServer";

	private static final String PREF_KEY_APP_SERVER = "appServer";

	private static final String PREF_KEY_IN_APP_SKU_LIST = "inAppSkuList";

	private static final String PREF_KEY_LOYALTY_POINTS = "loyaltyPoints";

	private static final String PREF_KEY_LOYALTY_POINTS_MISSING = "loyaltyPointsMissing";

	private static final String PREF_KEY_LOYALTY_POINTS_FOUND = "loyaltyPointsFound";

	private static final String PREF_KEY_LOYALTY_POINT_ICON = "loyaltyPointIcon";

	private static final String PREF_KEY_LOYALTY_PROGRAM_END = "loyaltyProgramEnd";

	private static final String PREF_KEY_USE_PLAY_SERVICES = "usePlayServices";

	private static final String PREF_KEY_TENANT = "tenant";
	
	private static final String PREF_KEY_TOP_NEWS = "topNews";
	
	private static final String PREF_KEY_TOP_NEWS_TIMEOUT = "topNewsTimeout";

	private static final String PREF_KEY_APP_WIDGETS_SIMPLY = "appWidgetsSimply";
	/**
	 * The widget state key is used as a prefix, with the widget id appended per widget.
	 */
	private static final String PREF_KEY_APP_WIDGETS_STACK = "appWidgetsStack";
	private static final String PREF_KEY_APP_WIDGET_STATE = "appWidgetState";
	private static final String PREF_KEY_APP_WIDGET_CAT_ID = "appWidgetCatId";

	private static final String PREF_KEY_IVW_ACTIVE = "ivwActive";

	private static final String PREF_KEY_WLAN_ONLY = "wlanOnly";
	private static final String PREF_KEY_WLAN_PRELOAD_IMAGES = "wlanPreloadImages";

	/**
	 * Every getter and setter reads and writes through this one preferences object.
	 */
	private SharedPreferences prefs;

	/**
	 * Filled lazily by getTenant or directly by setTenant, and null until one of them runs.
	 */
	private Tenant tenant;

	/**
	 * Returns the cached instance while the soft reference still holds one; otherwise builds a new
	 * one from the given context and caches it. While an instance lives, the context passed on
	 * later calls is not used.
	 */
	public static AppSettings getIntance(Context context) {
		if ((instanceRef == null) || (instanceRef.get() == null)) {
			AppSettings appSettings = new AppSettings(context);
			instanceRef = new SoftReference<AppSettings>(appSettings);
			return appSettings;
		} else {
			return instanceRef.get();
		}
	}

	private AppSettings(Context context) {
		this.context = context;
		this.resources = context.getResources();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The token is made only on the first call with nothing stored and is persisted at once, so
	 * later calls return the same value until setAccessToken replaces it.
	 */
	public String getAccessToken() {
		String accessToken = prefs.getString(PREF_KEY_ACCESSTOKEN, null);
		if (accessToken == null) {
			accessToken = getUuid();
			setAccessToken(accessToken);
		}

		return accessToken;
	}

	/**
	 * Uses the device's ANDROID_ID unless it is null, shorter than 14 characters or equal to the
	 * fixed value checked below, in which case a random UUID is used. A random UUID makes a
	 * different token on each call, but getAccessToken calls this only once before storing the
	 * result.
	 */
	private String getUuid() {
		String uuid;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if ((androidId == null) || "9774d56d682e549c".equals(androidId) || (androidId.length() < 14)) {
			uuid = UUID.randomUUID().toString();
		} else {
			uuid = androidId;
		}

		String countryCode = context.getResources().getString(R.string.countryCode);
		// Only a resource country code longer than two characters is prepended, so a two-letter
		// code leaves the id unchanged while a five-character code yields those five characters
		// followed by the id.
		if (countryCode != null && countryCode.length() > 2) {
			uuid = countryCode + uuid;
		}

		return uuid;
	}

	public void setAccessToken(String accessToken) {
		setString(PREF_KEY_ACCESSTOKEN, accessToken);
	}

	@SuppressLint("DefaultLocale")
	public String getCountryCode() {
		// The stored value wins; the resource value is only the default. If the result is empty,
		// whether stored or from the resource, the device locale's country is used, lower-cased.
		String countryCode = prefs.getString(PREF_KEY_COUNTRY, resources.getString(R.string.countryCode));
		if (TextUtils.isEmpty(countryCode)) {
			countryCode = Locale.getDefault().getCountry().toLowerCase();
		}

		return countryCode;
	}

	public boolean isSimply() {
		// Measured on the effective code from getCountryCode, so a two-letter code gives true and
		// a five-character code gives false.
		return getCountryCode().length() < 5;
	}

	public void setCountryCode(String countryCode) {
		setString(PREF_KEY_COUNTRY, countryCode);
	}

	public boolean isSimplyApp() {
		// Unlike isSimply, this looks only at the resource and ignores any country code stored in
		// the preferences.
		return TextUtils.isEmpty(resources.getString(R.string.countryCode));
	}

	public boolean isShowTutorialSwipe() {
		return prefs.getBoolean(PREF_KEY_TUTORIAL_SWIPE, true);
	}

	public void setShowTutorialSwipe(boolean showTutorialSwipe) {
		setBoolean(PREF_KEY_TUTORIAL_SWIPE, showTutorialSwipe, true);
	}

	public boolean isShowTutorialCategories() {
		return prefs.getBoolean(PREF_KEY_TUTORIAL_CATEGORIES, true);
	}

	public void setShowTutorialCategories(boolean showTutorialCategories) {
		setBoolean(PREF_KEY_TUTORIAL_CATEGORIES, showTutorialCategories, true);
	}

	/**
	 * Each call raises the counter by one and persists it, so the check has a side effect.
	 * Starting from 0, the 16th call is the first to return true, and every later call returns
	 * true as well.
	 */
	public boolean isShowTutorialSwipeDown() {
		int cnt = prefs.getInt(PREF_KEY_TUTORIAL_SWIPE_DOWN, 0) + 1;
		setInt(PREF_KEY_TUTORIAL_SWIPE_DOWN, cnt);
		return cnt > 15;
	}

	/**
	 * Delays the swipe-down tutorial by resetting its counter below zero.
	 */
	public void resetShowTutorialSwipeDown() {
		// From -10 the counter must be raised 26 times before it exceeds 15, so
		// isShowTutorialSwipeDown returns false for the next 25 calls.
		setInt(PREF_KEY_TUTORIAL_SWIPE_DOWN, -10);
	}

	public boolean isDetailStats() {
		return prefs.getBoolean(PREF_KEY_DETAIL_STATS, true);
	}

	public void setDetailStats(boolean detailStats) {
		setBoolean(PREF_KEY_DETAIL_STATS, detailStats, true);
	}

	public int getRating() {
		return prefs.getInt(PREF_KEY_RATING, 0);
	}

	public void setRating(int rating) {
		setInt(PREF_KEY_RATING, rating);
	}

	/**
	 * Takes minutes and stores milliseconds; for example, 30 becomes 1,800,000. A value equal to
	 * the current period is not written, so 60 minutes with nothing stored writes nothing because
	 * the default is already one hour.
	 */
	private void setRefreshPeriod(int refreshPeriod) {
		// we need milli seconds in database
		if (refreshPeriod > 0) {
			int ms = (int) (refreshPeriod * DateUtils.MINUTE_IN_MILLIS);
			if (ms != getRefreshPeriod()) {
				setLong(PREF_KEY_REFRESH_PERIOD, ms);
			}
		} else if (prefs.getLong(PREF_KEY_REFRESH_PERIOD, 0) > 0) {
			Editor editor = prefs.edit();
			editor.remove(PREF_KEY_REFRESH_PERIOD);
			editor.commit();
		}
	}

	/**
	 * Milliseconds in database.
	 */
	private long getRefreshPeriod() {
		// Defaults to one hour when no tenant has set a positive period.
		return prefs.getLong(PREF_KEY_REFRESH_PERIOD, DateUtils.HOUR_IN_MILLIS);
	}

	public boolean isForceReload() {
		return prefs.getBoolean(PREF_KEY_FORCE_RELOAD, false);
	}

	public void setForceReload(boolean forceReload) {
		setBoolean(PREF_KEY_FORCE_RELOAD, forceReload, false);
	}

	public long getLastArticleAccess() {
		return prefs.getLong(PREF_KEY_LAST_ARTICLE_ACCESS, 0);
	}

	/**
	 * Compares the time since the last stamp with the refresh period. A stamp of 0, as set by
	 * clearLastArticleAccess or checkDatabaseVersion, makes the cache expired. With the one-hour
	 * default, a stamp from two hours ago also counts as expired.
	 */
	public boolean isArticleCacheExpired() {
		long last = prefs.getLong(PREF_KEY_LAST_ARTICLE_ACCESS, 0);
		return (System.currentTimeMillis() - last) > getRefreshPeriod();
	}

	public void clearLastArticleAccess() {
		Editor editor = prefs.edit();
		editor.putLong(PREF_KEY_LAST_ARTICLE_ACCESS, 0);
		editor.commit();
	}

	/**
	 * Stamps the current time, so the cache counts as fresh for one more refresh period.
	 */
	public void updateArticleCacheExpiration() {
		Editor editor = prefs.edit();
		editor.putLong(PREF_KEY_LAST_ARTICLE_ACCESS, System.currentTimeMillis());
		editor.commit();
	}

	public int getNumLogin() {
		return prefs.getInt(PREF_KEY_NUM_LOGIN, 0);
	}

	public void setNumLogin(int numLogin) {
		setInt(PREF_KEY_NUM_LOGIN, numLogin);
	}

	public AnalyticsSessionData getSessionData() {
		// When no session is stored, null is passed to the constructor.
		return new AnalyticsSessionData(prefs.getString(PREF_KEY_SESSION, null));
	}

	/**
	 * Returns true only when a stored session was removed; writing null through setString removes
	 * the key.
	 */
	public boolean resetSessionData() {
		boolean changed = false;
		String text = prefs.getString(PREF_KEY_SESSION, null);
		if (text != null) {
			setString(PREF_KEY_SESSION, null);
			changed = true;
		}

		return changed;
	}

	public void setSessionData(AnalyticsSessionData data) {
		if (data == null) {
			setString(PREF_KEY_SESSION, null);
		} else {
			setString(PREF_KEY_SESSION, data.toString());
		}
	}

	/**
	 * Appends to a pipe-separated list: adding "a" and then "b" stores "a|b". A null argument is
	 * ignored and duplicates are not checked. cleanArticleTaskParams clears the list.
	 */
	public void addRemoveSearch(String search) {
		if (search != null) {
			String oldRemoveSearch = prefs.getString(PREF_KEY_REMOVE_SEARCH, null);
			String newRemoveSearch;
			if (oldRemoveSearch == null) {
				newRemoveSearch = search;
			} else {
				newRemoveSearch = oldRemoveSearch + "|" + search;
			}
			setString(PREF_KEY_REMOVE_SEARCH, newRemoveSearch);
		}
	}

	public String getRemoveSearch() {
		return prefs.getString(PREF_KEY_REMOVE_SEARCH, null);
	}

	public String getRemoveLocal() {
		return prefs.getString(PREF_KEY_REMOVE_LOCAL, null);
	}

	/**
	 * Builds the same pipe-separated list as addRemoveSearch, under its own key.
	 */
	public void addRemoveLocal(String local) {
		if (local != null) {
			String oldRemoveLocal = prefs.getString(PREF_KEY_REMOVE_LOCAL, null);
			String newRemoveLocal;
			if (oldRemoveLocal == null) {
				newRemoveLocal = local;
			} else {
				newRemoveLocal = oldRemoveLocal + "|" + local;
			}
			setString(PREF_KEY_REMOVE_LOCAL, newRemoveLocal);
		}
	}

	/**
	 * Appends to the pipe-separated list, while setRemoveCategories replaces the whole string.
	 */
	public void addRemoveCategory(String remove) {
		if (remove != null) {
			String oldRemoveCategories = prefs.getString(PREF_KEY_REMOVE_CATEGORIES, null);
			String newRemoveCategories;
			if (oldRemoveCategories == null) {
				newRemoveCategories = remove;
			} else {
				newRemoveCategories = oldRemoveCategories + "|" + remove;
			}
			setString(PREF_KEY_REMOVE_CATEGORIES, newRemoveCategories);
		}
	}

	public void setRemoveCategories(String remove) {
		setString(PREF_KEY_REMOVE_CATEGORIES, remove);
	}

	public String getRemoveCategories() {
		return prefs.getString(PREF_KEY_REMOVE_CATEGORIES, null);
	}

	public void setAddCategories(String csv) {
		setString(PREF_KEY_ADD_CATEGORIES, csv);
	}

	public String getAddCategories() {
		return prefs.getString(PREF_KEY_ADD_CATEGORIES, null);
	}

	/**
	 * Clears parameters like remove search from last article search.
	 */
	public void cleanArticleTaskParams() {
		// All removals go into one editor and a single commit. Besides the four search parameters,
		// this also clears the event subscription, category usage, in-app purchase and in-ad
		// purchase.
		Editor editor = prefs.edit();
		if (prefs.getString(PREF_KEY_REMOVE_SEARCH, null) != null){
			editor.remove(PREF_KEY_REMOVE_SEARCH);
		}
		if (prefs.getString(PREF_KEY_REMOVE_LOCAL, null) != null){
			editor.remove(PREF_KEY_REMOVE_LOCAL);
		}
		if (prefs.getString(PREF_KEY_REMOVE_CATEGORIES, null) != null){
			editor.remove(PREF_KEY_REMOVE_CATEGORIES);
		}
		if (prefs.getString(PREF_KEY_ADD_CATEGORIES, null) != null){
			editor.remove(PREF_KEY_ADD_CATEGORIES);
		}
		if (prefs.getString(PREF_KEY_EVENT_SUBSCRIPTION, null) != null){
			editor.remove(PREF_KEY_EVENT_SUBSCRIPTION);
		}
		if (prefs.getString(PREF_KEY_CATEGORY_USAGE, null) != null){
			editor.remove(PREF_KEY_CATEGORY_USAGE);
		}
		if (prefs.getString(PREF_KEY_IN_APP_PURCHASE, null) != null){
			editor.remove(PREF_KEY_IN_APP_PURCHASE);
		}
		if (prefs.getString(PREF_KEY_IN_AD_PURCHASE, null) != null){
			editor.remove(PREF_KEY_IN_AD_PURCHASE);
		}
		editor.commit();
	}

	public String getSuggestUrl() {
		return prefs.getString(PREF_KEY_SUGGEST_URL, null);
	}

	public void setSuggestUrl(String suggestUrl) {
		setString(PREF_KEY_SUGGEST_URL, suggestUrl);
	}

	public String getWikiCountry() {
		// Defaults to "en"; because the setter ignores null and empty values, this value can be
		// changed but never cleared.
		return prefs.getString(PREF_KEY_WIKICOUNTRY, "en");
	}

	public void setWikiCountry(String wikiCountry) {
		if (wikiCountry != null && wikiCountry.length() > 0) {
			setString(PREF_KEY_WIKICOUNTRY, wikiCountry);
		}
	}

	public String getCountryLanguage() {
		// Falls back to the device's current language when nothing is stored.
		return prefs.getString(PREF_KEY_COUNTRY_LANGUAGE, Locale.getDefault().getLanguage());
	}

	/**
	 * Returns whether the new value differs from the previous effective value, which includes the
	 * device-language default. For example, with nothing stored and a device language of "en",
	 * setting "en" writes the key but returns false.
	 */
	public boolean setCountryLanguage(String countryLanguage) {
		String old = getCountryLanguage();
		setString(PREF_KEY_COUNTRY_LANGUAGE, countryLanguage);
		return (countryLanguage == null && old != null) || !countryLanguage.equals(old);
	}

	public String getLocalCategories() {
		return prefs.getString(PREF_KEY_LOCAL_CATEGORIES, "");
	}

	public void setLocalCategories(String localCategories) {
		setString(PREF_KEY_LOCAL_CATEGORIES, localCategories);
	}

	public String getLocalInputName() {
		// The default comes from a localized string resource.
		return prefs.getString(PREF_KEY_LOCAL_INPUT_NAME, context.getString(R.string.local_news));
	}

	public void setLocalInputName(String localInpuName) {
		setString(PREF_KEY_LOCAL_INPUT_NAME, localInpuName);
	}

	public int getPremium() {
		return prefs.getInt(PREF_KEY_PREMIUM, 0);
	}

	public boolean isPremium() {
		return getPremium() > 0;
	}

	/**
	 * Stores the premium level only if it is not lower than the current one.
	 */
	public void setPremium(int premium) {
		// Levels only rise through this setter: with 2 stored, setPremium(1) is ignored and
		// setPremium(3) is stored. Once positive, the level cannot be brought back to 0 this way.
		if (getPremium() <= premium) {
			setInt(PREF_KEY_PREMIUM, premium);
		}
	}

	public String getGcmRegistrationId() {
		return prefs.getString(PREF_KEY_GCM_ID, null);
	}

	/**
	 * Returns "" whenever the stored app version differs from the one given, including when no
	 * version is stored, since Integer.MIN_VALUE then stands for none. The id is returned only for
	 * a matching version.
	 */
	public String getGcmRegistrationId(int appVersion) {
		int registeredVersion = prefs.getInt(PREF_KEY_APP_VERSION, Integer.MIN_VALUE);
		if (registeredVersion != appVersion) {
			return "";
		} else {
			return prefs.getString(PREF_KEY_GCM_ID, "");
		}
	}

	public int getAppVersion() {
		return prefs.getInt(PREF_KEY_APP_VERSION, Integer.MIN_VALUE);
	}

	/**
	 * The id and its app version are written in one commit so the pair always matches.
	 */
	public void setGcmRegistrationId(String registrationId, int appVersion) {
		Editor editor = prefs.edit();
		editor.putString(PREF_KEY_GCM_ID, registrationId);
		editor.putInt(PREF_KEY_APP_VERSION, appVersion);
		editor.commit();
	}

	public String getEmail() {
		return prefs.getString(PREF_KEY_EMAIL, null);
	}

	public void setEmail(String email) {
		setString(PREF_KEY_EMAIL, email);
	}

	/**
	 * Read ids are stored with a trailing comma after each one, so the last character is cut off:
	 * "12,34," becomes "12,34". An empty value stays empty.
	 */
	public String getReadIds() {
		String ids = prefs.getString(PREF_KEY_READIDS, "");
		if (ids.length() != 0) {
			ids = ids.substring(0, ids.length() - 1);
		}

		return ids;
	}

	/**
	 * The value is stored as given. Because getReadIds drops the last character, the argument must
	 * end with a comma, or the last id loses its final character.
	 */
	public void setReadIds(String readIds) {
		setString(PREF_KEY_READIDS, readIds);
	}

	public void addReadId(String id) {
		// ids are stored with a trailing comma each
		String newid = id + ",";
		String oldids = prefs.getString(PREF_KEY_READIDS, "");
		// Adding a leading comma to both sides makes only whole ids match. For example, adding "2"
		// to "12," searches ",12," for ",2,", finds nothing and stores "12,2,".
		if (("," + oldids).indexOf("," + newid) < 0) {
			setString(PREF_KEY_READIDS, oldids + newid);
		}
	}

	public boolean isReadId(String id) {
		String newid = id + ",";
		String oldids = prefs.getString(PREF_KEY_READIDS, "");
		// Uses the same whole-id match as addReadId, so "2" is not read when only "12" is stored.
		return (("," + oldids).indexOf("," + newid) >= 0);
	}

	public String getNotify() {
		String notify = prefs.getString(PREF_KEY_NOTIFY, null);
		if (notify == null) {
			// try to get legacy value
			int vftInt = prefs.getInt("voteFeedbackType", -1);
			if (vftInt == 0) {
				notify = NOTIFY_BREAKING_NEWS;
				setNotify(notify);
			} else if (vftInt == 1) {
				notify = NOTIFY_ALL;
				setNotify(notify);
			}
		}

		return notify;
	}

	public void setNotify(String notify) {
		setString(PREF_KEY_NOTIFY, notify);
	}

	public boolean isSendNotifyToServer() {
		return prefs.getBoolean(PREF_KEY_SEND_NOTITY, false);
	}

	public void setSendNotifyToServer(boolean sendNotifyToServer) {
		setBoolean(PREF_KEY_SEND_NOTITY, sendNotifyToServer, false);
	}

	public int getNotificationDefaults() {
		// When nothing is stored, Notification.DEFAULT_ALL asks for the system's default sound,
		// vibration and lights.
		return prefs.getInt(PREF_KEY_NOTIFICATION_DEFAULTS, Notification.DEFAULT_ALL);
	}

	public void setNotificationDefaults(int notificationDefaults) {
		setInt(PREF_KEY_NOTIFICATION_DEFAULTS, notificationDefaults);
	}

	/**
	 * True while the skip-until time lies in the future. As a side effect, if the total is still 0
	 * while skipping, the current count of skipped votes is copied into it.
	 */
	public boolean isSkipVote() {
		long until = prefs.getLong(PREF_KEY_SKIP_VOTES_UNTIL, 0);
		boolean skip = (until > System.currentTimeMillis());

		// update total skipped votes
		if (skip) {
			int totalSkippedVotes = prefs.getInt(PREF_KEY_TOTAL_SKIPPED_VOTES, 0);
			if (totalSkippedVotes == 0) {
				setInt(PREF_KEY_TOTAL_SKIPPED_VOTES, prefs.getInt(PREF_KEY_SKIPPED_VOTES, 0));
			}
		}

		return skip;
	}

	/**
	 * Both counters are raised, and the total is never allowed below the consecutive count. From
	 * the third skip onward, votes are paused for (skipped - 2) × 5 days, so 3 skips give 5 days
	 * and 4 skips give 10 days from now.
	 */
	public void incSkippedVotes() {
		int totalSkippedVotes = prefs.getInt(PREF_KEY_TOTAL_SKIPPED_VOTES, 0);
		totalSkippedVotes++;
		int skippedVotes = prefs.getInt(PREF_KEY_SKIPPED_VOTES, 0);
		skippedVotes++;
		if (totalSkippedVotes < skippedVotes) {
			totalSkippedVotes = skippedVotes;
		}
		setInt(PREF_KEY_TOTAL_SKIPPED_VOTES, totalSkippedVotes);
		setInt(PREF_KEY_SKIPPED_VOTES, skippedVotes);
		if (skippedVotes > 2) {
			// The 5L keeps the arithmetic in long; one five-day step is 432,000,000 ms, and larger
			// multiples would overflow an int.
			long until = System.currentTimeMillis() + ((skippedVotes - 2) * 5L * 24 * 3600 * 1000);
			setLong(PREF_KEY_SKIP_VOTES_UNTIL, until);
		}
	}

	public void incVotes() {
		int votes = prefs.getInt(PREF_KEY_VOTES, 0);
		votes++;
		setInt(PREF_KEY_VOTES, votes);
	}

	public int getVotes() {
		return prefs.getInt(PREF_KEY_VOTES, 0);
	}

	public int getSkippedVotes() {
		return prefs.getInt(PREF_KEY_SKIPPED_VOTES, 0);
	}

	public int getTotalSkippedVotes() {
		return prefs.getInt(PREF_KEY_TOTAL_SKIPPED_VOTES, 0);
	}

	public void resetSkippedVotes() {
		// Only the consecutive count is reset; the total and any pending skip-until time stay.
		setInt(PREF_KEY_SKIPPED_VOTES, 0);
	}

	public void setAdSettings(AdSettings adSettings) {
		// Gson turns a null argument into the text "null", which getAdSettings reads back as null.
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(adSettings);
		Log.d(LOG_TAG, "setAdSettings(): " + json);
		setString(PREF_KEY_AD_SETTINGS, json);
	}

	/**
	 * Returns null when nothing is stored or when the JSON cannot be parsed; a parse failure is
	 * logged, not thrown.
	 */
	public AdSettings getAdSettings() {
		Gson gson = new GsonBuilder().create();
		AdSettings result = null;
		try {
			String text = prefs.getString(PREF_KEY_AD_SETTINGS, null);
			if (text == null) {
				result = null;
			} else {
				Log.d(LOG_TAG, "getAdSettings() " + text);
				result = gson.fromJson(text, AdSettings.class);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getAdSettings(): " + e.toString());
		}

		return result;
	}

	public boolean isSearchActive() {
		return prefs.getBoolean(PREF_KEY_SEARCH_ACTIVE, false);
	}

	public void setSearchActive(boolean searchActive) {
		setBoolean(PREF_KEY_SEARCH_ACTIVE, searchActive, false);
	}

	/**
	 * The format is name|count|name|count; for example, "sport|3|tech|x" yields {sport=3}, and
	 * tech is skipped because "x" is not a number. Stepping to length - 1 ignores a trailing name
	 * that has no count. Entries with empty names are dropped, so names must not contain "|".
	 */
	public Map<String, Integer> getCategoryUsage() {
		String val = prefs.getString(PREF_KEY_CATEGORY_USAGE, "");
		Map<String, Integer> usage = new HashMap<String, Integer>();
		if (val.length() != 0) {
			String vals[] = val.split("\\|");
			for (int i = 0; i < (vals.length - 1); i += 2) {
				if (vals[i].length() != 0) {
					try {
						Integer num = Integer.parseInt(vals[i + 1]);
						usage.put(vals[i], num);
					} catch (NumberFormatException ignore) {
					}
				}
			}
		}

		return usage;
	}

	public void setCategoryUsage(Map<String, Integer> usage) {
		// Uses the same name|count encoding that getCategoryUsage reads.
		String val = serializeMap2String(usage);
		setString(PREF_KEY_CATEGORY_USAGE, val);
	}

	public Set<String> getCategoryNames() {
		String val = prefs.getString(PREF_KEY_CATEGORY_NAMES, "");
		// Splitting an empty string yields a single empty entry, which the isEmpty check filters
		// out, so nothing stored gives an empty set.
		String entries[] = val.split("\\|");
		Set<String> names = new HashSet<String>();
		for (String entry : entries) {
			if (!TextUtils.isEmpty(entry)) {
				names.add(entry);
			}
		}

		return names;
	}

	/**
	 * A null set stores "" rather than removing the key. The order follows the set's iteration.
	 */
	public void setCategoryNames(Set<String> categoryNames) {
		StringBuilder buf = new StringBuilder();
		if (categoryNames != null) {
			for (String name : categoryNames) {
				if (buf.length() > 0) {
					buf.append("|");
				}
				buf.append(name);
			}
		}
		setString(PREF_KEY_CATEGORY_NAMES, buf.toString());
	}

	public Map<String, Integer> getCategoryPositions() {
		return getPositionMap(PREF_KEY_CATEGORY_POSITIONS);
	}

	public void setCategoryPositions(Map<String, Integer> positions) {
		setPositionMap(PREF_KEY_CATEGORY_POSITIONS, positions);
	}

	public boolean isUsesRegions() {
		return prefs.getBoolean(PREF_KEY_USES_REGIONS, false);
	}

	public void setUsesRegions(boolean usesRegions) {
		setBoolean(PREF_KEY_USES_REGIONS, usesRegions, false);
	}

	/**
	 * Reads the same name|position pairs as getCategoryUsage. The number is parsed before the name
	 * is checked, so a pair with a non-numeric value is skipped whatever its name.
	 */
	private Map<String, Integer> getPositionMap(String prefKey) {
		String val = prefs.getString(prefKey, "");
		String entries[] = val.split("\\|");
		Map<String, Integer> entryMap = new HashMap<String, Integer>();
		// iterate i-1 to prevent last value from failing
		for (int i = 0, l = entries.length - 1; i < l; i += 2) {
			try {
				String name = entries[i];
				Integer pos = Integer.parseInt(entries[i + 1]);
				if (!TextUtils.isEmpty(name)) {
					entryMap.put(name, pos);
				}
			} catch (NumberFormatException ignore) {
			}
		}

		return entryMap;
	}

	/**
	 * The map must not be null because it is iterated directly. The encoding matches
	 * serializeMap2String.
	 */
	private void setPositionMap(String prefKey, Map<String, Integer> positions) {
		StringBuilder buf = new StringBuilder();
		for (Entry<String, Integer> entry : positions.entrySet()) {
			if (buf.length() > 0) {
				buf.append("|");
			}
			buf.append(entry.getKey()).append("|").append(entry.getValue());
		}
		setString(prefKey, buf.toString());
	}

	public String getEventSubscription() {
		return prefs.getString(PREF_KEY_EVENT_SUBSCRIPTION, null);
	}

	public void setEventSubscription(String eventSubscription) {
		setString(PREF_KEY_EVENT_SUBSCRIPTION, eventSubscription);
	}

	public void setGallerySmall(boolean gallerySmall) {
		// The setter and isGallerySmall must use the same resource default for setBoolean's skip
		// check to stay correct.
		setBoolean(PREF_KEY_GALLERY_SMALL, gallerySmall, context.getResources().getBoolean(R.bool.default_gallery_small));
	}

	public boolean isGallerySmall() {
		return prefs.getBoolean(PREF_KEY_GALLERY_SMALL, context.getResources().getBoolean(R.bool.default_gallery_small));
	}

	public void setOauth(String json) {
		setString(PREF_KEY_OAUTH, json);
	}

	public String getOauth() {
		return prefs.getString(PREF_KEY_OAUTH, null);
	}

	public boolean isPremiumContent() {
		return prefs.getBoolean(PREF_KEY_PREMIUM_CONTENT, false);
	}

	public void setPremiumContent(boolean premiumContent) {
		setBoolean(PREF_KEY_PREMIUM_CONTENT, premiumContent, false);
	}

	public String getInAppConsume() {
		return prefs.getString(PREF_KEY_IN_APP_CONSUME, null);
	}

	public void setInAppConsume(String sku) {
		setString(PREF_KEY_IN_APP_CONSUME, sku);
	}

	public String getInAppPurchase() {
		return prefs.getString(PREF_KEY_IN_APP_PURCHASE, null);
	}

	public void setInAppPurchase(String purchase) {
		setString(PREF_KEY_IN_APP_PURCHASE, purchase);
	}

	/**
	 * Spaces are removed before splitting, so "a, b" gives [a, b]. Arrays.asList returns a
	 * fixed-size list, and the result is null when nothing is stored.
	 */
	public List<String> getInAppSkuList() {
		String csv = prefs.getString(PREF_KEY_IN_APP_SKU_LIST, null);
		List<String> list = null;
		if (csv != null) {
			String[] additionalSkus = csv.replaceAll(" ", "").split(",");
			list = Arrays.asList(additionalSkus);
		}

		return list;
	}

	public void setInAppSkuList(String csv) {
		setString(PREF_KEY_IN_APP_SKU_LIST, csv);
	}

	public String getInAdPurchase() {
		return prefs.getString(PREF_KEY_IN_AD_PURCHASE, null);
	}

	public void setInAdPurchase(String inAdPurchase) {
		setString(PREF_KEY_IN_AD_PURCHASE, inAdPurchase);
	}

	public String getShareServer() {
		// Each server getter returns its built-in default until the matching setter stores another
		// base address.
		return prefs.getString(PREF_KEY_SHARE_SERVER, "http://share.example");
	}

	public void setShareServer(String shareServer) {
		setString(PREF_KEY_SHARE_SERVER, shareServer);
	}

	public String getNewsServer() {
		return prefs.getString(PREF_KEY_NEWS_SERVER, "https://news-api.example");
	}

	public void setNewsServer(String newsServer) {
		setString(PREF_KEY_NEWS_SERVER, newsServer);
	}

	public String getAdServer() {
		return prefs.getString(PREF_KEY_AD_SERVER, "https://ads.example");
	}

	public void setAdServer(String adServer) {
		setString(PREF_KEY_AD_SERVER, adServer);
	}

	public String getAppServer() {
		return prefs.getString(PREF_KEY_APP_SERVER, "https://news-app.example");
	}

	public void setAppServer(String appServer) {
		setString(PREF_KEY_APP_SERVER, appServer);
	}

	public String getLoyaltyPoints() {
		return prefs.getString(PREF_KEY_LOYALTY_POINTS, null);
	}

	/**
	 * Clears the collected names and writes both counts when names are stored or either count
	 * differs; otherwise nothing is written. For example, with 2 found and 3 missing and no names,
	 * calling (2, 3) is a no-op, while (0, 5) resets the counts.
	 */
	public void setLoyaltyPoints(int totalPoints, int missingPoints) {
		Editor editor = prefs.edit();
		if ((getLoyaltyPoints() != null) || (getLoyaltyPointsFound() != totalPoints)
				|| (getLoyaltyPointsMissing() != missingPoints)) {
			editor.putString(PREF_KEY_LOYALTY_POINTS, null);
			editor.putInt(PREF_KEY_LOYALTY_POINTS_MISSING, missingPoints);
			editor.putInt(PREF_KEY_LOYALTY_POINTS_FOUND, totalPoints);
			editor.commit();
		}
	}

	public void setLoyaltyPoints(int totalPoints) {
		// Changes only the found count, leaving the missing count and the collected names as they
		// are.
		setInt(PREF_KEY_LOYALTY_POINTS_FOUND, totalPoints);
	}

	public void addLoyaltyPoint(String name) {
		String points = prefs.getString(PREF_KEY_LOYALTY_POINTS, "");
		int missingPoints = getLoyaltyPointsMissing();
		// Skipped when the name is null, when the count of missing points is 0, or when the name
		// already appears in the list; contains is a substring test, so "ab" counts as present
		// once "abc" has been collected.
		if ((name != null) && !points.contains(name) && (missingPoints != 0)) {
			if (points.length() == 0) {
				points = name;
			} else {
				points += "," + name;
			}
			// One commit appends the name and moves one point from missing to found: "a" with 2
			// missing and 1 found becomes "a,b" with 1 missing and 2 found.
			Editor editor = prefs.edit();
			editor.putString(PREF_KEY_LOYALTY_POINTS, points);
			editor.putInt(PREF_KEY_LOYALTY_POINTS_MISSING, getLoyaltyPointsMissing() - 1);
			editor.putInt(PREF_KEY_LOYALTY_POINTS_FOUND, getLoyaltyPointsFound() + 1);
			editor.commit();
		}
	}

	public int getLoyaltyPointsMissing() {
		return prefs.getInt(PREF_KEY_LOYALTY_POINTS_MISSING, 0);
	}

	public int getLoyaltyPointsFound() {
		return prefs.getInt(PREF_KEY_LOYALTY_POINTS_FOUND, 0);
	}

	public String getLoyaltyPointIcon() {
		// The default is the drawable's resource id written as a decimal string.
		return prefs.getString(PREF_KEY_LOYALTY_POINT_ICON, String.valueOf(R.drawable.loyalty));
	}

	public void setLoyaltyPointIcon(String icon) {
		setString(PREF_KEY_LOYALTY_POINT_ICON, icon);
	}

	public long getLoyaltyProgramEnd() {
		return prefs.getLong(PREF_KEY_LOYALTY_PROGRAM_END, 0);
	}

	public void setLoyaltyProgramEnd(Date loyaltyProgramEnd) {
		// A null date is stored as 0.
		if (loyaltyProgramEnd == null) {
			setLong(PREF_KEY_LOYALTY_PROGRAM_END, 0);
		} else {
			setLong(PREF_KEY_LOYALTY_PROGRAM_END, loyaltyProgramEnd.getTime());
		}
	}

	public boolean isUsePlayServices() {
		return prefs.getBoolean(PREF_KEY_USE_PLAY_SERVICES, true);
	}

	public void setUsePlayServices(boolean usePlayServices) {
		setBoolean(PREF_KEY_USE_PLAY_SERVICES, usePlayServices, true);
	}

	/**
	 * A null tenant clears both the field and the stored JSON, so the next getTenant builds a
	 * default Tenant. For a non-null tenant, its refresh period in minutes is applied first and
	 * then the tenant is stored as JSON.
	 */
	public void setTenant(Tenant tenant) {
		this.tenant = tenant;
		if (tenant == null) {
			setString(PREF_KEY_TENANT, null);
		} else {
			setRefreshPeriod(tenant.getRefreshPeriod());
			Gson gson = new GsonBuilder().create();
			setString(PREF_KEY_TENANT, gson.toJson(tenant));
		}
	}

	public Tenant getTenant() {
		if (tenant != null) {
			return tenant;
		} else {
			// restore the tenant from its stored JSON
			String json = prefs.getString(PREF_KEY_TENANT, null);
			// The restored tenant is cached in the field, so later calls skip parsing until
			// setTenant replaces it.
			tenant = Tenant.createFromJson(context, json);
			if (tenant == null) {
                // JSON that cannot be parsed is reported and removed so the failure is not
                // repeated on the next load. The fallback tenant is cached but not persisted, and
                // its refresh period is not applied.
                if (json != null) {
					Analytics.getInstance().trackError("AppSettings, failed to create tenant from JSON: " + json);
					setString(PREF_KEY_TENANT, null);
                }
				tenant = new Tenant(context);
			}
			return tenant;
		}
	}

	public void setTopNewsJson(String json) {
		setString(PREF_KEY_TOP_NEWS, json);
	}

	public String getTopNewsJson() {
		return prefs.getString(PREF_KEY_TOP_NEWS, null);
	}

	public void setTopNewsTimeout(long millis) {
		setLong(PREF_KEY_TOP_NEWS_TIMEOUT, millis);
	}

	public long getTopNewsTimeout() {
		return prefs.getLong(PREF_KEY_TOP_NEWS_TIMEOUT, 0);
	}

	public void setAppWidgetState(int appWidgetId, String state) {
		// Each widget gets its own key, the prefix followed by the widget id; a null state removes
		// the key.
		setString(PREF_KEY_APP_WIDGET_STATE + appWidgetId, state);
	}

	public String getAppWidgetState(int appWidgetId) {
		return prefs.getString(PREF_KEY_APP_WIDGET_STATE + appWidgetId, null);
	}

	public void setAppWidgetsSimply(int simply) {
		setInt(PREF_KEY_APP_WIDGETS_SIMPLY, simply);
	}

	public int getAppWidgetsSimply() {
		return prefs.getInt(PREF_KEY_APP_WIDGETS_SIMPLY, 0);
	}

	public void setAppWidgetsStack(int stack) {
		setInt(PREF_KEY_APP_WIDGETS_STACK, stack);
	}

	public int getAppWidgetsStack() {
		return prefs.getInt(PREF_KEY_APP_WIDGETS_STACK, 0);
	}

	public void setAppWidgetCatId(String appWidgetCatId) {
		setString(PREF_KEY_APP_WIDGET_CAT_ID, appWidgetCatId);
	}

	public String getAppWidgetCatId() {
		// "_top_" is returned when no category has been stored.
		return prefs.getString(PREF_KEY_APP_WIDGET_CAT_ID, "_top_");
	}

	public void setIvwActive(boolean active) {
		setBoolean(PREF_KEY_IVW_ACTIVE, active, true);
	}

	public boolean isIvwActive() {
		return prefs.getBoolean(PREF_KEY_IVW_ACTIVE, true);
	}

	public void setWlanOnly(boolean wlanOnly) {
		setBoolean(PREF_KEY_WLAN_ONLY, wlanOnly, false);
	}

	public boolean isWlanOnly() {
		return prefs.getBoolean(PREF_KEY_WLAN_ONLY, false);
	}

	public void setWlanPreloadImages(boolean wlanPreloadImages) {
		setBoolean(PREF_KEY_WLAN_PRELOAD_IMAGES, wlanPreloadImages, false);
	}

	public boolean isWlanPreloadImages() {
		return prefs.getBoolean(PREF_KEY_WLAN_PRELOAD_IMAGES, false);
	}

	/**
	 * Builds name|value pairs: {a=1, b=2} becomes "a|1|b|2", in the map's iteration order, and an
	 * empty map gives "". A null value is written as "null", which the readers skip as
	 * non-numeric.
	 */
	public String serializeMap2String(Map<String, Integer> map) {
		StringBuilder buf = new StringBuilder();
		for (Entry<String, Integer> entry : map.entrySet()) {
			if (buf.length() > 0) {
				buf.append("|");
			}
			buf.append(entry.getKey()).append("|").append(entry.getValue());
		}

		return buf.toString();
	}

	/**
	 * No write happens when both values are null or when they are equal. Storing null over an
	 * existing value removes the key. The commit is synchronous and its result is ignored.
	 */
	private void setString(String key, String value) {
		String old = prefs.getString(key, null);
		if (old != null || value != null) {
			if (old == null || !old.equals(value)) {
				Editor editor = prefs.edit();
				editor.putString(key, value);
				editor.commit();
			}
		}
	}

	/**
	 * Unlike setString and setBoolean, setInt and setLong always write, even when the value is
	 * unchanged.
	 */
	private void setInt(String key, int value) {
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	private void setLong(String key, long value) {
		Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	private void setBoolean(String key, boolean value, boolean defaultValue) {
		// When the key is absent and the value equals defaultValue, nothing is written. Callers
		// must therefore pass the same default their getter uses, or a value could be skipped that
		// the getter would not return.
		if (prefs.getBoolean(key, defaultValue) != value) {
			Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	/**
	 * Forces a reload of the articles when the stored database version differs.
	 */
	public void checkDatabaseVersion() {
		// A missing stored version counts as 1, so on a fresh install with NewsDbHelper.DB_VERSION
		// equal to 1 nothing is written.
		int oldVersion = prefs.getInt(PREF_KEY_DATABASE_VERSION, 1);
		int newVersion = NewsDbHelper.DB_VERSION;
		if (oldVersion != newVersion) {
			// Zeroing the last access, setting force reload and recording the new version share
			// one commit, so the next cache check expires and the version check does not fire
			// again.
			Editor editor = prefs.edit();
			editor.putLong(PREF_KEY_LAST_ARTICLE_ACCESS, 0);
			editor.putBoolean(PREF_KEY_FORCE_RELOAD, true);
			editor.putInt(PREF_KEY_DATABASE_VERSION, newVersion);
			editor.commit();
		}
	}
}
