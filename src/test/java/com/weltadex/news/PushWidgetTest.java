package com.weltadex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.weltadex.news.view.HomeActivity;
import com.weltadex.news.view.SimplyWidgetProvider;
import com.weltadex.news.view.SimplyWidgetService;
import com.weltadex.news.view.StackWidgetProvider;
import com.weltadex.news.view.SummaryActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 12: Push-Registrierung, Push-Benachrichtigung und die beiden Widgets. */
public class PushWidgetTest extends AppTestBase {

    private AppWidgetManager widgets;
    private final Map<Integer, AppWidgetHostView> hostViews = new HashMap<>();
    private final Map<Integer, RemoteViewsFactory> factories = new HashMap<>();
    /** Ansichten (R.id), für die die App notifyAppWidgetViewDataChanged gerufen hat. */
    private final List<Integer> dataChanged = new ArrayList<>();

    /**
     * Ein Startbildschirm wie beim Launcher: Robolectric lässt Teil-Updates und notifyAppWidgetViewDataChanged fallen,
     * hier werden sie auf die angezeigten Widgets angewandt bzw. an deren Factory weitergegeben.
     */
    private void homeScreen() throws Exception {
        widgets = AppWidgetManager.getInstance(app);
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        ReflectionHelpers.setField(widgets, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (p, m, a) -> {
            if (m.getName().equals("partiallyUpdateAppWidgetIds")) {
                for (int id : (int[]) a[1]) {
                    ((RemoteViews) a[2]).reapply(app, hostViews.get(id).getChildAt(0));
                }
            } else if (m.getName().equals("notifyAppWidgetViewDataChanged")) {
                for (int id : (int[]) a[1]) {
                    dataChanged.add((Integer) a[2]);
                    if (factories.containsKey(id)) {
                        factories.get(id).onDataSetChanged();
                    }
                    if (hostViews.containsKey(id)) {
                        // wie RemoteViewsAdapter die Liste benachrichtigt (Robolectrics Ersatz gibt das nicht weiter)
                        ((DataSetObserver) ReflectionHelpers.getField(hostViews.get(id).findViewById((Integer) a[2]), "mDataSetObserver")).onChanged();
                    }
                }
            }
            return null;
        }));
    }

    /** Legt ein Widget an (onUpdate des Providers), bindet seine Liste an SimplyWidgetService und zeigt es an. */
    private int addWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = shadowOf(widgets).createWidget(provider, layout);
        RemoteViews rv = remoteViews(id);
        Intent intent = action(rv, "SetRemoteViewsAdapterIntent", "mIntent");
        RemoteViewsFactory factory = Robolectric.buildService(SimplyWidgetService.class, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        factories.put(id, factory);
        factory.onDataSetChanged();
        settle();
        AppWidgetHostView host = new AppWidgetHostView(app);
        host.setAppWidget(id, widgets.getAppWidgetInfo(id));
        host.updateAppWidget(rv);
        // erst wenn die Ansicht am Host hängt, bindet RemoteViews die Liste an (so wie im Launcher)
        rv.reapply(app, host.getChildAt(0));
        hostViews.put(id, host);
        return id;
    }

    /** Die RemoteViews, die der Provider zuletzt für das Widget gesetzt hat. */
    private RemoteViews remoteViews(int id) {
        Object info = ((Map<?, ?>) ReflectionHelpers.getField(shadowOf(widgets), "widgetInfos")).get(id);
        return ReflectionHelpers.getField(info, "lastRemoteViews");
    }

    private static <T> T action(RemoteViews rv, String type, String field) {
        for (Object a : (List<?>) ReflectionHelpers.getField(rv, "mActions")) {
            if (a.getClass().getSimpleName().equals(type)) {
                return ReflectionHelpers.getField(a, field);
            }
        }
        throw new AssertionError(type);
    }

    private int topnewsLoads() {
        return server.hits("/rest/action/topnews");
    }

    private View item(int id, int position) {
        return factories.get(id).getViewAt(position).apply(app, new FrameLayout(app));
    }

    private static String title(View item) {
        return ((TextView) item.findViewById(R.id.description)).getText().toString();
    }

    private static int imageWidth(View item) {
        return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth();
    }

    /** Öffnet das Ziel eines Deep Links wie das System (Startaktivität) und gibt den Intent der dann geöffneten Zusammenfassung. */
    private Intent openLink(Intent view) {
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, view).setup().get();
        settle();
        Intent summary = shadowOf(home).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        return summary;
    }

    /** Der Titel auf der aufgeschlagenen Seite der Zusammenfassung. */
    private String shownPage(Intent summary) {
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class, summary).setup().get();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        return texts(find(activity.getWindow().getDecorView()).getSelectedView(), new StringBuilder()).toString();
    }

    private static FlipViewController find(View v) {
        if (v instanceof FlipViewController) {
            return (FlipViewController) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            FlipViewController f = find(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static StringBuilder texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb;
    }

    private void push(String articleId, String title) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("articleid", articleId).putExtra("title", title));
        settle();
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static Intent contentIntent(Notification n) {
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void withoutPlayServicesTheStartRegistersNoPushToken() {
        int userCalls = server.hits("/rest/action/user");
        startHome();
        // Play-Dienste fehlen (SERVICE_MISSING): Hinweis von Google, danach keine Prüfung mehr, kein Token an den Server
        AlertDialog play = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(play.isShowing());
        assertTrue(texts(play.getWindow().getDecorView(), new StringBuilder()).toString().contains("Google Play services"));
        assertFalse(settings.isUsePlayServices());
        assertNull(settings.getGcmRegistrationId());
        assertEquals(userCalls, server.hits("/rest/action/user"));
        assertNull(server.user(settings.getAccessToken()).devicetoken);
    }

    @Test
    public void pushShowsNotificationUpdatesWidgetsAndOpensTheArticle() throws Exception {
        homeScreen();
        startHome();
        shadowOf(widgets).createWidget(SimplyWidgetProvider.class, R.layout.widget_simply);
        shadowOf(widgets).createWidget(StackWidgetProvider.class, R.layout.widget_stackview);
        dataChanged.clear();
        settings.setNotificationDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        push("d0003", "Bilder vom Maimarkt");

        Notification n = onlyNotification();
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bilder vom Maimarkt", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, n.defaults);
        assertTrue(dataChanged.contains(R.id.flipper_view));
        assertTrue(dataChanged.contains(R.id.stack_view));

        Intent open = contentIntent(n);
        assertEquals(Uri.parse("rnnews://localhost/a/d0003"), open.getData());
        int loads = server.hits("/rest/action/articles");
        Intent summary = openLink(open);
        // gespeichert: keine neue Ladung, die Zusammenfassung schlägt den Artikel auf, der Server erfährt das Öffnen
        assertEquals(loads, server.hits("/rest/action/articles"));
        assertEquals("top", summary.getStringExtra("categoryId"));
        waitFor(() -> server.user(settings.getAccessToken()).opened.contains("d0003"));
        String page = shownPage(summary);
        assertTrue(page, page.startsWith("Bilder vom Maimarkt|"));
    }

    @Test
    public void pushForAnArticleNotStoredReloadsWithItsId() {
        startHome();
        push("d0006", "Besucherzentrum");
        int loads = server.hits("/rest/action/articles");
        Intent summary = openLink(contentIntent(onlyNotification()));
        assertEquals(loads + 1, server.hits("/rest/action/articles"));
        assertEquals("Schloss Heidelberg bekommt neues Besucherzentrum", summary.getStringExtra("article.title"));
    }

    @Test
    public void widgetsShowTheTopNewsWithImages() throws Exception {
        homeScreen();
        int loads = topnewsLoads();
        int simply = addWidget(SimplyWidgetProvider.class, R.layout.widget_simply);
        int stack = addWidget(StackWidgetProvider.class, R.layout.widget_stackview);
        assertEquals(loads + 1, topnewsLoads());
        assertEquals(5, factories.get(simply).getCount());
        assertEquals("Neue Rheinbrücke eröffnet", title(item(simply, 0)));
        assertEquals("Bilder vom Maimarkt", title(item(stack, 1)));
        // Simply zeigt das geladene Bild (160 px), Stack schneidet es auf 320 dp zu
        assertEquals(160, imageWidth(item(simply, 0)));
        assertEquals((int) (320 * app.getResources().getDisplayMetrics().density), imageWidth(item(stack, 0)));
    }

    @Test
    public void widgetPagesAndATapOpensTheArticle() throws Exception {
        homeScreen();
        int id = addWidget(SimplyWidgetProvider.class, R.layout.widget_simply);
        AppWidgetHostView host = hostViews.get(id);
        AdapterViewFlipper flipper = (AdapterViewFlipper) host.findViewById(R.id.flipper_view);
        host.findViewById(R.id.next).performClick();
        host.findViewById(R.id.next).performClick();
        host.findViewById(R.id.prev).performClick();
        settle();
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("Bilder vom Maimarkt", title(flipper.getCurrentView()));

        // Tipp auf das Bild: Vorlage des Widgets mit dem Fill-in des Eintrags, wie der Launcher sie sendet
        PendingIntent template = action(remoteViews(id), "SetPendingIntentTemplate", "mPendingIntentTemplate");
        Intent fillIn = ReflectionHelpers.getField(action(factories.get(id).getViewAt(1), "SetOnClickResponse", "mResponse"), "mFillIntent");
        template.send(app, 0, fillIn);
        settle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("rnnews://localhost/w/d0003"), open.getData());
        assertEquals("Bilder vom Maimarkt", openLink(open).getStringExtra("article.title"));
    }

    @Test
    public void widgetReloadsTopNewsOnlyAfterTheRefreshTime() throws Exception {
        homeScreen();
        int loads = topnewsLoads();
        int id = addWidget(StackWidgetProvider.class, R.layout.widget_stackview);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
        // das System schickt das periodische Update an den Provider des Widgets
        shadowOf(widgets).getAppWidgetProviderFor(id).onReceive(app, update);
        settle();
        assertEquals(loads + 1, topnewsLoads());
        assertTrue(settings.getTopNewsTimeout() > System.currentTimeMillis());
        settings.setTopNewsTimeout(System.currentTimeMillis() - 1);
        shadowOf(widgets).getAppWidgetProviderFor(id).onReceive(app, update);
        settle();
        assertEquals(loads + 2, topnewsLoads());
    }

    @Test
    public void widgetAddedOfflineStaysEmptyUntilTappedOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        homeScreen();
        int loads = topnewsLoads();
        int id = addWidget(SimplyWidgetProvider.class, R.layout.widget_simply);
        assertEquals(loads, topnewsLoads());
        View empty = hostViews.get(id).findViewById(R.id.empty_view);
        View flipper = hostViews.get(id).findViewById(R.id.flipper_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, flipper.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        empty.performClick();
        settle();
        assertEquals(loads + 1, topnewsLoads());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, flipper.getVisibility());
        assertEquals("Neue Rheinbrücke eröffnet", title(item(id, 0)));
    }
}
