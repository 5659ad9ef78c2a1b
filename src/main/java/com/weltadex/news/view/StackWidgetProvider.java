package com.weltadex.news.view;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;

/**
 * Stack variant: inherits onReceive and createPendingIntent, so its clicks arrive as the parent's
 * actions.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class StackWidgetProvider extends SimplyWidgetProvider {

    public static final String EXTRA_ITEM = "com.example.android.stackwidget.EXTRA_ITEM";
    /**
     * Shadows the parent constant; item clicks use SimplyWidgetProvider.OPEN_APP_ACTION so the
     * inherited onReceive matches them.
     */
    public static final String	OPEN_APP_ACTION = "com.weltadex.news.OPEN_ACTION";
    public static final String TOAST_ACTION = "com.example.android.stackwidget.TOAST_ACTION";

    private static final String LOG_TAG = StackWidgetProvider.class.getSimpleName();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        AppSettings settings = AppSettings.getIntance(context);
        for (int widgetId : appWidgetIds) {
            settings.setAppWidgetState(widgetId, null);
            // Same rule as the parent but with the stack counter: never stored below zero.
            int count = settings.getAppWidgetsStack() - 1;
            if (count >= 0)
                settings.setAppWidgetsStack(count);
        }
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
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(LOG_TAG, "onUpdate()");
        for (int i = 0; i < appWidgetIds.length; ++i) {
            // Here we setup the intent which points to the SimplyWidgetService which will
            // provide the views for this collection.
            Intent intent = new Intent(context, SimplyWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Tells the factory which collection view it serves.
            intent.putExtra(SimplyWidgetService.EXTRA_ADAPTER_VIEW_ID, R.id.stack_view);

            // When intents are compared, the extras are ignored, so we need to embed the extras
            // into the data so that the extras will not be ignored.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_stackview);
            rv.setRemoteAdapter(R.id.stack_view, intent);

            // The empty view is displayed when the collection has no items. It should be a sibling
            // of the collection view.
            rv.setEmptyView(R.id.stack_view, R.id.empty_view);

            // Handled by the inherited onReceive, which refreshes stack_view.
            PendingIntent refreshPendingIntent = createPendingIntent(context, REFRESH_STACK_ACTION, appWidgetIds[i]);
            rv.setOnClickPendingIntent(R.id.empty_view, refreshPendingIntent);

            // Here we setup the a pending intent template. Individuals items of a collection
            // cannot setup their own pending intents, instead, the collection as a whole can
            // setup a pending intent template, and the individual items can set a fillInIntent
            // to create unique behavior on an item to item basis.

            PendingIntent openIntent = createPendingIntent(context, SimplyWidgetProvider.OPEN_APP_ACTION, appWidgetIds[i]);
            rv.setPendingIntentTemplate(R.id.stack_view, openIntent);

            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }

        AppSettings settings = AppSettings.getIntance(context);
        // Reset to the real number of placed stack widgets.
        settings.setAppWidgetsStack(appWidgetManager.getAppWidgetIds(new ComponentName(context, StackWidgetProvider.class)).length);

        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.stack_view);
    }

    /**
     * Left empty so the parent's resize handling, which rebuilds the flipper layout, never touches
     * the stack widget.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }
}
