/*
 * Shows one category's article summaries as horizontally flippable pages, fed by a cursor loader
 * into a vote-result adapter or a plain summary adapter, depending on the category. Each flip
 * updates the selected title and image, analytics and read ids, and stores the position in the
 * categories table so a later launch can resume there. Swipes, taps and clicks lead to the full
 * article, similar articles, voting, sharing or a context menu. Purchase flows live in the shared
 * iabProcess field, and each flow clears that field when it is disposed. Requests to open an
 * article while the loader is still loading are held in isViewArticle and replayed by
 * onLoadFinished.
 */
package com.weltadex.news.view.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aphidmobile.flip.FlipViewController;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.weltadex.news.R;
import com.weltadex.news.ad.AdAdapter;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.iab.Purchase;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.model.AdSettings;
import com.weltadex.news.model.ContentElement;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.ArticleTag;
import com.weltadex.news.tools.BaseNewsClientTask;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.IOLFacade;
import com.weltadex.news.tools.MoreArticlesTask;
import com.weltadex.news.tools.SaveLoyaltyPointsTask;
import com.weltadex.news.tools.SimilarArticlesTask;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.AdFreeProcess;
import com.weltadex.news.view.ArticleViewActivity;
import com.weltadex.news.view.ArticlesActivity;
import com.weltadex.news.view.BrowserActivity;
import com.weltadex.news.view.DialogSwipeGestureListener;
import com.weltadex.news.view.IabProcess;
import com.weltadex.news.view.PremiumContentProcess;
import com.weltadex.news.view.ProgressText;
import com.weltadex.news.view.ReaderActivity;
import com.weltadex.news.view.SetPremiumProcess;
import com.weltadex.news.view.SwipeDetector;
import com.weltadex.news.view.SwipeGestureListener;
import com.weltadex.news.view.VoteActivity;
import com.weltadex.news.view.adapter.ArticleSummaryAdapter;
import com.weltadex.news.view.adapter.VoteResultAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as loader callback, click handler, swipe listener, flip listener and menu listener for the
 * same flip view, so all user input ends up in this one class.
 */
public class SummaryFlipFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener, SwipeGestureListener, FlipViewController.ViewFlipListener,
		MenuFragment.MenuFragmentListener {

	private static final String LOG_TAG = SummaryFlipFragment.class.getSimpleName();

	private static final String STATE_SELECTEDPOSITION = "selectedposition";
	private static final String STATE_ARTICLE_TITLE = "articleTitle";
	private static final String STATE_ARTICLE_IMAGE = "articleImage";
	private static final String STATE_IAB_PROCESS = "iabProcess";

	/**
	 * Keys the summary URI, the categories row updates and every vote-category check.
	 */
	private String categoryId;
	/**
	 * When set, each page shown is recorded through addReadId, both on the first load and on every
	 * flip.
	 */
	private boolean isTop;
	/**
	 * Zero-based page index: taken from the intent minus one or from saved state, clamped on load
	 * and overwritten on each article flip.
	 */
	private int startPosition;
	/**
	 * Set when an article is requested during loading; onLoadFinished opens it once the adapter is
	 * in place and then clears the flag.
	 */
	private boolean isViewArticle;
	/**
	 * When false, page 11 of the adapter is switched off from the start.
	 */
	private boolean moreArticles;

	private long loyaltyStart;

	/**
	 * Set after VoteActivity starts; the next onResume flips forward and triggers a reload of the
	 * summary rows.
	 */
	private boolean notifyChange = false;

	/**
	 * Exposed through the getters; in a vote category the title holds the vote question and the
	 * image the fixed value "vote_cell".
	 */
	private String selectedArticleTitle;
	private String selectedArticleImage;

	/**
	 * Touch listener of the flip view; it also carries the optional vote detector installed by
	 * setVoteDetector.
	 */
	private SwipeDetector swipeDetector;
	private FlipViewController flipView;
	private ArticleSummaryAdapter summaryAdapter;
	private AdAdapter adAdapter;
	/**
	 * At most one purchase flow at a time; every anonymous subclass here sets this back to null in
	 * dispose, and saved state only records whether it is a SetPremiumProcess.
	 */
	private IabProcess iabProcess;

	private AppSettings appSettings;

	/**
	 * Starts true, so article requests made before the first load are deferred; true from
	 * onCreateLoader until onLoadFinished.
	 */
	private boolean isLoading = true;

	/**
	 * Non-null while a context menu is open, which blocks showMenu from opening another; cleared
	 * on menu click or cancel.
	 */
	private MenuInfo menuInfo;
	
	/**
	 * Result of a hit test on a page: bounds null means the menu is placed at the touch point, and
	 * data supplies link, image, text and id for the menu actions.
	 */
	public static final class MenuInfo {
		public Rect bounds;
		public ContentElement data;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All set-up values come from the hosting activity's intent, so the fragment depends on
		// that activity's extras.
		Intent i = getActivity().getIntent();
		categoryId = i.getStringExtra("categoryId");
		Log.d(LOG_TAG, "categoryId=" + categoryId);
		isTop = i.getBooleanExtra("isTop", false);
		// The stored position is one-based (onViewFlipped writes position + 1), so lastPosition 3
		// becomes page index 2, and a missing extra defaults to 1, i.e. page 0.
		startPosition = i.getIntExtra("lastPosition", 1);
		startPosition -= 1;
		moreArticles = i.getBooleanExtra("moreArticles", false);
		loyaltyStart = i.getLongExtra("loyaltyStart", 0L);
		selectedArticleTitle = i.getStringExtra("article.title");
		selectedArticleImage = i.getStringExtra("article.image");

		String categoryButtonTitle = i.getStringExtra("categoryButton.title");
		int categoryButtonColor = i.getIntExtra("categoryButton.color", Color.WHITE);
		String adZone = i.getStringExtra("adZone");

		// Saved state overrides the intent values; a SetPremiumProcess is recreated but not
		// started, so onLoadFinished can pass it on via handleActivityResult.
		if (savedInstanceState != null) {
			startPosition = savedInstanceState.getInt(STATE_SELECTEDPOSITION);
			selectedArticleTitle = savedInstanceState.getString(STATE_ARTICLE_TITLE);
			selectedArticleImage = savedInstanceState.getString(STATE_ARTICLE_IMAGE);

			boolean isSetPremium = savedInstanceState.getBoolean(STATE_IAB_PROCESS);
			if (isSetPremium) {
				iabProcess = createSetPremiumProcess();
			}
		}

		// Vote categories use the vote result adapter, whose pages later trigger
		// startVoteResultAnimation.
		if (APIConstants.isVoteCategory(categoryId)) {
			summaryAdapter = new VoteResultAdapter(getActivity(), this, startPosition, categoryButtonTitle);
		} else {
			summaryAdapter = new ArticleSummaryAdapter(getActivity(), this, startPosition, categoryButtonTitle,
					categoryButtonColor, adZone);
		}

		if (!moreArticles) {
			summaryAdapter.setPage11Active(false);
		}
		summaryAdapter.setLoyaltyStart(loyaltyStart);

		// The ad adapter is built even when the ad settings are null; only the logging depends on
		// them.
		appSettings = AppSettings.getIntance(getActivity());

		AdSettings adSettings = appSettings.getAdSettings();
		adAdapter = AdAdapter.create(adSettings, categoryButtonTitle, adZone);

		if (adSettings != null) {
			Log.d(LOG_TAG, "adsummaryid=" + adSettings.getAdsummaryid());
			Log.d(LOG_TAG, "adZone=" + adZone);
		}

		// Needed so that onPrepareOptionsMenu is called, which opens the custom menu instead of a
		// standard one.
		setHasOptionsMenu(true);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreateView");

		// The flip controller is the whole view; over-flip is enabled so that flipping past the
		// last page shows up in onViewFlipped as isOverFlipped. RGB_565 uses 2 bytes per pixel
		// instead of 4 for the animation bitmaps.
		flipView = new FlipViewController(getActivity(), FlipViewController.HORIZONTAL);
		flipView.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
		flipView.setOverFlipEnabled(true);
		flipView.setOnViewFlipListener(this);

		// The swipe detector reports swipes and taps back to this fragment through the
		// SwipeGestureListener methods.
		swipeDetector = new SwipeDetector(getActivity(), this);
		flipView.setOnTouchListener(swipeDetector);

		return flipView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.d(LOG_TAG, "onActivityCreated");
		// Loader id 0 with this fragment as callbacks; the loader itself comes from the adapter in
		// onCreateLoader.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();

		flipView.onResume();
		summaryAdapter.onResume();
		adAdapter.onResume(getActivity());

		// After a vote, flip one page ahead and, 900 ms later, notify the summary URI so the
		// loader reloads the row with the vote. The getActivity check covers the fragment being
		// detached before the delay ends; notifyChange stays true in that case.
		if (notifyChange) {
			flipView.flipForward();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						Uri uri = NewsContentProvider.getUri(getActivity(),
								"summary", categoryId);
						getActivity().getContentResolver().notifyChange(uri, null);
						notifyChange = false;
					}
				}
			}, 900);
		}
	}

	/**
	 * Installs a touch interceptor only when the user has not voted (myvote -1), the poll is still
	 * open, voting is not skipped and the network is active; otherwise it passes null, which
	 * removes any earlier detector. Example: voteend one second in the past gives null.
	 */
	private void setVoteDetector(final long voteend, final int myvote) {
		View.OnTouchListener voteDetector = null;
		if (myvote == -1 && (voteend - System.currentTimeMillis()) > 0
				&& !appSettings.isSkipVote() && BaseNewsClientTask.isNetworkActive(getActivity())) {
			voteDetector = new View.OnTouchListener() {
				boolean active = true;

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A poll that expired after the detector was installed removes the detector
					// and returns false, so the touch goes on to normal handling.
					if ((voteend - System.currentTimeMillis()) <= 0) {
						resetVoteDetector();
						return false;
					} else {
						// The active flag makes only the first touch start VoteActivity; later
						// touches in the next second are consumed, and then the detector is
						// removed.
						if (active) {
							active = false;
							startVoteActivity();

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									resetVoteDetector();
								}
							}, 1000);
						}
						return true;
					}
				}
			};
		}
		swipeDetector.setOnTouchListener(voteDetector);
	}

	private void resetVoteDetector() {
		swipeDetector.setOnTouchListener(null);
	}

	@Override
	public void onPause() {
		super.onPause();

		flipView.onPause();
		summaryAdapter.onPause();
		adAdapter.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the zero-based index directly, so the restore path in onCreate does not subtract
		// one again.
		outState.putInt(STATE_SELECTEDPOSITION, startPosition);
		outState.putString(STATE_ARTICLE_TITLE, selectedArticleTitle);
		outState.putString(STATE_ARTICLE_IMAGE, selectedArticleImage);
		outState.putBoolean(STATE_IAB_PROCESS, iabProcess instanceof SetPremiumProcess);
	}

	@Override
	public void onDestroy() {
		// The adapter is torn down first; disposing iabProcess runs the subclass dispose, which
		// also nulls the field.
		summaryAdapter.onDestroy();

		if (iabProcess != null) {
			iabProcess.dispose();
			iabProcess = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", data)");

		// Purchase results are forwarded only once the adapter has a cursor.
		if (iabProcess != null && summaryAdapter.getCursor() != null) {
			iabProcess.handleActivityResult(requestCode, resultCode, data);
		}

		// For request code 51205 with premium content enabled, result code 2 opens the selected
		// article; any other result forces a reload and closes the activity.
		if (requestCode == 51205 && appSettings.isPremiumContent()) {
			if (resultCode == 2) {
				startArticleViewActivity(null);
			} else {
				appSettings.setForceReload(true);
				getActivity().finish();
			}
		}
	}

	// ----- loader methods
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Marks loading so that startArticleViewActivity defers until the data arrives.
		isLoading = true;
		Uri uri = NewsContentProvider.getUri(getActivity(), "summary", categoryId);
		return summaryAdapter.getLoader(getActivity(), uri);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		isLoading = false;
		Log.d(LOG_TAG, "onLoadFinished startPosition=" + startPosition);

		// fall back to the first page if the stored position is out of range
		if (startPosition < 0 || startPosition >= data.getCount()) {
			startPosition = 0;
		}

		// An empty cursor is not swapped in, so the view keeps no adapter and no page work is
		// done.
		if (data.getCount() > 0) {
			summaryAdapter.swapCursor(data);

			// Only the first load sets the adapter and does the start-page work; later reloads
			// just swap the cursor and leave flip-driven updates to onViewFlipped.
			if (flipView.getAdapter() == null) {
				flipView.setAdapter(summaryAdapter, startPosition);
				// Moves the cursor so the column reads below refer to the start page.
				data.moveToPosition(startPosition);
				setVoteDetector(
						data.getLong(ArticleSummaryAdapter.COL_VOTEEND),
						data.getInt(ArticleSummaryAdapter.COL_MYVOTE));

				Analytics.getInstance().setSummary(startPosition,
						data.getString(ArticleSummaryAdapter.COL_TITLE),
						data.getString(ArticleSummaryAdapter.COL_TOPIC),
						data.getString(ArticleSummaryAdapter.COL_FEED_TITLE),
						data.getString(ArticleSummaryAdapter.COL_FEED_TRACK),
						Analytics.getAnalyticsViewType(data));

				if (isTop) {
					appSettings.addReadId(data.getString(ArticleSummaryAdapter.COL_REMOTE_ID));
				}

				if (isViewArticle) {
					startArticleViewActivity(null);
				}
			}

			// A restored SetPremiumProcess is given request code 1565 with result 0 after every
			// non-empty load.
			if (iabProcess instanceof SetPremiumProcess) {
				iabProcess.handleActivityResult(1565, 0, null);
			}
		}
		// Cleared even when the cursor was empty, so a deferred article request is then dropped.
		isViewArticle = false;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the adapter so the flip view holds no reference to the released cursor.
		flipView.setAdapter(null);
	}

	// ----- summary methods
	private void showSimilarArticles(final ArticleTag tag) {
		Log.d(LOG_TAG, String.format("showSimilarArticles({%s})", tag.articleId));

		// Cancelling the progress dialog cancels the task; on success the ArticlesActivity opens
		// for the tag's article and cluster.
		Dialog dialog = ProgressText.show(getActivity(), R.string.similar_articles_progress);

		final SimilarArticlesTask task = new SimilarArticlesTask(getActivity(), dialog) {
			@Override
			protected void onSuccess() {
				startArticlesActivity(tag.articleId, tag.clusterId);
			}
		};
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d(LOG_TAG, "Similar articles task canceled.");
				task.cancel(true);
			}
		});
		task.execute(tag);
	}

	private void startArticlesActivity(String articleID, String clusterID) {
		Log.d(LOG_TAG, "startArticlesActivity()");

		Intent i = new Intent(getActivity(), ArticlesActivity.class);
		i.putExtra("clusterId", clusterID);
		i.putExtra("articleId", articleID);
		getActivity().startActivity(i);
		getActivity().overridePendingTransition(R.anim.up_enter, R.anim.wait);
	}

	public void loadMoreArticles() {
		// Non-premium users first go through the purchase flow, whose onSuccess then calls
		// doLoadMoreArticles.
		if (!appSettings.isPremium()) {
			iabProcess = createSetPremiumProcess();
			iabProcess.start();
		} else {
			doLoadMoreArticles();
		}
	}

	public void doLoadMoreArticles() {
		Dialog dialog = ProgressText.show(getActivity(), R.string.more_articles_progress);

		// Builds the id list as category id, then for each row its remote id followed by the ids
		// of its JSON content elements. Example: category c, row r1 with elements e1 and e2, row
		// r2 without content gives [c, r1, e1, e2, r2].
		List<String> ids = new ArrayList<String>();
		ids.add(categoryId);

		Cursor cursor = summaryAdapter.getCursor();
		if (cursor != null && cursor.moveToFirst()) {
			// Gson is only created once some row actually has content.
			Gson gson = null;
			do {
				ids.add(cursor.getString(ArticleSummaryAdapter.COL_REMOTE_ID));

				String contentStr = cursor.getString(ArticleSummaryAdapter.COL_CONTENT);
				if (contentStr != null) {
					if (gson == null) {
						gson = new GsonBuilder().create();
					}
					List<ContentElement> content = gson.fromJson(contentStr,
							new TypeToken<List<ContentElement>>() {
							}.getType());
					for (ContentElement element : content) {
						ids.add(element.getId());
					}
				}
			} while (cursor.moveToNext());
		}

		final MoreArticlesTask task = new MoreArticlesTask(getActivity(), dialog) {
			@Override
			protected void onSuccess() {
			}
		};

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d(LOG_TAG, "More articles task canceled.");
				// Cancelling stops the task and also leaves the screen via back.
				task.cancel(true);
				getActivity().onBackPressed();
			}
		});

		// One-shot observer: on the next data change it unregisters itself first, switches off
		// page 11, re-runs onViewFlipped for the current page and sets c_more_articles to 0 for
		// this category.
		summaryAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				summaryAdapter.unregisterDataSetObserver(this);

				summaryAdapter.setPage11Active(false);
				summaryAdapter.notifyDataSetChanged();

				onViewFlipped(flipView.getSelectedView(), flipView.getSelectedItemPosition());

				ContentValues values = new ContentValues();
				values.put("c_more_articles", 0);
				Uri uri = NewsContentProvider.getUri(getActivity(), "categories");
				getActivity().getContentResolver().update(uri, values,
						"c_id=?", new String[] { categoryId });
			}
		});

		task.execute(ids.toArray(new String[ids.size()]));
	}

	private SetPremiumProcess createSetPremiumProcess() {
		// onSuccess chains into loading more articles; dispose clears iabProcess so a new flow can
		// be created.
		return new SetPremiumProcess(getActivity(), R.string.more_articles_premium) {
			@Override
			public void onSuccess(Purchase info) {
				super.onSuccess(info);
				doLoadMoreArticles();
			}

			@Override
			public void dispose() {
				super.dispose();
				iabProcess = null;
			}
		};
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// All of these views carry an ArticleTag stored under the similarArticles key; a non-empty
		// comment link wins over the similar-articles search.
		if (id == R.id.similarArticles || id == R.id.brand1 || id == R.id.brand2 || id == R.id.brand3 ||
				id == R.id.brandsButton) {
			ArticleTag tag = (ArticleTag) view.getTag(R.id.similarArticles);
			// open article comment link if available
			if (TextUtils.isEmpty(tag.commentLink)) {
				showSimilarArticles(tag);
			} else {
				Intent intent = new Intent(getActivity(), BrowserActivity.class);
				intent.putExtra("link", tag.commentLink);
				intent.putExtra("header", getString(R.string.comments));
				intent.putExtra("enterAnim", R.anim.up_enter);
				intent.putExtra("exitAnim", R.anim.up_exit);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.down_enter, R.anim.down_exit);
			}
		} else if (id == R.id.contentType || id == R.id.contentType2 || id == R.id.image ||
				id == R.id.redeem) {
			onSwipeDown();
		} else if (id == R.id.sharingButton) {
			shareVoteResult();
		} else if (id == R.id.close) {
			getActivity().onBackPressed();
		} else if (id == R.id.loyaltyPointFound) {
			onLoyaltyPointClick(view);
		} else if (id == R.id.moreButton) {
			startArticleViewActivity(null);
		} else {
			Log.w(LOG_TAG, "Unknown view clicked: " + view);
		}
	}

	private void onLoyaltyPointClick(View v) {
		Log.d(LOG_TAG, "onLoyaltyPointClick(v)");
		// The selected item is the cursor already moved to the current page.
		Cursor cursor = (Cursor) flipView.getSelectedItem();
		if (cursor != null) {
			// The view tag holds the point as a string; a null tag does nothing.
			String loyaltyPoint = (String) v.getTag();
			if (loyaltyPoint != null) {
				Log.d(LOG_TAG, "loyaltyPoint=" + loyaltyPoint);

				Analytics.getInstance().incLoyaltyPoints();
				GAFacade.trackEventForCurrentArticle(getActivity(),
						GAFacade.Event.Loyalty, "CollectPoint");

				appSettings.addLoyaltyPoint(loyaltyPoint);

				// Clears a_loyalty_point on the article row so that row no longer carries the
				// point.
				ContentValues values = new ContentValues();
				values.putNull("a_loyalty_point");

				long id = cursor.getLong(ArticleSummaryAdapter.COL_ID);
				Uri uri = ContentUris.withAppendedId(NewsContentProvider.getUri(getActivity(),
						"articles"), id);
				getActivity().getContentResolver().update(uri, values, null, null);
			}
		}
	}

	private void startVoteActivity() {
		Cursor cursor = (Cursor) flipView.getSelectedItem();
		if (cursor != null) {
			GAFacade.trackScreenForCurrentArticle(getActivity(), GAFacade.Screen.Vote);

			String articleId = cursor.getString(ArticleSummaryAdapter.COL_REMOTE_ID);
			String question = cursor.getString(ArticleSummaryAdapter.COL_VOTE);
			String positiveAnswer = cursor.getString(ArticleSummaryAdapter.COL_ANSWER1);
			String negativeAnswer = cursor.getString(ArticleSummaryAdapter.COL_ANSWER2);
			long voteend = cursor.getLong(ArticleSummaryAdapter.COL_VOTEEND);

			Intent intent = new Intent(getActivity(), VoteActivity.class);
			intent.putExtra("articleId", articleId);
			intent.putExtra("question", question);
			intent.putExtra("positiveAnswer", positiveAnswer);
			intent.putExtra("negativeAnswer", negativeAnswer);
			intent.putExtra("voteend", voteend);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.vote_show, 0);
			// Makes the next onResume advance the page and refresh the data.
			notifyChange = true;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// A tap opens the context menu at the touch point; the return value tells the detector
		// whether the tap was used.
		return showMenu((int)event.getX(), (int)event.getY());
	}

	@Override
	public void onSwipeUp() {
		getActivity().onBackPressed();
	}

	@Override
	public void onSwipeDown() {
		View view = flipView.getSelectedView();
		// Only article pages of non-vote categories with at most one content element open the full
		// article.
		if (!APIConstants.isVoteCategory(categoryId) && summaryAdapter.isArticle(view) &&
				!summaryAdapter.hasMultipleContentElements(view)) {
			startArticleViewActivity(null);
		}
	}

	@Override
	public void onViewFlipped(View view, int position) {
		Log.d(LOG_TAG, "onViewFlipped(view," + position + ")");

		if (getActivity() != null) {
			// Flipping past the end leaves the screen instead of updating state.
			if (flipView.isOverFlipped()) {
				getActivity().onBackPressed();
			} else {
				// The adapter may adjust the position; the returned value is used for analytics
				// and storage.
				position = summaryAdapter.onViewFlipped(flipView, position);

				Cursor cursor = (Cursor) flipView.getSelectedItem();
				// Pages that are not articles switch the swipe detector off, so swipes and taps
				// there are ignored.
				if (cursor != null && summaryAdapter.isArticle(view)) {
					swipeDetector.setActive(true);

					if (!APIConstants.isVoteCategory(categoryId)) {
						// The swipe tutorial appears once, on page 2 when the article has no
						// content elements, and for that flip it replaces the vote detector.
						if (position == 2 && appSettings.isShowTutorialSwipe() &&
								cursor.getString(ArticleSummaryAdapter.COL_CONTENT) == null) {
							DialogSwipeGestureListener swipeListener =
									new DialogSwipeGestureListener(SummaryFlipFragment.this);
							DialogFragment fragment = TutorialDialogFragment.show(getActivity(),
									R.layout.tutorial_swipe, swipeListener);
							swipeListener.setDialogFragment(fragment);
							appSettings.setShowTutorialSwipe(false);
						} else {
							setVoteDetector(
									cursor.getLong(ArticleSummaryAdapter.COL_VOTEEND),
									cursor.getInt(ArticleSummaryAdapter.COL_MYVOTE));
						}
					}
					selectedArticleTitle = cursor.getString(ArticleSummaryAdapter.COL_TITLE);
					selectedArticleImage = cursor.getString(ArticleSummaryAdapter.COL_IMAGE);

					if (APIConstants.isVoteCategory(categoryId)) {
						selectedArticleTitle = cursor.getString(ArticleSummaryAdapter.COL_VOTE);
						selectedArticleImage = "vote_cell";
					}

					Analytics.getInstance().setSummary(position, selectedArticleTitle,
							cursor.getString(ArticleSummaryAdapter.COL_TOPIC),
							cursor.getString(ArticleSummaryAdapter.COL_FEED_TITLE),
							cursor.getString(ArticleSummaryAdapter.COL_FEED_TRACK),
							Analytics.getAnalyticsViewType(cursor));

					IOLFacade.logIOLEvent(getActivity(), APIConstants.IOLViewType.Summary);

					GAFacade.trackScreenForCurrentCategory(getActivity(), GAFacade.Screen.Summary,
							selectedArticleTitle,
							cursor.getString(ArticleSummaryAdapter.COL_LINK),
							cursor.getString(ArticleSummaryAdapter.COL_FEED_TITLE));

					if (isTop) {
						appSettings.addReadId(cursor.getString(ArticleSummaryAdapter.COL_REMOTE_ID));
					}
					startVoteResultAnimation();
					// The stored value is one-based; onCreate subtracts one when it reads it back.
					startPosition = position;

					ContentValues values = new ContentValues();
					values.put("c_last_position", position + 1);
					Uri uri = NewsContentProvider.getUri(getActivity(), "categories");
					getActivity().getContentResolver().update(uri, values,
							"c_id=?", new String[] { categoryId });

				} else {
					swipeDetector.setActive(false);
				}
			}
		}
	}

	public void onEnterAnimationFinished() {
		startVoteResultAnimation();
	}

	/**
	 * Stops the flip view when the host handles back.
	 */
	public void onBackPressed() {
		flipView.onStop();
	}

	/**
	 * Only vote result pages carry a Holder tag; a holder without a chart is skipped.
	 */
	private void startVoteResultAnimation() {
		if (flipView != null && flipView.getSelectedView() != null) {
			Object tag = flipView.getSelectedView().getTag();
			if (tag instanceof VoteResultAdapter.Holder) {
				VoteResultAdapter.Holder holder = (VoteResultAdapter.Holder) tag;
				if (holder.chart != null) {
					holder.chart.startChartAnimation();
				}
			}
		}
	}

	// ----- menu
	@Override
	public void onMenuClick(int id) {
		// Copies the data out of menuInfo before clearing it, so the next tap can open a new menu.
		String link = null;
		String contentId = null;
		String text = null;
		String image = null;
		if (menuInfo != null && menuInfo.data != null) {
			link = menuInfo.data.getLink();
			contentId = menuInfo.data.getId();
			text = menuInfo.data.getText();
			image = menuInfo.data.getImage();
		}
		menuInfo = null;

		if (id == R.id.menu_zoom) {
			Intent intent = new Intent(getActivity(), BrowserActivity.class);

			intent.putExtra("enterAnim", R.anim.up_enter);
			intent.putExtra("exitAnim", R.anim.up_exit);

			// The zoom view is an HTML page passed to the browser activity as data, not as a URL.
			String data = getZoomHtml(link, image);
			intent.putExtra("data", data);

			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.down_enter, R.anim.down_exit);
		} else if (id == R.id.menu_news) {
			// Mail links open a mail client with the parsed address, subject and body; any other
			// link opens the article view.
			if (MailTo.isMailTo(link)) {
				MailTo to = MailTo.parse(link);

				UiUtils.startMailClient(getActivity(), getString(R.string.chooserTitle),
						new String[] { to.getTo() }, to.getSubject(), to.getBody());
			} else {
				startArticleViewActivity(link);
			}
		} else if (id == R.id.menu_home) {
			getActivity().onBackPressed();
		} else if (id == R.id.menu_share) {
			Cursor cursor = (Cursor) flipView.getSelectedItem();
			if (cursor != null) {
				String title = "";
				Tenant tenant = appSettings.getTenant();

				// Without a content element, the share uses the article row's id, title and
				// original summary.
				if (contentId == null) {
					contentId = cursor.getString(ArticleSummaryAdapter.COL_REMOTE_ID);
					title = cursor.getString(ArticleSummaryAdapter.COL_TITLE);
					text = cursor.getString(ArticleSummaryAdapter.COL_SUMMARY_ORIGINAL);
				}

				// Title stays empty when a content element was chosen, so the category button
				// title is used. Outside the hidden category the first dot becomes a space, e.g.
				// "1.News" gives "1 News".
				if (TextUtils.isEmpty(title)) {
					Bundle extras = (getActivity().getIntent()).getExtras();
					title = extras.getString("categoryButton.title");
					if (!categoryId.equals(extras.getString("hiddenCategoryId"))) {
						title = title.replaceFirst("\\.", " ");
					}
				}
				// The shared link always points at the share server, never at the element's own
				// link.
				link = appSettings.getShareServer() + "/a/" + contentId;

				String subject = tenant.getArticleShareTitle(title, link, text);
				String textPlain = tenant.getArticleShareText(title, link, text);
				String textHtml = tenant.getArticleShareHtml(title, link, text);
				String twitter = tenant.getArticleShareTwitter(title, link);

				Analytics.getInstance().trackSharing("Undefined", "OK", Analytics.SHARETYPE.UNDEFINED);
				GAFacade.trackEventForCurrentArticle(getActivity(),
						GAFacade.Event.Sharing, "ShareArticle");

				UiUtils.startShareClient(getActivity(), getString(R.string.share_chooser_title),
						subject, textPlain, textHtml, twitter, link);
			}
		}
	}

	private String getZoomHtml(String link, String image) {
		// Background is the category colour brightened by 0.6; masking with 0x00FFFFFF drops the
		// alpha byte so the hex value is RGB only.
		int color = getActivity().getIntent().getIntExtra("categoryButton.color", Color.WHITE);

		StringBuilder html = new StringBuilder();
		html.append("<html style=\"margin:0; background-color:#");
		html.append(Integer.toHexString(0x00FFFFFF & UiUtils.getBrighterColor(color, 0.6f)));
		html.append(";\">");

		html.append("<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>");

		html.append("<body style=\"margin:0;\">");

		// The image is wrapped in a link only for links that contain a colon and are not tel:
		// links.
		if (link != null && !link.startsWith("tel:") && link.contains(":")) {
			html.append("<a href=\"" + TextUtils.htmlEncode(link) + "\">");
		}

		// A full-height inline-block spacer with vertical-align middle centres the image
		// vertically.
		if (image != null) {
			html.append("<div style=\"height:100%; text-align:center;\">");
			html.append("<span style=\"display:inline-block; height:100%; vertical-align:middle;\"></span>");
			html.append("<img style=\"vertical-align: middle;");
			// Old Android versions limit the image by height; newer ones stretch it to full width.
			if (UiUtils.isOldAndroid()) {
				html.append(" margin:auto; max-height:100%;");
			} else {
				html.append(" margin:auto 0; width:100%;");
			}
			html.append(";\" src=\"");
			html.append(TextUtils.htmlEncode(image));
			html.append("\"></div>");
		}

		if (link != null) {
			html.append("</a>");
		}
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}

	@Override
	public void onMenuCancel() {
		menuInfo = null;
	}

	public void shareVoteResult() {
		Cursor cursor = (Cursor) flipView.getSelectedItem();
		if (cursor != null) {
			String articleId = cursor.getString(ArticleSummaryAdapter.COL_REMOTE_ID);
			Tenant tenant = appSettings.getTenant();

			// The vote result is shared as the share server plus "/r/" plus the article id;
			// nothing happens when the row has no vote question.
			String link = appSettings.getShareServer() + "/r/" + articleId;
			String title = cursor.getString(ArticleSummaryAdapter.COL_VOTE);
			if (title != null) {
				String subject = tenant.getVoteResultShareTitle(title, link);
				String textPlain = tenant.getVoteResultShareText(title, link);
				String textHtml = tenant.getVoteResultShareHtml(title, link);
				String twitter = tenant.getVoteResultShareTwitter(
						appSettings.getShareServer() + "/share/t?" + appSettings.getCountryCode(),
						title, link);

				Analytics.getInstance().trackSharing("Undefined", "OK", Analytics.SHARETYPE.VOTERESULT);
				GAFacade.trackEventForCurrentCategory(getActivity(),
						GAFacade.Event.Sharing, "ShareVoteResult", title);

				UiUtils.startShareClient(getActivity(), getString(R.string.vote_result_share_chooser_title),
						subject, textPlain, textHtml, twitter, link);
			}
		}
	}

	private void startArticleViewActivity(String link) {
		Log.d(LOG_TAG, "startArticleViewActivity()");
		// Deferred while loading; onLoadFinished replays the request once the adapter is set.
		if (isLoading) {
			isViewArticle = true;
		} else {
			Cursor cursor = (Cursor) flipView.getSelectedItem();
			if (cursor != null) {
				// Premium rows without premium access show a purchase dialog online and an offline
				// notice otherwise.
				if (cursor.getInt(ArticleSummaryAdapter.COL_PREMIUM) > 0 && !appSettings.isPremiumContent()) {
					if (BaseNewsClientTask.isNetworkActive(getActivity())) {
						showPremiumContentDialog();
					} else {
						SimpleDialogFragment.showOffline(getActivity(),
								R.string.offlineTitle, R.string.offlineMessageContent);
					}
				} else {
					long id = cursor.getLong(ArticleSummaryAdapter.COL_ID);
					String video = cursor.getString(ArticleSummaryAdapter.COL_VIDEO);
					int gallerySize = cursor.getInt(ArticleSummaryAdapter.COL_GALLERY_SIZE);
					int pages = cursor.getInt(ArticleSummaryAdapter.COL_PAGES);

					// An article without pages cannot be opened offline.
					if (pages == 0 && !BaseNewsClientTask.isNetworkActive(getActivity())) {
						SimpleDialogFragment.showOffline(getActivity(),
								R.string.offlineTitle, R.string.offlineMessageContent);
					} else {
						Intent intent = null;
						Uri articleUri = ContentUris.withAppendedId(NewsContentProvider.getUri(getActivity(),
								"articles"), id);

						// Video or gallery goes to ArticleViewActivity, pages go to
						// ReaderActivity, and otherwise ArticleViewActivity receives the optional
						// link.
						if (video != null || gallerySize > 0) {
							intent = new Intent(getActivity(), ArticleViewActivity.class);
						} else {
							if (pages > 0) {
								intent = new Intent(getActivity(), ReaderActivity.class);
							} else {
								intent = new Intent(getActivity(), ArticleViewActivity.class);
								if (!TextUtils.isEmpty(link)) {
									// A tel: link becomes a plain VIEW intent on a fixed base URI
									// with the colon replaced by a slash, e.g. "tel:123" gives
									// "tel/123".
									if (link.startsWith("tel:")) {
										intent = new Intent(Intent.ACTION_VIEW);
										link = link.replace(':', '/');
										articleUri = Uri.parse("http://links.example/" + link);
									} else {
										intent.putExtra("link", link);
									}
								}

								// Priced articles for users with loyalty points go through
								// SaveLoyaltyPointsTask, which starts the activity on success; the
								// return prevents a second start.
								if (appSettings.getLoyaltyPoints() != null &&
										cursor.getInt(ArticleSummaryAdapter.COL_PRICE) > 0) {
									intent.setData(articleUri);
									saveLoyaltyPoints(intent);
									return;
								}
							}
						}
						intent.setData(articleUri);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.down_enter, R.anim.down_exit);
					}
				}
			}
		}
	}

	private void showPremiumContentDialog() {
		List<String> inAppSkuList = appSettings.getInAppSkuList();
		Tenant tenant = appSettings.getTenant();

		// Text choice: OAuth only gives a login button and OAuth text; in-app only gives a buy
		// button and in-app text; both give the generic text; neither leaves empty strings.
		boolean isInApp = inAppSkuList != null && inAppSkuList.size() > 0;
		String text = getString(R.string.premium_content_description_this_article);
		String positiveText = "";
		String neutralText = "";
		String promotionalText = "";

		if (tenant.isOauth()) {
			positiveText = getString(R.string.premium_content_login);
			promotionalText = tenant.getPremiumCategoryOauth(text);
		}
		if (isInApp) {
			neutralText = tenant.getPremiumCategoryBuy(text);
			promotionalText = tenant.getPremiumCategoryInapp(text);
		}
		if (tenant.isOauth() && isInApp) {
			promotionalText = tenant.getPremiumCategory(text);
		}
		if (isInApp) {
			showPremiumContentDialogWithIab(tenant.getPremiumDialogImage(),
					promotionalText, positiveText, neutralText);
		} else {
			SimpleDialogFragment.showPremiumContentDialogWithoutIab(getActivity(), tenant.getPremiumDialogImage(),
					promotionalText, positiveText);
		}
	}

	private void showPremiumContentDialogWithIab(
			String imageUrl, String promotionalText, String positiveText, String neutralText) {
		iabProcess = new PremiumContentProcess(getActivity(), imageUrl,
				promotionalText, positiveText, neutralText) {
			@Override
			public void onSuccess(Purchase info) {
				// After a purchase, if any category is premium the app reloads everything and
				// closes; otherwise premium content is enabled and the article opens directly.
				appSettings.setInAppPurchase(getInAppPurchase(info));
				if (NewsContentProvider.isAnyCategoryPremium(SummaryFlipFragment.this.getActivity())) {
					appSettings.setForceReload(true);
					SummaryFlipFragment.this.getActivity().finish();
				} else {
					appSettings.setPremiumContent(true);
					startArticleViewActivity(null);
				}
			}

			@Override
			public void dispose() {
				super.dispose();
				iabProcess = null;
			}
		};
		iabProcess.start();
	}

	public void showAdFreeDialog() {
		// Only clears the shared field on dispose; the flow itself runs inside AdFreeProcess.
		iabProcess = new AdFreeProcess(getActivity()) {
			@Override
			public void dispose() {
				super.dispose();
				iabProcess = null;
			}
		};
		iabProcess.start();
	}

	private void saveLoyaltyPoints(final Intent intent) {
		final SaveLoyaltyPointsTask task = new SaveLoyaltyPointsTask(getActivity(), null) {
			@Override
			protected void onSuccess() {
				// The task finishes asynchronously, so the fragment may already be detached and
				// then nothing is started.
				if (SummaryFlipFragment.this.isAdded()) {
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.down_enter, R.anim.down_exit);
				}
			}
		};
		task.execute();
	}

	public String getSelectedArticleTitle() {
		return selectedArticleTitle;
	}

	public String getSelectedArticleImage() {
		return selectedArticleImage;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(LOG_TAG, "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);

		DisplayMetrics metrics = UiUtils.getDisplayMetrics(getActivity());
		// activate menu horizontally centered, in the lower part of the screen
		showMenu(metrics.widthPixels / 2, (metrics.heightPixels * 4) / 5);
	}
	
	private boolean showMenu(int touchX, int touchY) {
		// show menu at the place where user click
		if (menuInfo == null && !APIConstants.isVoteCategory(categoryId) &&
				summaryAdapter.isArticle(flipView.getSelectedView())) {
			// The adapter does a hit test of the touch point against the page; a null result means
			// nothing is shown and the touch is not used.
			menuInfo = summaryAdapter.getMenuInfo(flipView.getSelectedView(), touchX, touchY);
			if (menuInfo != null) {
				String link = null;
				boolean isImage = false;
				if (menuInfo.data != null) {
					link = menuInfo.data.getLink();
					isImage = menuInfo.data.getImage() != null;
				}
				// Without bounds, the menu goes 30 dp above the touch point (density 2 gives 60
				// px) and falls back to the article's own link.
				if (menuInfo.bounds == null) {
					if (link == null) {
						Cursor cursor = (Cursor) flipView.getSelectedItem();
						if (cursor != null) {
							link = cursor.getString(ArticleSummaryAdapter.COL_LINK);
						}
					}

					DisplayMetrics metrics = UiUtils.getDisplayMetrics(getActivity());
					MenuFragment.show(getActivity(), touchX, touchY - 30.0f * metrics.density, link, isImage, this);
				} else {
					// With bounds, the menu is centred on the element that was hit.
					MenuFragment.show(getActivity(), menuInfo.bounds.centerX(), menuInfo.bounds.centerY(), link, isImage, this);
				}
				return true;
			}
		}
		return false;
	}
}
