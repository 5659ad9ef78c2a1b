package com.weltadex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.google.gson.Gson;
import com.weltadex.news.ad.AdAdapter;
import com.weltadex.news.ad.AdView;
import com.weltadex.news.ad.JsonAdView;
import com.weltadex.news.model.AdSettings;
import com.weltadex.news.view.ArticleViewActivity;
import com.weltadex.news.view.ArticlesActivity;
import com.weltadex.news.view.HomeActivity;
import com.weltadex.news.view.SummaryActivity;
import com.weltadex.news.view.fragment.BrowserFragment;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Lesen: Startliste, Zusammenfassungen einer Kategorie, weitere Artikel, ähnliche Artikel. */
public class ReadingTest extends AppTestBase {

    private static final String MORE = "Weitere Artikel laden";

    private HomeActivity home;

    private ListView homeList() {
        return (ListView) home.findViewById(android.R.id.list);
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Wie waitFor, lässt aber auch die Uhr laufen (Volley liefert Bilder gebündelt mit Verzögerung aus). */
    private void await(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            idle(100);
            return condition.call();
        });
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = withText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int bitmapWidth(View v) {
        return ((ImageView) v).getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() : 0;
    }

    private static Dialog dialog(FragmentActivity a) {
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.TAG)).getDialog();
    }

    private static void assertMessage(FragmentActivity a, int id) {
        assertEquals(SimpleDialogFragment.getString(a, id), text(dialog(a).getWindow().getDecorView(), R.id.message));
    }

    private void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
        idle(300);
    }

    /** Blättert in der Zusammenfassung um n Seiten (negativ: zurück). */
    private void flip(FlipViewController flip, int n) {
        for (int i = 0; i < Math.abs(n); i++) {
            drag(flip, n > 0 ? 300 : 20, 300, n > 0 ? 20 : 300, 300);
        }
    }

    private static String page(FlipViewController flip) {
        return text(flip.getSelectedView(), R.id.page);
    }

    /**
     * Startet die App, tippt auf die erste Zeile (Top-Nachrichten) und folgt dem gestarteten Intent; wartet, bis die
     * JSON-Anzeige des Servers geladen ist: dann ist die dritte Seite Werbung, die sechste die Seite "weitere Artikel".
     */
    private SummaryActivity openTop() throws Exception {
        home = startHome().get();
        homeList().performItemClick(homeList().getChildAt(0), 0, homeList().getAdapter().getItemId(0));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), intent.getComponent().getClassName());
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, intent).setup().get();
        idle(3000);
        await(() -> flipView(summary).getAdapter().getItem(2) == null);
        return summary;
    }

    private static FlipViewController flipView(Activity a) {
        return find(a.getWindow().getDecorView(), FlipViewController.class);
    }

    @Test
    public void homeListShowsTopArticleWithServerImageAndPullDownReloads() throws Exception {
        home = startHome().get();
        View row = homeList().getChildAt(0);
        assertEquals("Top-Nachrichten", text(row, R.id.name));
        assertEquals("Neue Rheinbrücke eröffnet", text(row, R.id.description));
        // das PNG des Servers (160x90), nicht der Platzhalter
        await(() -> bitmapWidth(homeList().getChildAt(0).findViewById(R.id.image)) == 160);

        int loads = server.hits("/rest/action/articles");
        drag(homeList(), 100, 5, 100, 300);
        idle(50);
        assertEquals(loads + 1, server.hits("/rest/action/articles"));
        assertEquals(View.VISIBLE, homeList().getVisibility());
        assertEquals("Top-Nachrichten", text(homeList().getChildAt(0), R.id.name));
    }

    @Test
    public void laterStartWithoutNetworkShowsStoredListAndOfflineNotice() {
        startHome();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int loads = server.hits("/rest/action/articles");
        home = startHome().get();
        assertMessage(home, R.string.offlineMessage);
        assertTrue(HomeActivityTest.rowNames(home).contains("Top-Nachrichten"));
        assertEquals(loads, server.hits("/rest/action/articles"));
    }

    @Test
    public void categoryTapTurnsOverToPagedSummariesWithAdAndBackShowsListAgain() throws Exception {
        SummaryActivity summary = openTop();
        assertEquals(View.GONE, summary.findViewById(R.id.category_button).getVisibility());
        assertEquals(View.INVISIBLE, homeList().getChildAt(0).getVisibility());
        FlipViewController flip = flipView(summary);
        assertEquals("1/4", page(flip));
        assertEquals("Neue Rheinbrücke eröffnet", text(flip.getSelectedView(), R.id.title));
        View image = flip.getSelectedView().findViewById(R.id.image);
        await(() -> bitmapWidth(image) == 160);

        flip(flip, 1);
        assertEquals("2/4", page(flip));
        flip(flip, 1);
        assertTrue(flip.getSelectedView() instanceof JsonAdView);
        flip(flip, 2);
        assertEquals("4/4", page(flip));
        assertEquals("Wetter: Sonnig und warm", text(flip.getSelectedView(), R.id.title));
        flip(flip, 1);
        assertNotNull(withText(flip.getSelectedView(), MORE));

        summary.onBackPressed();
        idle(1000);
        assertTrue(summary.isFinishing());
        assertEquals(View.VISIBLE, homeList().getChildAt(0).getVisibility());
        await(() -> "Wetter: Sonnig und warm".equals(text(homeList().getChildAt(0), R.id.description)));
    }

    @Test
    public void failedSmartAdIsReportedAndTheMixedAdGoesOnWithJson() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AdSettings settings = new Gson().fromJson("{adtype:'smartad',adsummaryid:'1|2|3',adsummary:1,adpref:1,"
                + "more:[{adtype:'json',adservertype:'json',adsummary:1,adpref:2}]}", AdSettings.class);
        AdView ad = AdAdapter.create(settings, "Top-Nachrichten", null)
                .createSummaryAdView(Robolectric.buildActivity(Activity.class).setup().get());
        final List<Boolean> errors = new ArrayList<>();
        ad.setContentListener(new AdView.ContentListener() {
            public void onPrefetchResponse(AdView adView, boolean isError, String message) {
                errors.add(isError);
            }

            public void onLoad(AdView adView) {
            }
        });
        ad.prefetch();
        settle();
        assertEquals(Arrays.asList(true), errors);
        ad.prefetch();
        await(() -> errors.size() == 2);
        assertEquals(Arrays.asList(true, false), errors);
        assertTrue(ad.getView() instanceof JsonAdView);
    }

    @Test
    public void moreAsksForPremiumThenAddsTheNextArticleNumberedAfterTheOthers() throws Exception {
        SummaryActivity summary = openTop();
        FlipViewController flip = flipView(summary);
        // zuvor gelesene ähnliche Artikel liegen mit in der Kategorie
        flip.getSelectedView().findViewById(R.id.similarArticles).performClick();
        settle();
        assertNotNull(shadowOf(summary).getNextStartedActivity());

        flip(flip, 5);
        withText(flip.getSelectedView(), MORE).performClick();
        settle();
        assertTrue(text(dialog(summary).getWindow().getDecorView(), R.id.message).startsWith(summary.getString(R.string.more_articles_premium)));
        dialog(summary).findViewById(R.id.positiveButton).performClick();
        ShadowActivity.IntentForResult share = shadowOf(summary).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        shadowOf(summary).receiveResult(share.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(3, server.user(settings.getAccessToken()).premium);
        await(() -> flip.getSelectedView().findViewById(R.id.page) != null);
        assertEquals("5/5", page(flip));
        assertEquals("Schloss Heidelberg bekommt neues Besucherzentrum", text(flip.getSelectedView(), R.id.title));
    }

    @Test
    public void similarArticlesListTheClusterOnceAndOpenTheArticle() throws Exception {
        SummaryActivity summary = openTop();
        TextView similar = (TextView) flipView(summary).getSelectedView().findViewById(R.id.similarArticles);
        assertEquals("1 ähnlicher Artikel", similar.getText().toString());
        int loads = server.hits("/rest/action/articles");
        for (int round = 0; round < 2; round++) {
            similar.performClick();
            settle();
            Intent intent = shadowOf(summary).getNextStartedActivity();
            assertEquals("c1", intent.getStringExtra("clusterId"));
            ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class, intent).setup().get();
            ListView list = find(articles.getWindow().getDecorView(), ListView.class);
            await(() -> list.getChildCount() > 0);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Brücke: Pendler atmen auf", text(list.getChildAt(0), R.id.title));
            assertEquals(loads + 1, server.hits("/rest/action/articles"));
            if (round == 0) {
                list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
                Intent open = shadowOf(articles).getNextStartedActivity();
                ArticleViewActivity view = Robolectric.buildActivity(ArticleViewActivity.class, open).setup().get();
                assertTrue(view.getSupportFragmentManager().findFragmentByTag("content") instanceof BrowserFragment);
            }
        }
    }

    @Test
    public void serverErrorOnSimilarOrMoreShowsServerErrorAndKeepsStoredArticles() throws Exception {
        SummaryActivity summary = openTop();
        FlipViewController flip = flipView(summary);
        settings.setPremium(3); // Premium-Nutzer: "weitere Artikel" lädt ohne Nachfrage
        pointAt("http://127.0.0.1:1");

        flip.getSelectedView().findViewById(R.id.similarArticles).performClick();
        settle();
        assertMessage(summary, R.string.serverErrorMessage);
        assertNull(shadowOf(summary).getNextStartedActivity());
        dialog(summary).dismiss();

        flip(flip, 5);
        withText(flip.getSelectedView(), MORE).performClick();
        settle();
        assertMessage(summary, R.string.serverErrorMessage);
        assertNotNull(withText(flip.getSelectedView(), MORE));
        flip(flip, -1);
        assertEquals("4/4", page(flip));
    }
}
