package com.weltadex.news.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.BaseNewsClientTask;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

/**
 * SmartAdserver(TM) implementation of an {@link InterstitialAdView}. <br>
 * The ad is shown in a {@link SASBannerView} that fills this view.
 */
public class SmartInterstitialAdView extends InterstitialAdView implements AdView {

	/**
	 * Set only by a successful parse of adSpaceId. On failure siteId and formatId may stay 0 and
	 * pageId stays null.
	 */
	private int siteId;
	private int formatId;
	private String pageId;
	private SASAdView.AdResponseHandler adResponseHandler;
	private SASBannerView adView;

	public static final String ADSERVERTYPE = "SmartAd";

	private static final String LOG_TAG = SmartInterstitialAdView.class.getSimpleName();

	/**
	 * Needed for get the xml file parsed by the layout inflater.
	 * 
	 * @param context The activity context
	 */
	public SmartInterstitialAdView(final Context context) {
		// This constructor does not call init, so adView and adResponseHandler stay null until
		// init(Context, AppSettings, String) runs.
		super(context);
	}

	/**
	 * This is the constructor for this ad implementation. <br>
	 * The adSpaceId holds the siteId, pageId and formatId separated by |.
	 * 
	 * @param context The activity context for showing the Add
	 * @param adSpaceId the siteId, pageId and formatId separated by |
	 */
	public SmartInterstitialAdView(final Context context, String adSpaceId) {
		this(context, AppSettings.getIntance(context), adSpaceId);
	}

	/**
	 * this constructor is an alternative of {@link #SmartInterstitialAdView(Context, String)} <br>
	 * It takes an {@link AppSettings} object to read out some parameters.
	 * 
	 * @param context the context of the activity
	 * @param appSettings the settings of the app.
	 * @param adSpaceId the siteId, pageId and formatId separated by |
	 */
	public SmartInterstitialAdView(final Context context, final AppSettings appSettings, String adSpaceId) {
		super(context);
		init(context, appSettings, adSpaceId);
	}

	/**
	 * Left empty because setup needs the adSpaceId, which only the three-argument init receives.
	 */
	@Override
	protected void init(Context context, AppSettings appSettings) {
	}

	/**
	 * This method parses the {@code adSpaceID} to get the {@code siteId}, {@code pageId} and {@code formatId} for
	 * further usage
	 * 
	 * @param context the context of the parent view.
	 * @param appSettings the {@link AppSettings} of the apk.
	 * @param adSpaceID the string consisting of siteID, pageID and formatID
	 */
	protected void init(Context context, AppSettings appSettings, String adSpaceID) {
		// The pipe is escaped because split takes a regex, where | means alternation. Example:
		// "1234|home|5678" gives siteId 1234, pageId "home", formatId 5678. split drops trailing
		// empty parts, so "1234|home|" gives two parts and fails the length check.
		String[] ids = adSpaceID.split("\\|");
		if (ids.length == 3) {
			try {
				// Both integers are parsed before pageId is assigned. If either parse throws,
				// pageId stays null, and prefetch treats that as a failed parse. siteId may still
				// have been set.
				siteId = Integer.parseInt(ids[0]);
				formatId = Integer.parseInt(ids[2]);
				pageId = ids[1];
			} catch (NumberFormatException e) {
				Log.d(LOG_TAG, "The first an the third parts of the adSpaceId must be integers: "+adSpaceID);
			}
		} else {
			Log.d(LOG_TAG, "The adSpaceId must consist of the siteId foramtId and pageId seperated by |: "+adSpaceID);
		}
		// The banner is created even when parsing failed, so the lifecycle methods below always
		// have a view to call.
		adView = new SASBannerView(context){
			/**
			 * Override the open method for ad click tracking.
			 */
			@Override
			public void open(String url) {
				// The click is counted before the URL is opened.
				Analytics.getInstance().adClick(SmartInterstitialAdView.this.getAdservertype());
				super.open(url);
			}
		};
		// Handler() binds to the looper of the thread running init, so the delayed callback runs
		// on that thread.
		final Handler handler = new Handler();
		adResponseHandler = new SASAdView.AdResponseHandler() {

			/**
			 * called when an ad response is correctly handled and the ad view not yet refreshed, which is useful to
			 * implements custom view transition before ad refresh when an ad response is received (for example fade out
			 * of the old ad). For the case when the view has been refreshed, use
			 * {@link SASAdViewEventListener#adLoaded(SASAdElement)}.<br>
			 * Note: this method is called from the UI Thread.
			 * 
			 * @param adElement the {@link SASAdElement} corresponding to the received ad response.
			 */
			public void adLoadingCompleted(SASAdElement adElement) {
				Log.d(LOG_TAG, "adLoadingCompleted()");
				// The listener is told of success one second after loading completes. Success is
				// sent as error false with an empty message. The listener is checked when the
				// callback runs, not when it is posted.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (listener != null) {
							listener.onPrefetchResponse(SmartInterstitialAdView.this, false, "");
						}
					}
				}, 1000L);
			}

			/**
			 * called when the ad loading failed with an exception.<br>
			 * Note: this method is called from the UI Thread.
			 * 
			 * @param e the exception that caused the failure
			 */
			public void adLoadingFailed(Exception e) {
				Log.d(LOG_TAG, "adLoadingFailed() "+e.getMessage());
				if (listener != null) {
					// getMessage() may be null, so the listener can receive a null message.
					listener.onPrefetchResponse(SmartInterstitialAdView.this, true, e.getMessage());
				}
			}
		};
		// The banner fills this view. FILL_PARENT has the same value as MATCH_PARENT.
		addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		this.setBackgroundColor(Color.BLACK);
	}

	/**
	 * This method checks if Add should load or not. Then it starts and load the Ad. <br>
	 * 
	 * The request of the smart ad is done asynchronous.
	 */
	@Override
	public void prefetch() {
		// Checks run in order: failed parse, then slow network, then the load. Each early exit
		// reports an error, but only if a listener is set. No ad request is made in those cases.
		Log.d(LOG_TAG, "siteId="+siteId+" pageId="+pageId+" formatId="+formatId);
		if (pageId == null) {
			if (listener != null) {
				listener.onPrefetchResponse(this, true, "Missing pageId (parsing of apSpaceId failed).");
			}
		} else if (false == BaseNewsClientTask.isNetworkFast(getContext())) {
			if (listener != null) {
				listener.onPrefetchResponse(this, true, "Slow network");
			}
		} else {
			// The result arrives asynchronously through adResponseHandler.
			adView.loadAd(siteId, pageId, formatId, true, "", adResponseHandler);
		}
	}

	/**
	 * Tracking is not implemented.
	 */
	@Override
	public void track() {

	}

	/**
	 * Not used by this implementation.
	 */
	@Override
	public boolean isPopup() {
		return false;
	}

	/**
	 * Not used by this implementation.
	 */
	@Override
	public void show() {

	}

	/**
	 * Returns the {@link #ADSERVERTYPE} of this Adserver
	 */
	@Override
	public String getAdservertype() {
		return ADSERVERTYPE;
	}

	/**
	 * Delegating method from the Apps {@code onResume()}. <br>
	 * For more information: {@link Activity#onResume()}
	 */
	@Override
	public void onResume() {
		// Resumes the ad's web content. onPause sends "stop" to pause it.
		adView.sendMessageToWebView("start");
	}

	/**
	 * Delegating method from the Apps {@code onPause()}. <br>
	 * For more information: {@link Activity#onPause()}
	 */
	@Override
	public void onPause() {
		adView.sendMessageToWebView("stop");
	}

	/**
	 * Delegating method from the Apps {@code onDestroy()}. <br>
	 * For more information: {@link Activity#onDestroy()}
	 */
	@Override
	public void onDestroy() {
		adView.onDestroy();
	}

	@Override
	public View getView() {
		// The ad container is this view itself, not the inner banner.
		return this;
	}
}
