/*
 * Drives a home-screen widget that shows articles in a flipper view and lets the user step through
 * them with previous/next buttons. In onUpdate each widget gets a remote adapter bound to
 * SimplyWidgetService, click pending intents built by createPendingIntent, and a layout sized by
 * updateLayout. Those pending intents broadcast back to this provider, where onReceive flips the
 * view, asks the collection to reload, or opens the article in the app. AppSettings holds the
 * shared state: a per-widget "small" flag and a count of placed widgets. onDeleted and onUpdate
 * keep that state current.
 */
package com.weltadex.news.view;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SimplyWidgetProvider extends AppWidgetProvider {

    /**
     * Custom broadcast actions that only this provider's own pending intents send. onReceive tells
     * them apart by comparing the action string.
     */
    public static final String NEXT_ACTION = "com.weltadex.news.view.NEXT_ACTION";
    public static final String PREV_ACTION = "com.weltadex.news.view.PREV_ACTION";
    public static final String	REFRESH_FLIPPER_ACTION = "com.weltadex.news.view.REFRESH_FLIPPER_ACTION";
    public static final String	OPEN_APP_ACTION = "com.weltadex.news.view.OPEN_APP_ACTION";
    public static final String	REFRESH_STACK_ACTION = "com.weltadex.news.view.REFRESH_STACK_ACTION";

    /**
     * Value stored per widget in AppSettings when the compact button layout is active. The stored
     * state is null otherwise.
     */
    private static final String STATE_SMALL = "small";

    private static final String LOG_TAG = SimplyWidgetProvider.class.getSimpleName();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // For each deleted widget the stored state is cleared and the counter drops by one, but
        // never below zero. Example: with a count of 1 and two ids deleted, the first pass stores
        // 0 and the second computes -1 and skips the write.
        AppSettings settings = AppSettings.getIntance(context);
        for (int widgetId : appWidgetIds) {
            settings.setAppWidgetState(widgetId, null);
            int count = settings.getAppWidgetsSimply() - 1;
            if (count >= 0)
                settings.setAppWidgetsSimply(count);
        }
        // Called after the bookkeeping so the base class still receives the deletion.
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Falls back to widget id 0 when the extra is absent, so the partial update or refresh
        // then targets id 0.
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        Log.d(LOG_TAG, "action=" + action);
        if (NEXT_ACTION.equals(action)) {
            // A fresh RemoteViews holding only the showNext action is applied as a partial update.
            // This leaves the adapter and click intents set in onUpdate in place.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_simply);
            rv.showNext(R.id.flipper_view);
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, rv);
        } else if (PREV_ACTION.equals(action)) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_simply);
            rv.showPrevious(R.id.flipper_view);
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, rv);
        } else if (REFRESH_FLIPPER_ACTION.equals(action)) {
            // Makes the host call the adapter factory again so the flipper reloads its items. The
            // empty view is wired to this action so it can retry.
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.flipper_view);
        } else if (REFRESH_STACK_ACTION.equals(action)) {
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view);
        } else if (OPEN_APP_ACTION.equals(action)) {
            final String id = intent.getStringExtra("article.id");
            final String scheme = context.getResources().getString(R.string.scheme);
            final Uri uri = Uri.parse(scheme + "://localhost/w/" + id);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because a broadcast receiver has no activity task to start from.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
        // Runs last so that standard widget broadcasts still reach onUpdate, onDeleted and the
        // other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppSettings settings = AppSettings.getIntance(context);

        // Update each of the widgets with the remote adapter
        long timeout = settings.getTopNewsTimeout();
        long now = System.currentTimeMillis();
        // Logs the time left until the top-news timeout. The value has no other effect here.
        Log.d(LOG_TAG, "onUpdate() dt=" + (timeout - now));
        for (int i = 0; i < appWidgetIds.length; ++i) {

            // Here we setup the intent which points to the SimplyWidgetService which will
            // provide the views for this collection.
            Intent intent = new Intent(context, SimplyWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // When intents are compared, the extras are ignored, so we need to embed the extras
            // into the data so that the extras will not be ignored.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            // Builds a full RemoteViews per widget, because updateAppWidget below replaces
            // everything the host previously had.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_simply);
            rv.setRemoteAdapter(R.id.flipper_view, intent);

            // The empty view is displayed when the collection has no items. It should be a sibling
            // of the collection view.
            rv.setEmptyView(R.id.flipper_view, R.id.empty_view);

            PendingIntent refreshPendingIntent = createPendingIntent(context, REFRESH_FLIPPER_ACTION, appWidgetIds[i]);
            rv.setOnClickPendingIntent(R.id.empty_view, refreshPendingIntent);

            PendingIntent prevIntent = createPendingIntent(context, PREV_ACTION, appWidgetIds[i]);
            rv.setOnClickPendingIntent(R.id.prev, prevIntent);
            rv.setOnClickPendingIntent(R.id.prev_small, prevIntent);

            PendingIntent nextIntent = createPendingIntent(context, NEXT_ACTION, appWidgetIds[i]);
            rv.setOnClickPendingIntent(R.id.next, nextIntent);
            rv.setOnClickPendingIntent(R.id.next_small, nextIntent);

            // Individual items of a collection cannot setup their own pending intents, instead,
            // the collection as a whole sets up a pending intent template, and the individual
            // items set a fillInIntent.
            PendingIntent openIntent = createPendingIntent(context, OPEN_APP_ACTION, appWidgetIds[i]);
            rv.setPendingIntentTemplate(R.id.flipper_view, openIntent);

            // Passes the adapter intent's extras as the options. They hold no
            // OPTION_APPWIDGET_MIN_HEIGHT, so the size falls back to the state stored in
            // AppSettings.
            updateLayout(context, appWidgetIds[i], rv, intent.getExtras());

            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }

        // Resets the counter to the real number of placed instances, which corrects any drift from
        // the decrements in onDeleted.
        settings.setAppWidgetsSimply(appWidgetManager.getAppWidgetIds(new ComponentName(context, SimplyWidgetProvider.class)).length);

        // Forces every updated widget's factory to reload its data after the adapter is bound.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.flipper_view);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Applied as a partial update so only the button visibility changes. The adapter and
        // pending intents set in onUpdate are kept.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_simply);
        updateLayout(context, appWidgetId, rv, newOptions);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rv);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateLayout(Context context, int appWidgetId, RemoteViews rv, Bundle newOptions) {
        AppSettings settings = AppSettings.getIntance(context);
        // Starts from the persisted state. The size options can override it only on Jelly Bean and
        // later, and only when they supply a positive minimum height.
        boolean small = STATE_SMALL.equals(settings.getAppWidgetState(appWidgetId));
        if (null != newOptions && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, -1);
            Log.d(LOG_TAG, "updateLayout(): h=" + minHeight);
            if (minHeight > 0) {
                // The minimum height is given in dp. Example: 60 selects the small buttons, 110
                // the normal ones, and a missing value (-1) keeps the stored state.
                small = minHeight < 70;
            }

        }

        if (small) {
            rv.setViewVisibility(R.id.prev, View.GONE);
            rv.setViewVisibility(R.id.next, View.GONE);
            rv.setViewVisibility(R.id.prev_small, View.VISIBLE);
            rv.setViewVisibility(R.id.next_small, View.VISIBLE);
            // The choice is persisted so later calls without size options reuse it.
            settings.setAppWidgetState(appWidgetId, STATE_SMALL);
        } else {
            rv.setViewVisibility(R.id.prev, View.VISIBLE);
            rv.setViewVisibility(R.id.next, View.VISIBLE);
            rv.setViewVisibility(R.id.prev_small, View.GONE);
            rv.setViewVisibility(R.id.next_small, View.GONE);
            settings.setAppWidgetState(appWidgetId, null);
        }
    }

    protected PendingIntent createPendingIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, SimplyWidgetProvider.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Every call uses request code 0 with FLAG_UPDATE_CURRENT. Because the intent data encodes
        // both the action and the widget id, each action/widget pair still gets its own
        // PendingIntent and they do not overwrite each other.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
