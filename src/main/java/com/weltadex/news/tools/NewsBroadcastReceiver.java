/*
 * Handles incoming Google Cloud Messaging broadcasts. onReceive keeps only regular messages that
 * carry extras and decides which country each message targets. When that country matches the code
 * held in AppSettings, it calls sendNotification and then notifyWidgets. sendNotification reads,
 * and may update, the notify preference in AppSettings before it builds a status-bar notification
 * that opens the article through a view intent. notifyWidgets asks the stack and flipper widgets
 * to reload their data.
 */
package com.weltadex.news.tools;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.weltadex.news.R;
import com.weltadex.news.view.SimplyWidgetProvider;
import com.weltadex.news.view.StackWidgetProvider;

public class NewsBroadcastReceiver extends BroadcastReceiver {

  private static final String LOG_TAG = BroadcastReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {

    final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
    final String messageType = gcm.getMessageType(intent);
    final Bundle extras = intent.getExtras();

    // Deleted-message and send-error broadcasts, and messages without extras, fall through with no
    // action.
    if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
      Log.d(LOG_TAG, extras.toString());

      final String appName = context.getString(context.getApplicationInfo().labelRes);
      Log.d(LOG_TAG, appName);
      String country = extras.getString("country");

      final AppSettings appSettings = AppSettings.getIntance(context);

      // A message with no country applies to every install, so the stored country is used and the
      // comparison below always matches.
      if (TextUtils.isEmpty(country)) {
        Log.d(LOG_TAG, "app country: " + appSettings.getCountryCode());
        country = appSettings.getCountryCode();
      } else {
        Log.d(LOG_TAG, "app country: " + appSettings.getCountryCode() + " - message country: " + country);
      }
      if (!appSettings.getCountryCode().equals(country)) {
        // do nothing - message received for different country
      } else {
        // The notification title is the app's label and its text is the message's title extra. If
        // articleid or title is missing, sendNotification posts nothing, but the widgets are still
        // told to refresh.
        sendNotification(context, appSettings, extras.getString("articleid"), appName, extras.getString("title"));
        notifyWidgets(context);
      }
    }
  }

  public void sendNotification(Context context, AppSettings appSettings, final String articleid, final String title, final String message) {
  // Any null argument leaves both the notification and the notify setting untouched.
  if (articleid == null || title == null || message == null) {
    // do nothing
  } else {
    String isNotify = appSettings.getNotify();
    // An empty stored setting is turned into "false" and flagged for sending to the server, so no
    // notification is shown. A null setting falls through to the last branch and does show one.
    if (isNotify != null && isNotify.length() == 0) {
      appSettings.setNotify("false");
      appSettings.setSendNotifyToServer(true);
    } else if ("false".equals(isNotify)) {
      appSettings.setSendNotifyToServer(true);
    } else {
      String scheme = context.getResources().getString(R.string.scheme);
      Uri dataUri;
      if (articleid.startsWith("_")) {
        dataUri = Uri.parse(scheme + "://localhost/r/" + articleid.substring(1));
      } else {
        dataUri = Uri.parse(scheme + "://localhost/a/" + articleid);
      }
      final Intent intent = new Intent(Intent.ACTION_VIEW, dataUri);

      TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
      stackBuilder.addNextIntent(intent);
      PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

      final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
      builder.setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(title)
        .setContentText(message)
        .setStyle(new NotificationCompat.BigTextStyle()
            .bigText(message));
      builder.setContentIntent(resultPendingIntent);
      builder.setDefaults(appSettings.getNotificationDefaults());
      builder.setAutoCancel(true);

      try {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new article notification replace the one already shown instead
        // of stacking up.
        mNotifyMgr.notify(1, builder.build());
      } catch (Exception e) {
        Log.e(LOG_TAG, e.getLocalizedMessage());
      }
    }
  }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void notifyWidgets(Context context) {
    // notifyAppWidgetViewDataChanged needs Honeycomb, hence the early return when UiUtils reports
    // an older Android.
    if (UiUtils.isOldAndroid()) {
      return;
    }
    try {
      final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      int[] appWidgetIds = null;

      appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, StackWidgetProvider.class));
      for (int appWidgetId : appWidgetIds) {
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view);
      }

      appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SimplyWidgetProvider.class));
      for (int appWidgetId : appWidgetIds) {
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.flipper_view);
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, e.toString());
    }
  }
}
