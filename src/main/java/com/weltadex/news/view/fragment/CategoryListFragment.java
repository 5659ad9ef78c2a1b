/*
 * Shows the home list of news categories, whose rows also carry lead-article columns such as
 * a_title and a_image, read from the content provider through loader 0. Depending on the
 * force-reload and cache flags checked in onResume, it either reuses the stored rows or first runs
 * an ArticlesTask that fetches from the server and then restarts the loader. onCreate turns a deep
 * link or an "article.id" extra into articleId, and onLoadFinished uses it once to find and open
 * the matching row. Row taps lead to a premium dialog, the search or local input, a sub-category
 * chooser, a browser screen or SummaryActivity. Each opened screen gets animationMessenger so it
 * can send back which rows to hide or show again.
 */
package com.weltadex.news.view.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.weltadex.news.R;
import com.weltadex.news.data.ArticlesTable;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.iab.Purchase;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.model.Category;
import com.weltadex.news.model.Event;
import com.weltadex.news.model.ServerResponse;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.ArticlesTask;
import com.weltadex.news.tools.BaseNewsClientTask;
import com.weltadex.news.tools.BitmapLru;
import com.weltadex.news.tools.CategoryTag;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.GCMWrapper;
import com.weltadex.news.tools.IOLFacade;
import com.weltadex.news.tools.MoreArticlesTask;
import com.weltadex.news.tools.NewsClient;
import com.weltadex.news.tools.SendNotificationInfoTask;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.BrowserTurnOverActivity;
import com.weltadex.news.view.HomeInput;
import com.weltadex.news.view.IabProcess;
import com.weltadex.news.view.PremiumContentProcess;
import com.weltadex.news.view.ProgressText;
import com.weltadex.news.view.SetPremiumProcess;
import com.weltadex.news.view.SettingsActivity;
import com.weltadex.news.view.SummaryActivity;
import com.weltadex.news.view.adapter.CategoryCursorAdapter;
import com.weltadex.news.view.adapter.CategorySelectionAdapter;

import eu.erikw.PullToRefreshListView;

import java.util.List;

public class CategoryListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemLongClickListener,
		View.OnClickListener, HomeInput.OnSearchListener {

	/**
	 * Bundle key for whether the settings footer row was INVISIBLE when state was saved;
	 * onCreateView hides it again on restore.
	 */
	private static final String STATE_HIDDEN_SETTINGS = "hiddenSettings";

	/**
	 * Bundle key for the category id hidden by an open category screen; onSaveInstanceState stores
	 * an empty string here instead when the search row was hidden, and onCreateView reads that as
	 * "hide the search row".
	 */
	private static final String STATE_HIDDEN_CATEGORY_ID = "hiddenCategoryId";

	/**
	 * Bundle key for whether a SetPremiumProcess was running, so onCreateView can create a new one
	 * after recreation.
	 */
	private static final String STATE_IAB_PROCESS = "iabProcess";

	private static final String LOG_TAG = CategoryListFragment.class.getSimpleName();

	private AppSettings appSettings;

	private ImageView brandingHeader;
	
	private ImageView brandingIcon;
	
	private View brandingRow;

	/**
	 * Intro image that updateLayout last passed to UiUtils.loadImage; a later call with the same
	 * tenant image skips the reload.
	 */
	private String loadedIntroImage = "";

	private View searchRow;

	/**
	 * Server fetch in flight; while non-null, loadArticles does nothing. It is cleared in
	 * onPostExecute or when the user taps skip.
	 */
	private ArticlesTask articlesTask;

	private CategoryCursorAdapter listAdapter;

	private View settingsRow;

	/**
	 * Article to open once the categories are loaded; a leading underscore marks a vote article.
	 * onLoadFinished clears it after its first non-empty load.
	 */
	private String articleId;

	/**
	 * Skip control on the empty/progress view; a click cancels the running fetch (see onClick).
	 */
	private View skipRefreshView;

	private HomeInput homeInput;

	/**
	 * Set when onCreateView restored hidden rows from saved state, so the next onResume keeps them
	 * hidden; onResume clears it after that one use.
	 */
	private boolean skipResetVisibility;

	/**
	 * True when the deep link's segment before the id was "w"; loadArticles then also calls
	 * setTeaserLink on Analytics.
	 */
	private boolean fromWidget;

	/**
	 * True when some stored category row is both local and an input row; the delete case in
	 * onClick turns a local row into the input row only while this is false.
	 */
	private boolean isLocalInput;

	/**
	 * Copied from the tenant; when true, search taps require premium content.
	 */
	private boolean isPremiumSearch;
	
	/**
	 * Number of rows with c_is_search = 1 in the last load, reset to 0 when a fetch starts;
	 * onClick uses it to cap and to charge for extra searches.
	 */
	private int searchCategories;

	/**
	 * Current purchase flow. onDestroy and loadArticles dispose it, and both subclasses used here
	 * null this field in their dispose.
	 */
	private IabProcess iabProcess;

	private Tenant tenant;

	/**
	 * Event whose share chooser was started; the next onActivityResult opens its link and clears
	 * it.
	 */
	private Event event;
	
	/**
	 * Lets the opened category, browser and settings screens change this list's rows. A Boolean
	 * payload shows or hides the settings row. A String payload is read as follows: empty means
	 * show all categories and the search row again, "AdHocSearch" hides the search row, and any
	 * other id hides that category's row in the adapter.
	 */
	private Messenger animationMessenger = new Messenger(new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.obj instanceof Boolean) {
				boolean visible = (Boolean) msg.obj;
				if (visible) {
					settingsRow.setVisibility(View.VISIBLE);
					// When a forced reload is pending, the list is swapped for the empty/progress
					// view here, ahead of the reload that onResume starts for that flag.
					if (appSettings.isForceReload()) {
						getListView().setVisibility(View.GONE);
						getListView().getEmptyView().setVisibility(View.VISIBLE);
					}
				} else {
					settingsRow.setVisibility(View.INVISIBLE);
				}
			} else {
				// Any payload that is not a Boolean is cast to String, so other types would throw
				// here.
				String id = (String) msg.obj;
				if (id.length() == 0) {
					listAdapter.setHiddenCategoryId(null);
					if (searchRow.getVisibility() == View.INVISIBLE) {
						searchRow.setVisibility(View.VISIBLE);
					}
				} else if (id.equals("AdHocSearch")) {
					searchRow.setVisibility(View.INVISIBLE);
				} else {
					listAdapter.setHiddenCategoryId(id);
				}
			}
			// Returning true marks the message as handled.
			return true;
		}
	}));

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appSettings = AppSettings.getIntance(getActivity());
		tenant = appSettings.getTenant();
		// The intro view and start screen are tracked only on first creation, not when the
		// fragment is recreated after a configuration change.
		if (savedInstanceState == null) {
			IOLFacade.logIOLEvent(getActivity(), tenant.getIvwIntroCode());
			GAFacade.trackScreen(getActivity(), GAFacade.Screen.Start);
		}
		// Deep link handling, first creation only. For a path ending ".../r/12345", the last
		// segment "12345" has five characters and the segment before it is "r", so articleId
		// becomes "_12345". With a single path segment the host stands in for that segment, so a
		// link whose host is "w" and whose only segment is "12345" sets fromWidget.
		Uri data = getActivity().getIntent().getData();
		if (data != null && savedInstanceState == null) {
			Log.d(LOG_TAG, "got data " + data);
			List<String> pathSegments = data.getPathSegments();
			if (pathSegments.size() > 0) {
				String id = pathSegments.get(pathSegments.size() - 1);
				// Only five-character final segments are treated as article ids; any other link is
				// ignored.
				if (id.length() == 5) {
					String segment;
					if (pathSegments.size() == 1) {
						segment = data.getHost();
					} else {
						segment = pathSegments.get(pathSegments.size() - 2);
					}
					if ("r".equals(segment) || "v".equals(segment)) {
						articleId = "_" + id;
					} else {
						articleId = id;
					}
					if ("w".equals(segment)) {
						fromWidget = true;
					}
					Uri uri = NewsContentProvider.getUri(getActivity(), "articles");
					// The local lookup uses the raw id, without the underscore added for vote
					// articles.
					Cursor cursor = getActivity().getContentResolver().query(uri, ArticlesTable.DEFAULT_PROJECTION, "a_id = ?",
							new String[] { id }, null);
					if (cursor.getCount() == 0) {
						// Article not stored locally
						appSettings.setForceReload(true);
					} else {
						// For an article found locally, its position is stored as the category's
						// c_last_position, which showCategory later reads and passes to
						// SummaryActivity as lastPosition.
						if (cursor.moveToFirst()) {
							new SendNotificationInfoTask(getActivity(), null).execute(id);
							int position = cursor.getInt(cursor.getColumnIndex("a_pos_in_category"));
							String categoryId = cursor.getString(cursor.getColumnIndex("a_category_id"));
							ContentValues values = new ContentValues();
							values.put("c_last_position", position);
							uri = NewsContentProvider.getUri(getActivity(), "categories");
							getActivity().getContentResolver().update(uri, values, "c_id=?", new String[] { categoryId });
						}
					}
					cursor.close();
				}

			}
		} else {
			// Also reached on recreation even when the intent has a link. An "article.id" extra
			// forces a reload so that the article is fetched from the server.
			Bundle extras = getActivity().getIntent().getExtras();
			if (extras != null) {
				articleId = extras.getString("article.id");
				if (articleId != null) {
					Log.d(LOG_TAG, "got extra " + articleId);
					appSettings.setForceReload(true);
				}
			}
		}
		// Needed for onPrepareOptionsMenu to be called.
		setHasOptionsMenu(true);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home, container, false);
		// This fragment receives search input through onSearchChanged.
		homeInput = new HomeInput(getActivity(), rootView, this);
		brandingHeader = (ImageView) rootView.findViewById(R.id.header);
		brandingIcon = (ImageView) rootView.findViewById(R.id.menu);
		brandingIcon.setOnClickListener(this);
		skipRefreshView = rootView.findViewById(R.id.skipRefresh);
		skipRefreshView.setOnClickListener(this);
		isPremiumSearch = tenant.isPremiumsearch();
		// The adapter gets this fragment as a listener; onClick's R.id.delete case expects the
		// clicked view to carry a CategoryTag.
		listAdapter = new CategoryCursorAdapter(getActivity(), tenant, this);
		setListAdapter(listAdapter);
		final PullToRefreshListView listView = (PullToRefreshListView) rootView.findViewById(android.R.id.list);
		// The list cannot scroll while the pull-to-refresh header is refreshing.
		listView.setLockScrollWhileRefreshing(true);
		listView.setOnScrollListener(listAdapter);
		listView.setOnItemLongClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			// Time of the last accepted pull, used to throttle reloads.
			long refreshtime = 0;

			@Override
			public void onRefresh() {
				// The pull gesture is closed at once, and reload progress is shown through the
				// empty view instead.
				listView.onRefreshComplete();
				long time = System.currentTimeMillis();
				// Pulls less than 5000 ms after the last accepted one are ignored. For example,
				// pulls at 0 s, 3 s and 6 s start reloads only at 0 s and 6 s.
				if (time - refreshtime > 5000) {
					refreshtime = time;
					getListView().getEmptyView().setVisibility(View.VISIBLE);
					getListView().setVisibility(View.GONE);
					// loadArticles runs about 10 ms later on this thread, after this callback has
					// returned.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Analytics.getInstance().track("RefreshCategories");
							loadArticles(null, null);
						}
					}, 10);
				}
			}
		});
		// The footer is inflated against the list for layout params but not attached;
		// addFooterView attaches it below.
		View footerView = inflater.inflate(R.layout.category_footer, listView, false);

		searchRow = footerView.findViewById(R.id.search_row);
		searchRow.setOnClickListener(this);
		ImageView button = (ImageView) searchRow.findViewById(R.id.search_button);
		CategoryCursorAdapter.setCategoryImage(getActivity(), BitmapLru.getImageLoader(getActivity()), button, "search_eingabe", false, true);
		button.setOnClickListener(this);
		UiUtils.updateCategoryRowLayout(getActivity(), searchRow, button, FontUtils.findNormalTextView(searchRow, R.id.search_name));
		// Sets the search row's visibility from the search-active setting, its colour and its
		// premium icon.
		updateSearchRow(tenant);

		settingsRow = footerView.findViewById(R.id.settings_row);
		settingsRow.setBackgroundColor(tenant.getSettingsColor());
		ImageView settings = (ImageView) settingsRow.findViewById(R.id.settings_button);
		settingsRow.setOnClickListener(this);
		settings.setOnClickListener(this);
		UiUtils.updateCategoryRowLayout(getActivity(), settingsRow, settings, FontUtils.findNormalTextView(settingsRow, R.id.settings_name));
		// The footer is added as not selectable, so its rows react only through their own click
		// listeners.
		listView.addFooterView(footerView, null, false);

		// Restores the rows an open category screen had hidden. An empty id means the search row
		// was hidden; skipResetVisibility stops the next onResume from showing them again.
		if (savedInstanceState != null) {
			String categoryId = savedInstanceState.getString(STATE_HIDDEN_CATEGORY_ID);
			if (categoryId != null) {
				skipResetVisibility = true;
				if (categoryId.length() == 0) {
					searchRow.setVisibility(View.INVISIBLE);
				} else {
					listAdapter.setHiddenCategoryId(categoryId);
				}
			}
			if (savedInstanceState.getBoolean(STATE_HIDDEN_SETTINGS)) {
				skipResetVisibility = true;
				settingsRow.setVisibility(View.INVISIBLE);
			}
			if (savedInstanceState.getBoolean(STATE_IAB_PROCESS)) {
				// Created but not started, so a purchase result that reaches onActivityResult
				// after recreation still has a process to handle it.
				iabProcess = createSetPremiumProcess();
			}
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(LOG_TAG, "onActivityCreated()");
		// Must run after the view exists, because updateLayout styles the list's empty view.
		updateLayout(appSettings.getTenant());
		if (savedInstanceState == null) {
			if (!BaseNewsClientTask.isNetworkActive(getActivity())) {
				// When offline at first start and no articles were ever loaded (last access 0), a
				// retry dialog is shown; otherwise only an offline notice, since stored articles
				// exist.
				if (appSettings.getLastArticleAccess() == 0) {
					BaseNewsClientTask.showRetryDialog(getActivity());
				} else {
					SimpleDialogFragment.showOffline(getActivity(), R.string.offlineTitle, R.string.offlineMessage);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows any rows hidden by a category screen, unless they were just restored from saved
		// state.
		if (!skipResetVisibility) {
			resetVisibility();
		}
		skipResetVisibility = false;
		// Resends the notification settings when a previous send has not yet been confirmed (see
		// saveNotify).
		if (appSettings.isSendNotifyToServer()) {
			saveNotify();
		}
		appSettings.checkDatabaseVersion();
		// A server load needs a connected network. It then happens when a reload is forced, or
		// when the cache has expired and the connection is Wi-Fi or Wi-Fi-only is off. For
		// example, on a mobile connection with an expired cache and Wi-Fi-only set, and no force,
		// the stored rows are used.
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean loadArticles = false;
		if (networkInfo != null && networkInfo.isConnected()) {
			loadArticles = appSettings.isForceReload();
			loadArticles |= appSettings.isArticleCacheExpired() && ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI) || !appSettings.isWlanOnly());
		}
		if (loadArticles) {
			Log.d(LOG_TAG, "Load articles from server.");
			loadArticles(null, null);
		} else {
			Log.d(LOG_TAG, "Use existing articles.");
			// Requeries the stored categories without contacting the server.
			getLoaderManager().restartLoader(0, null, this);
			Analytics.getInstance().otherPages();
			Analytics.getInstance().trackView(Analytics.VIEWTYPE.CATEGORY, getActivity());
			IOLFacade.logIOLEvent(getActivity(), tenant.getIvwCatListCode());
			GAFacade.trackScreen(getActivity(), GAFacade.Screen.CategoryList);
		}
	}

	/**
	 * Undoes every hide that animationMessenger can apply.
	 */
	private void resetVisibility() {
		if (listAdapter.getHiddenCategoryId() != null) {
			listAdapter.setHiddenCategoryId(null);
		}
		if (settingsRow.getVisibility() == View.INVISIBLE) {
			settingsRow.setVisibility(View.VISIBLE);
		}
		if (searchRow.getVisibility() == View.INVISIBLE) {
			searchRow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_HIDDEN_SETTINGS, settingsRow.getVisibility() == View.INVISIBLE);
		outState.putString(STATE_HIDDEN_CATEGORY_ID, listAdapter.getHiddenCategoryId());
		outState.putBoolean(STATE_IAB_PROCESS, iabProcess instanceof SetPremiumProcess);
		// Only one hidden state survives: a hidden search row overwrites the category id with an
		// empty string, which onCreateView then reads as "hide the search row".
		if (searchRow.getVisibility() == View.INVISIBLE) {
			outState.putString(STATE_HIDDEN_CATEGORY_ID, "");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (iabProcess != null) {
			// Releases the purchase flow when the fragment is destroyed.
			iabProcess.dispose();
			iabProcess = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the purchase flow, whatever the request code.
		if (iabProcess != null) {
			iabProcess.handleActivityResult(requestCode, resultCode, data);
		}
		// Returning from the share chooser started by startEventSharing opens the event's link
		// once.
		if (event != null) {
			startViewActivity(event.getLink());
			event = null;
		}
	}

	private void loadArticles(final String addSearch, final String addLocal) {
		Log.d(LOG_TAG, "loadArticles()");
		// The flag is cleared before loading so that later onResume calls do not start the same
		// load again.
		appSettings.setForceReload(false);
		if (iabProcess != null) {
			iabProcess.dispose();
			iabProcess = null;
		}
		// Only one fetch runs at a time; a call while one is running is dropped, including its
		// search and local arguments.
		if (articlesTask == null) {
			articlesTask = new ArticlesTask(getActivity(), null) {
				@Override
				protected void onPostExecute(BaseNewsClientTask.ReturnCode rc) {
					// The task can finish after the fragment is detached, and the UI code below
					// needs it attached.
					if (!CategoryListFragment.this.isAdded()) {
						return;
					}
					// The server response may change the tenant, so every part of the UI that
					// depends on the tenant is refreshed before the loader is restarted.
					CategoryListFragment.this.tenant = appSettings.getTenant();
					isPremiumSearch = CategoryListFragment.this.tenant.isPremiumsearch();
					listAdapter.setTenant(CategoryListFragment.this.tenant);
					settingsRow.setBackgroundColor(CategoryListFragment.this.tenant.getSettingsColor());
					updateSearchRow(CategoryListFragment.this.tenant);
					Analytics.getInstance().otherPages();
					Analytics.getInstance().trackView(Analytics.VIEWTYPE.CATEGORY, getActivity());
					IOLFacade.logIOLEvent(getActivity(), CategoryListFragment.this.tenant.getIvwCatListCode());
					GAFacade.trackScreen(getActivity(), GAFacade.Screen.CategoryList);
					super.onPostExecute(rc);
					// Cleared before the restart so that a new loadArticles call can start another
					// fetch.
					articlesTask = null;
					// reload the categories through the loader
					getLoaderManager().restartLoader(0, null, CategoryListFragment.this);

					// A new GCMWrapper is set up after every finished fetch.
					GCMWrapper manager = new GCMWrapper(getActivity());
					manager.init();
				}

				@Override
				protected void onSuccess() {
					super.onSuccess();
					updateLayout(appSettings.getTenant());
					// When the fetch leaves no categories, the user is sent to settings. Category
					// settings open if category names exist, the countries screen if only
					// countries are enabled, and otherwise a no-categories dialog is shown.
					if (getNumOfCategories() == 0) {
						boolean showCategorySettings = appSettings.getCategoryNames().size() != 0;
						if (!showCategorySettings && !CountriesFragment.isEnabled(CategoryListFragment.this.getActivity())) {
							SimpleDialogFragment.show(getActivity(), 0, R.string.noCategories, false);
						} else {
							final boolean openCategorySettings = showCategorySettings;
							// After 300 ms, the settings row's screen position is read and passed
							// as button.top to SettingsActivity.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									int[] location = new int[2];
									settingsRow.getLocationOnScreen(location);
									Intent intent = new Intent(getActivity(), SettingsActivity.class);
									intent.putExtra("button.top", location[1]);
									if (openCategorySettings) {
										intent.putExtra("openSetting", CategorySettingsFragment.class.getName());
									} else {
										intent.putExtra("openSetting", CountriesFragment.class.getName());
									}
									startSettingsActivity(intent, location[1], false);
								}
							}, 300);
						}
					}
				}

				@Override
				protected void showEventDialog(Event event) {
					CategoryListFragment.this.showEventDialog(event);
				}

			};
			// A linked article marks the session as coming from a push, and as a teaser link too
			// when it came from the widget.
			if (articleId != null) {
				Analytics.getInstance().setPush();
				if (fromWidget) {
					Analytics.getInstance().setTeaserLink();
				}
			}
			// Gives the task the linked article id, or null when there is none.
			articlesTask.setArticleid(articleId);
			articlesTask.setSkipRefreshView(new Handler(), skipRefreshView);
			// Recounted by onLoadFinished once the loader restarts.
			searchCategories = 0;
			updateLoadArticlesProgressText(addSearch, addLocal);
			// Destroying loader 0 calls onLoaderReset, which empties the adapter until
			// onPostExecute restarts the loader.
			getLoaderManager().destroyLoader(0);
			resetVisibility();
			skipRefreshView.setVisibility(View.VISIBLE);
			// addSearch and addLocal become the task's parameters; either may be null.
			articlesTask.execute(addSearch, addLocal);
			// getHyphenatorFacade is called on a separate thread with its result discarded, and
			// any exception is ignored so it cannot affect the fetch.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						articlesTask.getHyphenatorFacade(appSettings.getCountryLanguage());
					} catch (Exception e) {
						// nothing to do
					}
				}
			}).start();
		}
	}

	/**
	 * Styles the intro/empty view and the branding header from the tenant; callers need
	 * getListView to be available.
	 */
	private void updateLayout(Tenant tenant) {
		DisplayMetrics metrics = UiUtils.getDisplayMetrics(getActivity());
		View emptyView = getListView().getEmptyView();
		TextView textView;
		int textColor = tenant.getIntroTextColor();
		// Static field, so the background colour is shared with all code that reads
		// AppSettings.backgroundColor.
		AppSettings.backgroundColor = tenant.getBackgroundColor();
		textView = (TextView) emptyView.findViewById(R.id.progressText);
		textView.setTextColor(textColor);
		textView = (TextView) emptyView.findViewById(R.id.skipRefresh);
		textView.setTextColor(textColor);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		// Corner radius is 4 dp in pixels; at density 2.0 that is 8 px.
		float radius = 4 * metrics.density;
		// Eight values give an x and y radius for each of the four corners.
		drawable.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
		drawable.setColor(Color.TRANSPARENT);
		// The AND caps the alpha and keeps the RGB, so an opaque 0xFF202020 text colour gives a
		// 0x33202020 outline.
		drawable.setStroke(1, textColor & 0x33FFFFFF);
		UiUtils.setBackgroundDrawable(textView, drawable);
		textView = (TextView) emptyView.findViewById(R.id.poweredBy);
		textView.setTextColor(textColor);
		if (appSettings.isSimply()) {
			textView.setVisibility(View.INVISIBLE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
		emptyView.setBackgroundColor(tenant.getIntroBackgroundColor());
		ImageView imageView = (ImageView) emptyView.findViewById(R.id.image);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		String introImage = tenant.getIntroImage();
		int width = metrics.widthPixels;
		// When the image_intro string resource is empty and the tenant still names the built-in
		// splash_image resource id, the full-screen splash drawable is shown with no margins.
		if (TextUtils.isEmpty(getString(R.string.image_intro)) && String.valueOf(R.drawable.splash_image).equals(introImage)) {
			imageView.setImageBitmap(null);
			imageView.setTag(null);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.splash);
			layoutParams.setMargins(0, 0, 0, 0);
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else if (!loadedIntroImage.equals(introImage)) {
			imageView.getTag();
			imageView.setImageBitmap(null);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int imageWidth = metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.marginS) * 2;
			int height = imageWidth * 200 / 300;
			Log.d(LOG_TAG, "updateSplash() introImage=" + introImage);
			UiUtils.loadImage(getActivity(), imageView, imageWidth, height, introImage);
			int margin = getResources().getDimensionPixelSize(R.dimen.marginXS);
			layoutParams.setMargins(margin, 0, margin, 0);
			layoutParams.height = height;
			loadedIntroImage = introImage;
		}

		// Three branding layouts: a header that scrolls as the list's header row, a fixed header
		// above the list, or none. brandingRow is inflated once and removed when the layout
		// changes.
		if (tenant.isBrandingImage()) {
			if (tenant.isBrandingScroll()) {
				brandingHeader.setVisibility(View.GONE);
				brandingIcon.setVisibility(View.GONE);
				if (brandingRow == null) {
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					brandingRow = inflater.inflate(R.layout.category_header, getListView(), false);
					// Added as not selectable, so its only click target is the menu icon wired
					// below.
					getListView().addHeaderView(brandingRow, null, false);
					brandingRow.findViewById(R.id.menu).setOnClickListener(this);
				}
				updateBrandingHeader(width, (ImageView) brandingRow.findViewById(R.id.header), (ImageView) brandingRow.findViewById(R.id.menu));
			} else {
				if (brandingRow != null) {
					getListView().removeHeaderView(brandingRow);
					brandingRow = null;
				}
				updateBrandingHeader(width, brandingHeader, brandingIcon);
			}
		} else {
			if (brandingRow != null) {
				getListView().removeHeaderView(brandingRow);
				brandingRow = null;
			}
			brandingHeader.setVisibility(View.GONE);
			brandingIcon.setVisibility(View.GONE);
		}
		getListView().requestLayout();
	}

	private void updateBrandingHeader(int width, ImageView header, ImageView icon) {
		// The header height from resources also sets the square size of the icon.
		int height = getResources().getDimensionPixelOffset(R.dimen.headerHeight);
		header.setBackgroundColor(tenant.getBrandingColor());
		header.setVisibility(View.VISIBLE);
		UiUtils.loadImage(getActivity(), header, width, height, tenant.getBrandingImage());
		if (tenant.isBrandingIcon()) {
			icon.setVisibility(View.VISIBLE);
			UiUtils.loadImage(getActivity(), icon, height, height, tenant.getBrandingIcon());
		} else {
			icon.setVisibility(View.GONE);
		}
	}

	private void updateSearchRow(Tenant tenant) {
		// The search row's visibility follows the search-active setting; a premium tenant adds the
		// premium icon loaded at iconSize.
		searchRow.setVisibility(UiUtils.getVisibility(appSettings.isSearchActive()));
		searchRow.setBackgroundColor(tenant.getSearchColor());
		ImageView image = (ImageView) searchRow.findViewById(R.id.contentType);
		if (tenant.isPremiumsearch()) {
			int size = getResources().getDimensionPixelSize(R.dimen.iconSize);
			UiUtils.loadImage(getActivity(), image, size, size, tenant.getPremiumImage());
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The dialog reports its buttons as view ids. Positive stores "event=<name>" as the
	 * subscription, for example "event=summer". It then either shares the event, with any reload
	 * deferred to onResume through the force flag, or opens its link and reloads at once. Negative
	 * stores "ignoreevent=<name>". Any other button counts as "later", which is tracked only when
	 * the event asks for it.
	 */
	private void showEventDialog(final Event event) {
		DialogInterface.OnClickListener onCLickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == R.id.positiveButton) {
					if (event.isTrackYesNo()) {
						Analytics.getInstance().trackAcceptPromo(event.getName(), "Yes");
						GAFacade.trackEvent(getActivity(), GAFacade.Event.Promo, "Accept " + event.getName());
					}
					appSettings.setEventSubscription("event=" + event.getName());
					if (!TextUtils.isEmpty(event.getSharingmessage())) {
						if (event.isReload()) {
							appSettings.setForceReload(true);
						}
						startEventSharing(event);
					} else {
						startViewActivity(event.getLink());
						if (event.isReload()) {
							loadArticles(null, null);
						}
					}
				} else if (which == R.id.negativeButton) {
					if (event.isTrackYesNo()) {
						Analytics.getInstance().trackAcceptPromo(event.getName(), "No");
						GAFacade.trackEvent(getActivity(), GAFacade.Event.Promo, "Reject " + event.getName());
					}
					appSettings.setEventSubscription("ignoreevent=" + event.getName());
				} else {
					if (event.isTrackLater()) {
						Analytics.getInstance().trackAcceptPromo(event.getName(), "Later");
					}
				}
			}
		};
		SimpleDialogFragment.showCustom(getActivity(), event.getImage(), event.getMessage(), onCLickListener, event.getYes(), event.getLater(),
				event.getNo());
	}

	/**
	 * Stores the event so that onActivityResult opens its link after the chooser returns.
	 */
	private void startEventSharing(Event event) {
		this.event = event;
		// Missing chooser titles and subjects fall back to the tenant-named recommend strings.
		String chooserTitle = event.getChoosertitle();
		if (TextUtils.isEmpty(chooserTitle)) {
			chooserTitle = getString(R.string.setting_recommend_subject, tenant.getName());
		}
		String subject = event.getSharingtitle();
		if (TextUtils.isEmpty(subject)) {
			subject = getString(R.string.setting_recommend, tenant.getName());
		}
		// HTML markup is stripped for the plain mail text, while the raw message is still passed
		// to the share client.
		String text = Html.fromHtml(event.getSharingmessage()).toString();
		// Each channel gets its own share server path, /share/m, /share/t or /share/f, followed by
		// the country code and "&e=" with the event name.
		text = text + " \n" + appSettings.getShareServer() + "/share/m?" + appSettings.getCountryCode() + "&e=" + event.getName();
		String subjectTwitter = event.getTwittermessage();
		String url = appSettings.getShareServer() + "/share/t?" + appSettings.getCountryCode() + "&e=" + event.getName();
		subjectTwitter = Tenant.formatTwitterText("%1$s\n%2$s", subjectTwitter, url, "", "", tenant.getTwitterName());
		String facebook = appSettings.getShareServer() + "/share/f?" + appSettings.getCountryCode() + "&e=" + event.getName();
		UiUtils.startShareClient(getActivity(), chooserTitle, subject, text, event.getSharingmessage(), subjectTwitter, facebook);
	}

	private void startViewActivity(String link) {
		// Null or empty links are ignored.
		if (!TextUtils.isEmpty(link)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Runs only with a network. The pending flag is cleared only when the server returns a
	 * response, so a failed send is retried on the next onResume.
	 */
	private void saveNotify() {
		if (BaseNewsClientTask.isNetworkActive(getActivity())) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// Note: notify may be not null, but can be FALSE
					String notify = appSettings.getNotify();
					String email = null;
					String pushid = null;
					// When notifications are off (null or "false"), email and push id are sent as
					// null.
					if ((notify != null) && !"false".equals(notify)) {
						email = appSettings.getEmail();
						pushid = appSettings.getGcmRegistrationId();
					}
					NewsClient client = new NewsClient(getActivity());

					ServerResponse response = client.saveNotify(appSettings.getAccessToken(), notify, pushid, email);
					if (response != null) {
						appSettings.setSendNotifyToServer(false);
					}
					return null;
				}

			}.execute();
		}
	}

	/**
	 * A non-empty search term wins over a local term; when both are empty the progress text is
	 * hidden. Needs getView to be non-null.
	 */
	private void updateLoadArticlesProgressText(String addedSearch, String addedLocal) {
		String loadArticelsProgressText = null;
		if (addedSearch != null && addedSearch.length() > 0) {
			loadArticelsProgressText = getResources().getString(R.string.load_articles_for, addedSearch);
		} else if (addedLocal != null && addedLocal.length() > 0) {
			loadArticelsProgressText = getResources().getString(R.string.load_articles_for, addedLocal);
		}
		TextView progressView = (TextView) getView().findViewById(R.id.progressText);
		if (loadArticelsProgressText == null) {
			progressView.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.VISIBLE);
			progressView.setText(loadArticelsProgressText);
		}
	}

	@Override
	public void onSearchChanged(final String search, String local) {
		// On one-search tenants, the stored articles whose category id equals the search text are
		// deleted and refetched. The result opens directly as an ad hoc category, so it is never
		// added to the list.
		if (search != null && tenant.isOneSearch()) {
			Dialog progressDialog = ProgressText.show(getActivity(), R.string.more_articles_progress);
			Uri uri = NewsContentProvider.getUri(getActivity(), "articles");
			getActivity().getContentResolver().delete(uri, "a_category_id = ?", new String[] { search });
			MoreArticlesTask task = new MoreArticlesTask(getActivity(), progressDialog) {
				@Override
				protected void onSuccess() {
					Category category = getCategory();
					if (category != null && getNumOfArticles() > 0) {
						// The "AdHocSearch" hidden id makes animationMessenger hide the search
						// row. The category opens with isTop false and lastPosition 1, from the
						// search row's position.
						showCategory(searchRow, false, "AdHocSearch", category.getId(), CategoryListFragment.this.getString(R.string.search), "",
								"search_eingabe", getColor(category), category.getPremium() > 0, null, null, 1, category.isMoreArticles(), 0, null,
								0);
					} else {
						String message = CategoryListFragment.this.getString(R.string.local_unknown, search);
						SimpleDialogFragment.show(getActivity(), null, message);
					}
				}
			};
			task.execute(search);
		} else {
			// Otherwise the list scrolls to the top and a full reload runs that includes the
			// search or local term.
			getListView().setSelection(0);
			loadArticles(search, local);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle extras) {
		Uri uri = NewsContentProvider.getUri(getActivity(), "categories");
		// Queries every column of every stored category row.
		return new CursorLoader(getActivity(), uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (data != null) {
			// A cursor that has already been closed is ignored.
			if (data.isClosed()) {
				return;
			}
			if (data.getCount() > 0) {
				searchCategories = 0;
				isLocalInput = false;
				int position = -1;
				// A single pass counts search categories, detects a local input row and finds the
				// first row matching articleId. This leaves the cursor past its end, so
				// moveToPosition is needed before reading the row below.
				while (data.moveToNext()) {
					if (data.getInt(data.getColumnIndex("c_is_search")) == 1) {
						searchCategories++;
					}
					if (data.getInt(data.getColumnIndex("c_is_local")) == 1
							&& data.getInt(data.getColumnIndex("c_is_input")) == 1) {
						isLocalInput = true;
					}
					if (articleId != null) {
						if (position == -1) {
							// Vote links match only rows whose category is "VOTE" and whose a_id
							// ends the underscored id, so "_12345" matches a_id "12345". Other
							// links need an exact a_id match.
							if (articleId.startsWith("_")) {
								// vote article
								String categoryId = data.getString(data.getColumnIndex("c_id"));
								String id = data.getString(data.getColumnIndex("a_id"));
								if ("VOTE".equals(categoryId)) {
									if (articleId.endsWith(id)) {
										position = data.getPosition();
									}
								}
							} else {
								String id = data.getString(data.getColumnIndex("a_id"));
								if (articleId.equals(id)) {
									position = data.getPosition();
								}
							}
						}
					}
				}
				Log.d(LOG_TAG, "onLoadFinished() position=" + position);
				listAdapter.swapCursor(data);
				if (position > -1) {
					data.moveToPosition(position);
					// The row's top is estimated from its index, for example position 3 with a 150
					// px row height gives 450, and passed as categoryButton.top.
					showCategory(null, data, position * UiUtils.getCategoryRowHeight(getActivity()));
				}
				// Cleared so that the linked article opens only once.
				articleId = null;
			} else {
				// With no rows, the list replaces the progress view so the empty list is visible.
				listAdapter.swapCursor(data);
				getListView().getEmptyView().setVisibility(View.GONE);
				getListView().setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		listAdapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Taps are ignored while a category screen has a row hidden. In delete mode, a tap only
		// leaves delete mode.
		if (listAdapter.getHiddenCategoryId() == null) {
			if (listAdapter.isDeleteIconVisible()) {
				listAdapter.setDeleteIconVisible(false);
			} else {
				if (position >= 0) {
					Cursor cursor = (Cursor) listAdapter.getItem(position);
					boolean isPremium = cursor.getInt(cursor.getColumnIndex("c_premium")) > 0;
					// Premium rows need premium content; search rows use the search-categories
					// title in the dialog. Offline users get a notice instead.
					if (isPremium && !appSettings.isPremiumContent()) {
						if (BaseNewsClientTask.isNetworkActive(getActivity())) {
							String title = cursor.getString(cursor.getColumnIndex("c_name"));
							if (cursor.getInt(cursor.getColumnIndex("c_is_search")) > 0) {
								title = getString(R.string.search_categories);
							}
							showPremiumContentDialog(title);
						} else {
							SimpleDialogFragment.showOffline(getActivity(), R.string.offlineTitle, R.string.offlineMessageContent);
						}
					} else {
						// Input rows open the search/local input, which needs a network.
						if (cursor.getInt(cursor.getColumnIndex("c_is_input")) > 0) {
							if (BaseNewsClientTask.isNetworkActive(getActivity())) {
								homeInput.forward(v, true);
							} else {
								SimpleDialogFragment.showOffline(getActivity(), R.string.offlineTitle, R.string.offlineMessageLocal);
							}
						} else {
							// The row's current image is cached under its a_image key before a
							// category opens.
							BitmapLru.putBitmapIntoCache(cursor.getString(cursor.getColumnIndex("a_image")),
									listAdapter.getImage(v));
							String categories = cursor.getString(cursor.getColumnIndex("c_categories"));
							// A non-null c_categories holds a JSON sub-category list, which opens
							// the chooser instead of the category.
							if (categories != null) {
								showSubCategorySeletion(v, cursor, categories);
							} else {
								showCategory(v, cursor, -1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Parses the sub-category JSON list with Gson and shows it in a chooser dialog placed at the
	 * tapped row's screen top. Tracking and navigation use the parent row's values captured below.
	 */
	private void showSubCategorySeletion(final View categoryView, final Cursor cursor, String categoryString) {
		Gson gson = new GsonBuilder().create();
		final List<Category> categories = gson.fromJson(categoryString, new TypeToken<List<Category>>() {
		}.getType());
		final int color = cursor.getInt(cursor.getColumnIndex("c_color"));
		// the adapter's cursor moves or closes while the dialog is open: read the row now
		final boolean isLocal = cursor.getInt(cursor.getColumnIndex("c_is_local")) > 0;
		final boolean isSearch = cursor.getInt(cursor.getColumnIndex("c_is_search")) > 0;
		final boolean isTop = cursor.getInt(cursor.getColumnIndex("c_is_top")) > 0;
		final boolean isPremium = cursor.getInt(cursor.getColumnIndex("c_premium")) > 0;
		final String name = cursor.getString(cursor.getColumnIndex("c_name"));
		final String ivwCode = cursor.getString(cursor.getColumnIndex("c_ivw_code"));
		final String articleTitle = cursor.getString(cursor.getColumnIndex("a_title"));
		final String articleLink = cursor.getString(cursor.getColumnIndex("a_link"));
		final String feedTitle = cursor.getString(cursor.getColumnIndex("a_feed_title"));
		final String categoryImage = cursor.getString(cursor.getColumnIndex("c_image"));
		final String categoryText = cursor.getString(cursor.getColumnIndex("c_text"));
		final String hiddenCategoryId = cursor.getString(cursor.getColumnIndex("c_id"));
		final String articleImage = cursor.getString(cursor.getColumnIndex("a_image"));
		final long loyaltyStart = cursor.getLong(cursor.getColumnIndex("c_loyalty_start"));
		int[] location = new int[2];
		categoryView.getLocationOnScreen(location);
		UiUtils.getCategoryRowHeight(getActivity());
		ArrayAdapter<Category> adapter = new CategorySelectionAdapter(getActivity(), categories, color);
		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The click index selects the parsed sub-category; opening is delayed 200 ms.
				final Category category = categories.get(which);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Names join parent and child with a dot, for example "Sport" and
						// "Football" give "Sport.Football".
						String categoryName = name + "." + category.getName();
						Analytics.getInstance().trackView(Analytics.VIEWTYPE.SUMMARY, getActivity());
						Analytics.getInstance().initSummaries(categoryName, isLocal, isSearch);
						IOLFacade.setCategoryCode(ivwCode);
						IOLFacade.setPaid(tenant.getIvwPaidCode(isPremium));
						IOLFacade.logIOLEvent(getActivity(), tenant, APIConstants.IOLViewType.Summary);
						GAFacade.trackScreen(getActivity(), GAFacade.Screen.Summary, categoryName,
								articleTitle,
								articleLink,
								feedTitle);
						// A sub-category with a link opens in the browser; otherwise its summary
						// opens at the last position stored for its own id. In both cases the
						// parent's id is the one to hide.
						if (!TextUtils.isEmpty(category.getLink())) {
							showBrowser(categoryView, hiddenCategoryId, category.getId(), categoryName, category.getLink(), categoryText, categoryImage,
									color, isPremium);
						} else {
							showCategory(categoryView, isTop, hiddenCategoryId, category.getId(), categoryName, categoryText, categoryImage, color,
									isPremium,
									articleTitle,
									articleImage, readLastPosition(category.getId()),
									category.isMoreArticles(), loyaltyStart,
									category.getAdZone(), -1);
						}
					}
				}, 200);
			}
		};
		SimpleDialogFragment.showCategorySelection(getActivity(), adapter, buttonListener, location[1]);
	}

	private void showPremiumContentDialog(String title) {
		List<String> inappList = appSettings.getInAppSkuList();
		// Purchases are offered only when the in-app SKU list is non-empty.
		boolean iab = (inappList != null) && (inappList.size() > 0);
		String message = "";
		String positive = "";
		String neutral = "";
		// The message is chosen in this order: OAuth alone gives the OAuth text and a login
		// button; in-app alone gives the in-app text and a buy button; both give the combined
		// text. With neither, an empty message and button label are passed to the dialog.
		if (tenant.isOauth()) {
			positive = getString(R.string.premium_content_login);
			message = tenant.getPremiumCategoryOauth(title);
		}
		if (iab) {
			neutral = tenant.getPremiumCategoryBuy(title);
			message = tenant.getPremiumCategoryInapp(title);
		}
		if (tenant.isOauth() && iab) {
			message = tenant.getPremiumCategory(title);
		}

		if (iab) {
			showPremiumContentDialogWithIab(tenant.getPremiumDialogImage(), message, positive, neutral);
		} else {
			SimpleDialogFragment.showPremiumContentDialogWithoutIab(getActivity(), tenant.getPremiumDialogImage(), message, positive);
		}
	}

	private void showPremiumContentDialogWithIab(String image, String message, String positive, String neutral) {
		iabProcess = new PremiumContentProcess(getActivity(), image, message, positive, neutral) {
			@Override
			protected void onSuccess(Purchase inApp) {
				// A completed purchase is stored and forces a reload.
				appSettings.setInAppPurchase(getInAppPurchase(inApp));
				appSettings.setForceReload(true);
				// onResume() will call loadArticles()
			}

			@Override
			public void dispose() {
				super.dispose();
				// Clears the field so that a disposed flow is not reused or disposed twice by this
				// fragment.
				iabProcess = null;
			}
		};
		iabProcess.start();
	}

	/**
	 * Reads the row at the cursor's current position. Link categories open in the browser with the
	 * row's own id as both hidden and selected id; other categories open their summary.
	 */
	private void showCategory(final View categoryView, Cursor cursor, int offset) {
		String hiddenCategoryId = cursor.getString(cursor.getColumnIndex("c_id"));
		boolean isTop = cursor.getInt(cursor.getColumnIndex("c_is_top")) > 0;
		boolean showVote = APIConstants.isVoteCategory(hiddenCategoryId);
		boolean isPremium = cursor.getInt(cursor.getColumnIndex("c_premium")) > 0;
		boolean moreArticles = cursor.getInt(cursor.getColumnIndex("c_more_articles")) > 0;
		long registration = cursor.getLong(cursor.getColumnIndex("c_loyalty_start"));
		String adZone = cursor.getString(cursor.getColumnIndex("c_ad_zone"));
		int lastPosition = cursor.getInt(cursor.getColumnIndex("c_last_position"));
		String categoryName = cursor.getString(cursor.getColumnIndex("c_name"));
		String categoryImage = cursor.getString(cursor.getColumnIndex("c_image"));
		String categoryLink = cursor.getString(cursor.getColumnIndex("c_link"));
		String categoryText = cursor.getString(cursor.getColumnIndex("c_text"));
		int categoryColor = cursor.getInt(cursor.getColumnIndex("c_color"));

		if (!TextUtils.isEmpty(categoryLink)) {
			Analytics.getInstance().initSummaries(categoryName, false, false);
			showBrowser(categoryView, hiddenCategoryId, hiddenCategoryId, categoryName, categoryLink, categoryText, categoryImage, categoryColor,
					isPremium);
		} else {
			String articleName = (cursor.getString(cursor.getColumnIndex("a_title")));
			String articleImage = cursor.getString(cursor.getColumnIndex("a_image"));
			String articleLink = (cursor.getString(cursor.getColumnIndex("a_link")));
			// Vote categories show a_vote as the title and the vote_cell image.
			if (showVote) {
				categoryImage = "vote_cell";
				articleName = (cursor.getString(cursor.getColumnIndex("a_vote")));
			}
			// A row with no article title shows the missing-search dialog naming the category, and
			// nothing opens.
			if (articleName == null) {
				SimpleDialogFragment.show(getActivity(), getString(R.string.missingSearchTitle), String.format(getString(R.string.missingSearchMessage),
						categoryName));
			} else {
				boolean isLocal = cursor.getInt(cursor.getColumnIndex("c_is_local")) > 0;
				boolean isSearch = cursor.getInt(cursor.getColumnIndex("c_is_search")) > 0;
				Analytics.getInstance().trackView(Analytics.VIEWTYPE.SUMMARY, getActivity());
				Analytics.getInstance().initSummaries(categoryName, isLocal, isSearch);
				IOLFacade.setCategoryCode(cursor.getString(cursor.getColumnIndex("c_ivw_code")));
				IOLFacade.setPaid(tenant.getIvwPaidCode(isPremium));
				IOLFacade.logIOLEvent(getActivity(), tenant, APIConstants.IOLViewType.Summary);
				GAFacade.trackScreen(getActivity(), GAFacade.Screen.Summary, categoryName, articleName, articleLink,
						cursor.getString(cursor.getColumnIndex("a_feed_title")));
				// offset is -1 from a tap and a row-based estimate from a deep link; see the other
				// showCategory.
				showCategory(categoryView, isTop, hiddenCategoryId, hiddenCategoryId, categoryName, categoryText, categoryImage, categoryColor, isPremium,
						articleName, articleImage, lastPosition, moreArticles, registration, adZone, offset);
			}
		}
	}

	/**
	 * Returns the stored c_last_position of the given category id, or 1 when no row matches.
	 */
	private int readLastPosition(String remoteId) {
		Uri uri = ContentUris.withAppendedId(NewsContentProvider.getUri(getActivity(), "categories"), 0);
		Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { "c_last_position" }, "c_id=?",
				new String[] { remoteId }, null);
		int lastPosition = 1;
		if (cursor.moveToFirst()) {
			lastPosition = cursor.getInt(cursor.getColumnIndex("c_last_position"));
		}
		cursor.close();
		return lastPosition;
	}

	private void showBrowser(final View categoryView, String hiddenCategoryId, String selectedCategoryId, String categoryName, String link,
			String categoryText, String categoryImage, int color, boolean isPremium) {
		// Offline shows a notice. A link whose query has external=true, as in
		// ".../page?external=true", opens in an outside viewer; any other link opens in
		// BrowserTurnOverActivity.
		if (BaseNewsClientTask.isNetworkActive(getActivity())) {
			Log.d(LOG_TAG, link);
			Uri uri = Uri.parse(link);
			if ("true".equals(uri.getQueryParameter("external"))) {
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			} else {
				int[] location = new int[2];
				// A null row view leaves the top at 0.
				if (categoryView != null) {
					categoryView.getLocationOnScreen(location);
				}
				Intent intent = new Intent(getActivity(), BrowserTurnOverActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("header", categoryName);
				intent.putExtra("link", link);
				intent.putExtra("hiddenCategoryId", hiddenCategoryId);
				intent.putExtra("categoryId", selectedCategoryId);
				intent.putExtra("categoryButton.top", location[1]);
				intent.putExtra("categoryButton.title", categoryName);
				intent.putExtra("categoryButton.text", categoryText);
				intent.putExtra("categoryButton.image", categoryImage);
				intent.putExtra("categoryButton.color", color);
				if (isPremium) {
					intent.putExtra("categoryButton.premium", tenant.getPremiumImage());
				}
				intent.putExtra("animationMessenger", animationMessenger);
				startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
			}
		} else {
			SimpleDialogFragment.showOffline(getActivity(), R.string.offlineTitle, R.string.offlineMessageContent);
		}
	}

	/**
	 * Opens SummaryActivity with no transition and passes the row's screen top for its own
	 * animation. A tapped row dims to 0.9 alpha for 200 ms; setAlpha is skipped on old Android,
	 * hence the TargetApi annotation. Without a view, a positive offset stands in for the top;
	 * otherwise it stays 0.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showCategory(final View categoryView, boolean isTop, String hiddenCategoryId, String selectedCategoryId, String categoryName,
			String categoryText, String categoryImage, int color, boolean isPremium, String articleName, String articleImage, int lastPosition,
			boolean moreArticles, long registration, String adZone, int offset) {
		int[] location = new int[2];
		if (categoryView != null) {
			categoryView.getLocationOnScreen(location);
			if (!UiUtils.isOldAndroid()) {
				categoryView.setAlpha(0.9f);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						categoryView.setAlpha(1.0f);
					}
				}, 200);
			}
		} else if (offset > 0) {
			location[1] = offset;
		}
		Intent intent = new Intent(getActivity(), SummaryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("hiddenCategoryId", hiddenCategoryId);
		intent.putExtra("categoryId", selectedCategoryId);
		intent.putExtra("isTop", isTop);
		intent.putExtra("categoryButton.top", location[1]);
		intent.putExtra("categoryButton.title", categoryName);
		intent.putExtra("categoryButton.text", categoryText);
		intent.putExtra("categoryButton.image", categoryImage);
		intent.putExtra("categoryButton.color", color);
		if (isPremium) {
			intent.putExtra("categoryButton.premium", tenant.getPremiumImage());
		}
		intent.putExtra("article.title", articleName);
		intent.putExtra("article.image", articleImage);
		intent.putExtra("animationMessenger", animationMessenger);
		intent.putExtra("lastPosition", lastPosition);
		intent.putExtra("moreArticles", moreArticles);
		intent.putExtra("loyaltyStart", registration);
		intent.putExtra("adZone", adZone);
		startActivity(intent);
		getActivity().overridePendingTransition(0, 0);
	}

	/**
	 * Long press turns off the category tutorial and enters delete mode; returning true consumes
	 * the press so no item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
		Log.d(LOG_TAG, "onItemLongClick()");
		appSettings.setShowTutorialCategories(false);
		listAdapter.setDeleteIconVisible(true);
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_row:
		case R.id.search_button:
			// Search first needs premium content when the tenant marks search as premium.
			if (isPremiumSearch && !appSettings.isPremiumContent()) {
				if (BaseNewsClientTask.isNetworkActive(getActivity())) {
					showPremiumContentDialog(getString(R.string.search_categories));
				} else {
					SimpleDialogFragment.showOffline(getActivity(), R.string.offlineTitle, R.string.offlineMessageContent);
				}
			} else {
				// Removed search names are pipe-separated and subtracted from the stored count.
				// With 5 search categories and "x|y" removed, 3 remain, which is over 2, so a
				// non-premium user is sent to purchase; above 9, only the maximum message is
				// shown.
				int remove = 0;
				String search = appSettings.getRemoveSearch();
				if (search != null) {
					remove = search.split("\\|").length;
				}
				if ((searchCategories - remove) > 9) {
					SimpleDialogFragment.show(getActivity(), 0, R.string.maxSearchMessage);
				} else {
					if (BaseNewsClientTask.isNetworkActive(getActivity())) {
						if (((searchCategories - remove) > 2) && !appSettings.isPremium()) {
							iabProcess = createSetPremiumProcess();
							iabProcess.start();
						} else {
							homeInput.forward(searchRow, false);
						}
					} else {
						SimpleDialogFragment.show(getActivity(), R.string.offlineTitle, R.string.offlineMessageSearch);
					}
				}
			}
			break;
		case R.id.settings_row:
		case R.id.settings_button:
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			startSettingsActivity(intent, location[1], true);
			break;
		case R.id.delete:
			Uri uri = NewsContentProvider.getUri(getActivity(), "categories");
			CategoryTag tag = (CategoryTag) view.getTag();
			// While no local input row exists, deleting a local row turns it into that input row
			// under the local input name instead of removing it. Any other row collapses and is
			// then removed or deactivated.
			if (tag.isLocal && !isLocalInput) {
				ContentValues values = new ContentValues();
				values.put("c_is_input", 1);
				values.put("c_name", appSettings.getLocalInputName());
				getActivity().getContentResolver().update(uri, values, "c_id = ?", new String[] { tag.remoteid });
				isLocalInput = true;
				appSettings.addRemoveLocal(tag.name);
				listAdapter.setDeleteIconVisible(false);
			} else {
				collapseRow(view, tag);
			}
			break;
		case R.id.skipRefresh:
			// Skip cancels the fetch; when the cancel succeeds, the stored categories are shown.
			// The task reference is dropped in either case, so a new load can start.
			if (articlesTask != null) {
				if (articlesTask.cancel()) {
					// show the categories already stored
					getLoaderManager().restartLoader(0, null, this);
				}
				articlesTask = null;
			} else {
				// With no fetch running and nothing ever loaded, a retry dialog is offered.
				if (appSettings.getLastArticleAccess() == 0) {
					ArticlesTask.showRetryDialog(getActivity());
				}
			}
			break;
		case R.id.menu:
			location = new int[2];
			settingsRow.getLocationOnScreen(location);
			// When the settings row is off screen or hidden, the screen height stands in for its
			// top.
			if ((location[1] == 0) || !settingsRow.isShown()) {
				location[1] = UiUtils.getDisplayMetrics(getActivity()).heightPixels;
			}
			intent = new Intent(getActivity(), SettingsActivity.class);
			// The menu icon opens the countries settings when they are enabled.
			if (CountriesFragment.isEnabled(getActivity())) {
				intent.putExtra("openSetting", CountriesFragment.class.getName());
			}
			startSettingsActivity(intent, location[1], true);
			break;
		default:
			Log.w(LOG_TAG, "Unknown view clicked: " + view);
		}
	}

	/**
	 * Purchase flow for searches beyond the free number; a success opens the search input.
	 */
	private SetPremiumProcess createSetPremiumProcess() {
		return new SetPremiumProcess(getActivity(), R.string.search_premium) {
			@Override
			public void onSuccess(Purchase inApp) {
				super.onSuccess(inApp);
				homeInput.forward(searchRow, false);
			}

			@Override
			public void dispose() {
				super.dispose();
				iabProcess = null;
			}
		};
	}

	/**
	 * Shrinks the tapped delete button's parent row over 400 ms and then changes the database.
	 * Local and search rows are deleted, other rows are set to c_is_active 0, and each name is
	 * recorded in its removal list.
	 */
	private void collapseRow(View view, final CategoryTag tag) {
		Log.d(LOG_TAG, "collapseRow()");
		ViewParent parent = view.getParent();
		if (parent instanceof View) {
			final View v = (View) parent;
			final int initialHeight = v.getMeasuredHeight();
			final Uri uri = NewsContentProvider.getUri(getActivity(), "categories");
			Animation.AnimationListener al = new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					v.setTag(null);
					if (tag.isLocal) {
						getActivity().getContentResolver().delete(uri, "c_id = ?", new String[] { tag.remoteid });
						appSettings.addRemoveLocal(tag.name);
					} else if (tag.isSearch) {
						getActivity().getContentResolver().delete(uri, "c_id = ?", new String[] { tag.remoteid });
						appSettings.addRemoveSearch(tag.name);
					} else {
						ContentValues values = new ContentValues();
						values.put("c_is_active", 0);
						getActivity().getContentResolver().update(uri, values, "c_id = ?", new String[] { tag.remoteid });
						appSettings.addRemoveCategory(tag.name);
					}
					listAdapter.setDeleteIconVisible(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			};
			Animation anim = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					if (interpolatedTime == 1) {
						v.setVisibility(View.INVISIBLE);
					} else {
						// Height falls linearly; with an initial height of 120 px it is 90 px at
						// time 0.25, and at time 1 the row is made invisible instead.
						v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
						v.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					// Tells the animation system that this animation changes the view's layout
					// bounds.
					return true;
				}
			};
			anim.setAnimationListener(al);
			anim.setDuration(400);
			Log.d(LOG_TAG, "collapseRow(): start animation");
			v.startAnimation(anim);
		}
	}

	/**
	 * Each menu preparation opens SettingsActivity from the settings row's top, or from the screen
	 * height when the row is off screen.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(LOG_TAG, "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
		int[] location = new int[2];
		settingsRow.getLocationOnScreen(location);
		if ((location[1] == 0) || !settingsRow.isShown()) {
			location[1] = UiUtils.getDisplayMetrics(getActivity()).heightPixels;
		}
		Intent intent = new Intent(getActivity(), SettingsActivity.class);
		startSettingsActivity(intent, location[1], true);
	}

	/**
	 * Every settings opening is tracked and passes the messenger, the start top and whether the
	 * settings screen should do its ivw tracking; the system transition is turned off.
	 */
	private void startSettingsActivity(Intent intent, int top, boolean ivwTracking) {
		Analytics.getInstance().track("ChangeSettings");
		intent.putExtra("animationMessenger", animationMessenger);
		intent.putExtra("button.top", top);
		intent.putExtra("ivwTracking", ivwTracking);
		startActivity(intent);
		getActivity().overridePendingTransition(0, 0);
	}
}
