/*
 * Wraps a Google Analytics Tracker behind static methods that lazily create one shared instance
 * from the first Context. If the googleAnalyticsId resource is empty, no tracker is created and
 * every tracking call does nothing. Screen views remember the category and article values they
 * sent, so the ForCurrentCategory and ForCurrentArticle variants reuse the last screen's context.
 * Each screen and event hit also carries the premium state and, when known, the tenant as custom
 * dimensions, read from AppSettings at send time. Errors and exceptions are sent as non-fatal
 * exception hits.
 */
package com.weltadex.news.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.weltadex.news.R;

/**
 * Analytics class 
 *
 */

public class GAFacade {
	
	public static final String ACTION_CONVERT_MIXPANEL = "Convert Mixpanel";
	public static final String ACTION_COLLECT_POINT = "CollectPoint";
	public static final String ACTION_SHARE_ARTICLE = "ShareArticle";
	public static final String ACTION_SHARE_APP = "ShareApp";
	public static final String ACTION_SHARE_VOTE = "ShareVote";
	public static final String ACTION_SHARE_VOTE_RESULT = "ShareVoteResult";
	public static final String ACTION_BUY = "Buy ";
	public static final String ACTION_ACCEPT = "Accept ";
	public static final String ACTION_REJECT = "Reject ";
	
	/**
	 * Values for the premium custom dimension, chosen by getPremium.
	 */
	public static final String PREMIUM_NONE = "none";
	public static final String PREMIUM_INAPP = "inapp";
	public static final String PREMIUM_LOGIN = "login";
	
	private static final String LOG_TAG = GAFacade.class.getSimpleName();
	
	/**
	 * Custom dimension slot numbers. Each screen and event hit fills the slots that have a value,
	 * and always fills the premium slot.
	 */
	private static final int CUSTOM_DIMENSION_CATEGORY = 1;
	private static final int CUSTOM_DIMENSION_TITLE = 2;
	private static final int CUSTOM_DIMENSION_URL = 3;
	private static final int CUSTOM_DIMENSION_PROVIDER = 4;
	private static final int CUSTOM_DIMENSION_PREMIUM = 5;
	private static final int CUSTOM_DIMENSION_TENANT = 6;
	
	/**
	 * Built by the first getInstance call and never replaced.
	 */
	private static GAFacade instance;
	private Tracker tracker;
    private Context context;
    
    /**
     * The values from the last screen hit, nulls included. Event hits read them but do not change
     * them.
     */
    private String category;
    private String articleTitle;
    private String articleUrl;
    private String articleProvider;
	
	/**
	 * Each constant's name is sent as the screen name.
	 */
	public enum Screen {
		CategoryList,
		Summary,
		SimilarArticles,
		Reader,
		Browser,
		Gallery,
		Video,
		AdFetch,
		Ad,
		Page11,
		Settings,
		Start,
		Vote
	};
	
	/**
	 * Each constant's name is sent as the event category.
	 */
	public enum Event {
		Promo,
		Purchase,
		Sharing,
		Conversion,
		Loyalty
	}
	
	private GAFacade(Context ctx) {
		context = ctx;
		String trackerId = ctx.getString(R.string.googleAnalyticsId);
		// An empty ID leaves tracker null, which turns every tracking method into a no-op.
		if (trackerId.length()!=0) {
	    	GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(ctx);
	    	tracker = googleAnalytics.newTracker(trackerId);
	    	tracker.enableExceptionReporting(true);
	        tracker.enableAdvertisingIdCollection(true);
		} 
	}
	
	private static GAFacade getInstance(Context ctx) {
		if (instance==null) {
			instance = new GAFacade(ctx);
			if (instance.tracker!=null) {
				AppSettings settings = AppSettings.getIntance(ctx);
				// Only when a tracker exists and resetSessionData() returns true, a Conversion
				// event is sent right after the instance is created.
				if (settings.resetSessionData()) {
					instance.trackEvent(GAFacade.Event.Conversion, GAFacade.ACTION_CONVERT_MIXPANEL, null, null, null, null, null);
				}
			}
		}
		return instance;
	}
	
	
	/*
	 * Track screen view
	 */
	public static void trackScreen(Context ctx, GAFacade.Screen screen) {
		// Passing nulls also clears the remembered category and article fields.
		getInstance(ctx).trackScreen(screen, null, null, null, null);
	}
	public static void trackScreen(Context ctx, GAFacade.Screen screen, String category, String articleTitle, String articleUrl, String articleProvider) {
		getInstance(ctx).trackScreen(screen, category, articleTitle, articleUrl, articleProvider);
	}
	
    /**
     * Track screen with last category used
     * @param ctx
     * @param screen
     */
	public static void trackScreenForCurrentCategory(Context ctx, GAFacade.Screen screen) {
		GAFacade instance = getInstance(ctx);
		// Keeps the remembered category but clears the remembered article fields.
		instance.trackScreen(screen, instance.category, null, null, null);
	}
	
    /**
     * Track screen with last category used
     * @param ctx
     * @param screen
     */
	public static void trackScreenForCurrentCategory(Context ctx, GAFacade.Screen screen, String articleTitle, String articleUrl, String articleProvider) {
        GAFacade instance = getInstance(ctx);
        instance.trackScreen(screen, instance.category, articleTitle, articleUrl, articleProvider);
	}

	/**
	 * Track screen with last article context
	 * @param ctx
	 * @param screen
	 */
	public static void trackScreenForCurrentArticle(Context ctx, GAFacade.Screen screen) {
		GAFacade instance = getInstance(ctx);
		// Resends all four remembered values, which therefore stay unchanged.
		instance.trackScreen(screen, instance.category, instance.articleTitle, instance.articleUrl, instance.articleProvider);
	}

	/**
     * Track screen
     * @param screen
     * @param category category name
     * @param articleTitle
     * @param articleUrl
     * @param provider article provider
     */
	private void trackScreen(GAFacade.Screen screen, String category, String articleTitle, String articleUrl, String provider) {
		if (tracker!=null) {
				Log.d(LOG_TAG, "trackScreen(" + screen + ",...)");
			// The screen name is set on the tracker itself, so later hits from this tracker carry
			// it too.
			tracker.setScreenName(screen.toString());
			HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();
			if (category!=null) {
				hitBuilder.setCustomDimension(CUSTOM_DIMENSION_CATEGORY, category);
			}
			if (articleTitle!=null) {
				hitBuilder.setCustomDimension(CUSTOM_DIMENSION_TITLE, articleTitle);
			}
			if (articleUrl!=null) {
				hitBuilder.setCustomDimension(CUSTOM_DIMENSION_URL, articleUrl);
			}
			if (provider!=null) {
				hitBuilder.setCustomDimension(CUSTOM_DIMENSION_PROVIDER, provider);
			}
			AppSettings settings = AppSettings.getIntance(context);
			hitBuilder.setCustomDimension(CUSTOM_DIMENSION_PREMIUM, getPremium(settings));
			String tenant = getTenant(settings);
			if (tenant!=null) {
				hitBuilder.setCustomDimension(CUSTOM_DIMENSION_TENANT, tenant);
			}
			
			// These are remembered only when a tracker exists. Without one they stay null.
			this.category = category;
			this.articleTitle = articleTitle;
			this.articleUrl = articleUrl;
			this.articleProvider = provider;
			tracker.send(hitBuilder.build());
		}
		
	}
	
	private String getTenant(AppSettings settings) {
		String tenant = null;
		// Example: a simply app reports its country code, a region-based app reports the tenant
		// name, and any other app reports null, so the tenant dimension is left out.
		if (settings.isSimplyApp()) {
			tenant = settings.getCountryCode();
		}
		else
		if (settings.isUsesRegions()) {
			tenant = settings.getTenant().getName();
		}
		return tenant;
	}
	
	private String getPremium(AppSettings settings) {
		String premium = PREMIUM_NONE;
		if (settings.isPremiumContent()) {
			// With premium content, an empty OAuth value gives "inapp" and a non-empty one gives
			// "login". Without premium content the result is "none".
			if (TextUtils.isEmpty(settings.getOauth())) {
				premium = PREMIUM_INAPP;
			}
			else {
				premium = PREMIUM_LOGIN;
			}
		}
		return premium;
	}
	
	/**
	 * Tracks event
	 * @param ctx
	 * @param event event
	 * @param action action
	 */
	public static void trackEvent(Context ctx, GAFacade.Event event, String action) {
		getInstance(ctx).trackEvent(event, action, null, null, null, null, null);
	}
	
	/**
	 * Tracks event using last viewed category
	 * @param ctx
	 * @param event
	 * @param action
	 * @param label
	 */
	public static void trackEventForCurrentCategory(Context ctx, GAFacade.Event event, String action, String label) {
		GAFacade instance = getInstance(ctx);
		// Only this variant passes a label, and it uses the remembered category without the
		// article fields.
		instance.trackEvent(event, action, instance.category, null, null, null, label);
	}
	
	/**
	 * Tracks event using last viewed article
	 * @param ctx
	 * @param event
	 * @param action
	 */
	public static void trackEventForCurrentArticle(Context ctx, GAFacade.Event event, String action) {
		GAFacade instance = getInstance(ctx);
		instance.trackEvent(event, action, instance.category, instance.articleTitle, instance.articleUrl, instance.articleProvider, null);
	}
	
	/**
	 * Tracks event
	 * 
	 * @param event
	 * @param action
	 * @param category category name
	 * @param articleTitle
	 * @param articleUrl
	 * @param provider article provider
	 * @param label event label
	 */
	private void trackEvent(GAFacade.Event event, String action, String category, String articleTitle, String articleUrl, String provider, String label) {
		if (tracker!=null) {
				Log.d(LOG_TAG, "trackEvent(" + event + ",...)");
			HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
			// The Event constant's name becomes the category, and the action string is passed
			// through unchanged.
			hitBuilder.setCategory(event.toString()).
				setAction(action);
			if (label!=null) {
				hitBuilder.setLabel(label);
			}

			if (category!=null) {
				hitBuilder.setCustomDimension(CUSTOM_DIMENSION_CATEGORY, category);
			}
			if (articleTitle!=null) {
				hitBuilder.setCustomDimension(CUSTOM_DIMENSION_TITLE, articleTitle);
			}
			if (articleUrl!=null) {
				hitBuilder.setCustomDimension(CUSTOM_DIMENSION_URL, articleUrl);
			}
			if (provider!=null) {
				hitBuilder.setCustomDimension(CUSTOM_DIMENSION_PROVIDER, provider);
			}
			AppSettings settings = AppSettings.getIntance(context);
			hitBuilder.setCustomDimension(CUSTOM_DIMENSION_PREMIUM, getPremium(settings));
			String tenant = getTenant(settings);
			if (tenant!=null) {
				hitBuilder.setCustomDimension(CUSTOM_DIMENSION_TENANT, tenant);
			}
			tracker.send(hitBuilder.build());
		}
		
	}

	
	/*
	 * Track app or server errors analytics
	 */
	public static void trackError(Context ctx, String msg) {
		getInstance(ctx).trackError(msg);
	}
	
	private void trackError(String msg) {
		if (tracker!=null) {
			// The message becomes the description of a non-fatal exception hit.
			tracker.send(new HitBuilders.ExceptionBuilder().setDescription(
		            msg).setFatal(false).build());
		}
	}
	
	/**
	 * Sends exception to Google analytics
	 * @param ctx
	 * @param e exception
	 */
	public static void trackException(Context ctx, Throwable e) {
	    getInstance(ctx).trackException(e);
	}

	private void trackException(Throwable e) {
	    if (tracker!=null) {
	        // The description is the exception's toString() followed by " - " and the description
	        // from StandardExceptionParser.
	        String exceptionDescription = e.toString()
	            + " - "
	            + new StandardExceptionParser(context, null)
	            .getDescription(null, e);
	        Log.e(LOG_TAG, exceptionDescription);
	        // The full stack trace is logged locally, because only the short description is sent.
	        Log.e(LOG_TAG, Log.getStackTraceString(e));
	        
	        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(
	            exceptionDescription).setFatal(false).build());
	    }
	}
	
	

}
